package com.privinix.colored.seeds;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class color {
        public static final int of_transparent=0x7f030000;
    }
    public static final class string {
        public static final int about_title=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int exit_dialog_cancel=0x7f05001d;
        public static final int exit_dialog_ok=0x7f05001c;
        public static final int exit_dialog_text=0x7f05001b;
        public static final int exit_dialog_title=0x7f05001a;
        public static final int tutorial_1_l1=0x7f050002;
        public static final int tutorial_1_l2=0x7f050003;
        public static final int tutorial_1_l3=0x7f050004;
        public static final int tutorial_2_l1=0x7f050005;
        public static final int tutorial_2_l2=0x7f050006;
        public static final int tutorial_2_l3=0x7f050007;
        public static final int tutorial_3_l1=0x7f050008;
        public static final int tutorial_3_l2=0x7f050009;
        public static final int tutorial_3_l3=0x7f05000a;
        public static final int tutorial_4_l1=0x7f05000b;
        public static final int tutorial_4_l2=0x7f05000c;
        public static final int tutorial_4_l3=0x7f05000d;
        public static final int tutorial_5_l1=0x7f05000e;
        public static final int tutorial_5_l2=0x7f05000f;
        public static final int tutorial_5_l3=0x7f050010;
        public static final int tutorial_6_l1=0x7f050011;
        public static final int tutorial_6_l2=0x7f050012;
        public static final int tutorial_6_l3=0x7f050013;
        public static final int tutorial_7_l1=0x7f050014;
        public static final int tutorial_7_l2=0x7f050015;
        public static final int tutorial_7_l3=0x7f050016;
        public static final int tutorial_8_l1=0x7f050017;
        public static final int tutorial_8_l2=0x7f050018;
        public static final int tutorial_8_l3=0x7f050019;
    }
    public static final class style {
        public static final int OFLoading=0x7f040000;
        public static final int OFNestedWindow=0x7f040001;
    }
}
