package com.obvizo.v2.data.ads;

import android.view.View;

import com.facebook.ads.NativeAd;

/**
 * Told whether a screen's ad came: a banner view, a native ad, or none.
 */
public interface AdsManagerListener {

	public void onAdExists(View pAdView);

	public void onAdExists(NativeAd pAd);

	/**
	 * Called when a request brings no ad; the screen lays out without one.
	 */
	public void onAdFailed();
}
