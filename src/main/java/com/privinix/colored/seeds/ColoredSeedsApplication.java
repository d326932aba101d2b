/*
 * Initializes the AppBrain SDK once, when the app process starts and before any activity is
 * created.
 */
package com.privinix.colored.seeds;

import android.app.Application;

import com.appbrain.AppBrain;

public class ColoredSeedsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppBrain.initApp(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
