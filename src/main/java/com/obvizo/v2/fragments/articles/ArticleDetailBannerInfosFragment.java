package com.obvizo.v2.fragments.articles;

import com.obvizo.v2.models.GBArticle;

/**
 * An article's page whose title and date sit on its banner, over the body.
 */
public class ArticleDetailBannerInfosFragment extends ArticleDetailBannerFragment {

	public ArticleDetailBannerInfosFragment() {
	}

	public ArticleDetailBannerInfosFragment(String pSectionId, GBArticle pArticle, int pTextSize, int pPaddingBottom) {
		// No full-screen container, so no WebChromeClient is set for videos.
		super(pSectionId, pArticle, pTextSize, pPaddingBottom, null);
	}

	@Override
	protected String header() {
		// Title and date go inside the banner. Without an image, bannerHtml returns them alone.
		return bannerHtml("<div class=\"infos\">" + infosHtml() + "</div>");
	}
}
