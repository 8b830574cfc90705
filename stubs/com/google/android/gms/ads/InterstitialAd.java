// Stand-in for the Google Mobile Ads interstitial (an ad service, not rebuilt): never loaded, shows nothing.
package com.google.android.gms.ads;

public class InterstitialAd {
	/**
	 * Always false here, unlike a real loaded ad.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
