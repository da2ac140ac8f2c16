// Stand-in for the ad SDK's ad request: the app only builds an empty one and hands it to
// AdView or InterstitialAd. No ad service here, so nothing is ever sent.
package com.google.android.gms.ads;

/**
 * An ad request with no targeting. Made only through {@link Builder}.
 */
public final class AdRequest {

	AdRequest() {
	}

	/**
	 * Builds an empty request, as Home does with new AdRequest.Builder().build().
	 */
	public static final class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
