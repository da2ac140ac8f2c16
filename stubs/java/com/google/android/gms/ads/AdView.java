// Stand-in for the ad SDK's banner view: an empty LinearLayout that the layouts can name as a
// tag. No ad service here, so nothing ever loads; it only counts the requests it was given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Banner placeholder. It stays empty; loadAd only counts the request so tests can see that a
 * banner was asked for.
 */
public class AdView extends LinearLayout {

	private int loads = 0;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Counts the request. No ad service here, so no ad is shown.
	 */
	public void loadAd(AdRequest request) {
		// The SDK fetches an ad here; this stub only counts calls.
		loads++;
	}

	/**
	 * How many times loadAd was called on this view.
	 */
	public int loadCount() {
		return loads;
	}
}
