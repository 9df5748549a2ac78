/*
 * Stand-in for Facebook Audience Network's NativeAd (not served by any registry here). No ad is
 * served: nothing makes one, and the app only reads it where an ad would be shown.
 */
package com.facebook.ads;

import android.view.View;

public class NativeAd {

	private Image mAdCoverImage;

	private NativeAd() {
	}

	/** An ad's image. */
	public static class Image {
		private String mUrl;

		public String getUrl() {
			return mUrl;
		}
	}

	public Image getAdCoverImage() {
		return mAdCoverImage;
	}

	/** Clicks on the view would open the ad. */
	public void registerViewForInteraction(View pView) {
	}
}
