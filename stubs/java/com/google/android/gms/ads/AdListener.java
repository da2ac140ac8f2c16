// Stand-in for the ad SDK's ad listener: the callbacks Home overrides, all doing nothing. No ad
// service here, so none of them is ever called.
package com.google.android.gms.ads;

/**
 * Base class for ad callbacks; subclasses override the ones they need.
 */
public class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
