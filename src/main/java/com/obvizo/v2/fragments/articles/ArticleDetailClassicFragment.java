package com.obvizo.v2.fragments.articles;

import com.obvizo.v2.models.GBArticle;

/**
 * An article's page without image: title, date, then the body.
 */
public class ArticleDetailClassicFragment extends AbstractArticleDetailFragment {

	public ArticleDetailClassicFragment() {
	}

	public ArticleDetailClassicFragment(String pSectionId, GBArticle pArticle, int pTextSize, int pPaddingBottom) {
		super(pSectionId, pArticle, pTextSize, pPaddingBottom);
	}

	@Override
	protected String header() {
		// Only title and date, with no banner even when the article has an image.
		return infosHtml();
	}
}
