package com.obvizo.v2.fragments.video;

import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.models.GBVideo;

/**
 * A video's page under the navbar: title and infos, then the preview image with its play
 * button, then the text. The screen's full-screen container is not needed: the video plays in
 * VideoPlayerActivity.
 */
public class VideoDetailClassicFragment extends AbstractVideoDetailFragment {

	public VideoDetailClassicFragment() {
	}

	/**
	 * pFullscreenContainer is dropped; the video plays in VideoPlayerActivity.
	 */
	public VideoDetailClassicFragment(String pSectionId, GBVideo pVideo, int pTextSize, int pPaddingBottom,
			RelativeLayout pFullscreenContainer) {
		super(pSectionId, pVideo, pTextSize, pPaddingBottom);
	}

	@Override
	protected int layout() {
		// Must hold the five ids that layout() names; the navbar padding comes from the parent.
		return R.layout.video_detail_classic_fragment;
	}
}
