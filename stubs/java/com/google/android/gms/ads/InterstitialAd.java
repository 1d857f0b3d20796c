// Stand-in for the ad library's InterstitialAd: no ad is ever served, so isLoaded() stays false and
// the app runs the tapped action at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Asks for an ad; none is served. */
	public void loadAd(AdRequest adRequest) {
	}

	/** Whether an ad is ready to show. */
	public boolean isLoaded() {
		// Always false; the library's turns true once an ad loads.
		return false;
	}

	/** Shows the ad: with none loaded, it closes at once. */
	public void show() {
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}
}
