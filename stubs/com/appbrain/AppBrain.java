/* Stand-in for the AppBrain SDK: initialisation does nothing and no interstitial is ever shown. */
package com.appbrain;

import android.content.Context;

public final class AppBrain {

	private static final Ads ADS = new Ads();

	public static void initApp(final Context pContext) {
	}

	public static Ads getAds() {
		return ADS;
	}

	public static final class Ads {

		/** Returns whether an interstitial was shown: never here. */
		public boolean showInterstitial(final Context pContext) {
			return false;
		}
	}
}
