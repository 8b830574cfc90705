// Stand-in for the StartApp ad SDK's splash settings (an ad service, not rebuilt).
package com.startapp.android.publish.splash;

public class SplashConfig {
	public enum Theme { USER_DEFINED }

	/**
	 * Ignores its argument; StartApp's keeps it.
	 */
	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setCustomScreen(int layoutId) {
		return this;
	}
}
