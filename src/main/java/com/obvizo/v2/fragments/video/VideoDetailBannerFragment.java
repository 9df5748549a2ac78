package com.obvizo.v2.fragments.video;

import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.models.GBVideo;

/**
 * A video's page under its preview image (the banner, from the top of the screen, under the
 * navbar) with its play button, then title, infos and text. The screen's full-screen container
 * (null on some templates) is not needed: the video plays in VideoPlayerActivity.
 */
public class VideoDetailBannerFragment extends AbstractVideoDetailFragment {

	public VideoDetailBannerFragment() {
	}

	/**
	 * pFullscreenContainer is dropped; nothing on this page uses it.
	 */
	public VideoDetailBannerFragment(String pSectionId, GBVideo pVideo, int pTextSize, int pPaddingBottom,
			RelativeLayout pFullscreenContainer) {
		super(pSectionId, pVideo, pTextSize, pPaddingBottom);
	}

	@Override
	protected int layout() {
		// Must hold the five ids that layout() names.
		return R.layout.video_detail_banner_fragment;
	}

	/** The banner starts at the top of the screen, under the navbar. */
	@Override
	protected int paddingTop() {
		return 0;
	}
}
