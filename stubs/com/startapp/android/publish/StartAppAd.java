// Stand-in for the StartApp ad SDK (an ad service, not rebuilt): no splash ad is shown.
package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
	/**
	 * Empty here; StartApp's shows a splash ad.
	 */
	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
	}
}
