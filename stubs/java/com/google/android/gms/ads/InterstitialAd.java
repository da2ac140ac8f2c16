// Stand-in for the ad SDK's full-screen (interstitial) ad. No ad service here, so nothing ever
// loads: isLoaded stays false, show does nothing and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Interstitial placeholder. It only counts the requests, so tests can see that an interstitial
 * was asked for.
 */
public class InterstitialAd {

	private int loads = 0;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignored: there is no ad service to send it to.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Counts the request. No ad service here, so onAdLoaded never comes.
	 */
	public void loadAd(AdRequest request) {
		loads++;
	}

	/**
	 * Ignored: nothing ever loads, so there is nothing to report to the listener.
	 */
	public void setAdListener(AdListener listener) {
	}

	/**
	 * Always false: nothing ever loads.
	 */
	public boolean isLoaded() {
		// The SDK answers true once an ad has loaded; here, never.
		return false;
	}

	/**
	 * Does nothing: there is no ad to show.
	 */
	public void show() {
	}

	/**
	 * How many times loadAd was called on this interstitial.
	 */
	public int loadCount() {
		return loads;
	}
}
