package com.obvizo.v2.fragments.articles;

import com.obvizo.v2.adapters.ArticlesListSlideshowAdapter;
import com.obvizo.v2.adapters.NewSearchListAdapter;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;

/**
 * An ARTICLE_LIST_SLIDESHOW list: a slideshow of the first articles over a list of the others.
 * A tap on the slideshow opens its article shown.
 */
public class ArticleListSlideshow extends SearchMulticatListFragment implements ArticleListSlideshowCell1.SlideshowListener {

	public ArticleListSlideshow() {
	}

	public ArticleListSlideshow(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	protected NewSearchListAdapter createAdapter() {
		return new ArticlesListSlideshowAdapter(this, mSectionId);
	}

	@Override
	public void onClickItem(int pPosition) {
		openItem(pPosition);
	}
}
