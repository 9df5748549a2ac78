package com.obvizo.v2.fragments.articles;

import com.obvizo.v2.adapters.ArticlesListSlideshowAdapter;
import com.obvizo.v2.adapters.NewSearchListAdapter;
import com.obvizo.v2.adapters.VideosListSlideshowAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;

/**
 * An ARTICLE_LIST_SLIDESHOW or VIDEO_LIST_SLIDESHOW list: a slideshow of the first items over a
 * list of the others. A tap on the slideshow opens its item shown.
 */
public class ArticleListSlideshow extends SearchMulticatListFragment implements ArticleListSlideshowCell1.SlideshowListener {

	public ArticleListSlideshow() {
	}

	public ArticleListSlideshow(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	protected NewSearchListAdapter createAdapter() {
		// The VIDEO_LIST_SLIDESHOW template gets the videos adapter; every other template gets the
		// articles adapter.
		if (Settings.getGbsettingsSectionsTemplate(mSectionId) == SettingsConstants.TemplateType.VIDEO_LIST_SLIDESHOW)
			return new VideosListSlideshowAdapter(this, mSectionId);
		return new ArticlesListSlideshowAdapter(this, mSectionId);
	}

	@Override
	public void onClickItem(int pPosition) {
		// The slideshow's position is passed to openItem unchanged.
		openItem(pPosition);
	}
}
