// Stand-in for the ad library's AdListener (ads are not served here).
package com.google.android.gms.ads;

public abstract class AdListener {
	/** Called when a shown ad is closed. */
	public void onAdClosed() {
	}
}
