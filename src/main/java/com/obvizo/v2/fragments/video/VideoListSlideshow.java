package com.obvizo.v2.fragments.video;

import com.obvizo.v2.adapters.NewSearchListAdapter;
import com.obvizo.v2.adapters.VideosListSlideshowAdapter;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;

/**
 * A VIDEO_LIST_SLIDESHOW list: a slideshow of the first videos over the visuels rows of the
 * others. A tap on the slideshow opens its video shown.
 */
public class VideoListSlideshow extends SearchMulticatListFragment implements ArticleListSlideshowCell1.SlideshowListener {

	public VideoListSlideshow() {
	}

	public VideoListSlideshow(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	protected NewSearchListAdapter createAdapter() {
		return new VideosListSlideshowAdapter(this, mSectionId);
	}

	@Override
	public void onClickItem(int pPosition) {
		openItem(pPosition);
	}
}
