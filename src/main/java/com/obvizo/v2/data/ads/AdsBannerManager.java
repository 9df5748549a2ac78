package com.obvizo.v2.data.ads;

import android.app.Activity;

import com.obvizo.v2.utils.GBLog;

/**
 * The banner ad of a screen. Stand-in, as AdsStrategy: no ad network is rebuilt here, so every
 * request for a banner fails and the screen carries on without one.
 */
public class AdsBannerManager {

	private static final String TAG = AdsBannerManager.class.getSimpleName();

	private final AdsManagerListener mListener;
	private final boolean mIsDetail;

	/**
	 * Asks for the banner of the activity at once.
	 *
	 * @param pIsDetail whether the banner goes in an item's detail screen
	 */
	public AdsBannerManager(Activity pActivity, AdsManagerListener pListener, boolean pIsDetail) {
		mListener = pListener;
		mIsDetail = pIsDetail;
		// The listener is called before this constructor returns, so it must be ready for a
		// callback before the caller holds the manager.
		refreshBanner(pActivity);
	}

	/**
	 * Asks again for a banner, as when the screen shows another item.
	 */
	public void refreshBanner(Activity pActivity) {
		GBLog.d(TAG, "No banner served for " + pActivity.getClass().getSimpleName() + (mIsDetail ? " (detail)" : ""));
		// Every refresh reports failure at once, on the calling thread.
		mListener.onAdFailed();
	}

	/**
	 * Stops the banner until the next refresh; none is ever shown, so there is nothing to stop.
	 */
	public void stopBanner() {
		GBLog.d(TAG, "Banner stopped");
	}
}
