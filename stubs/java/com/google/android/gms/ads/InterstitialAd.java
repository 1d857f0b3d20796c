// Stand-in for the ad library's InterstitialAd: no ad is ever served, so a() stays false and the
// app runs the tapped action at once. Names as the app calls them.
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
	public boolean a() {
		return false;
	}

	/** Shows the ad: with none loaded, it closes at once. */
	public void b() {
		if (adListener != null) {
			adListener.c();
		}
	}
}
