package com.obvizo.v2.fragments.articles;

import com.obvizo.v2.models.GBArticle;

/**
 * An article's banner page reaching the screen's top, under the see-through navbar.
 */
public class ArticleDetailBannerNoNavbarFragment extends ArticleDetailBannerFragment {

	public ArticleDetailBannerNoNavbarFragment() {
	}

	public ArticleDetailBannerNoNavbarFragment(String pSectionId, GBArticle pArticle, int pTextSize, int pPaddingBottom) {
		// No full-screen container is passed.
		super(pSectionId, pArticle, pTextSize, pPaddingBottom, null);
	}

	@Override
	protected int paddingTop() {
		// No top padding: the banner starts at the top of the screen.
		return 0;
	}
}
