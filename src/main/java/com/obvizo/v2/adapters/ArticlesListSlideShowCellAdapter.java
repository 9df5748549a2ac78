package com.obvizo.v2.adapters;

import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;

/**
 * The pages of an article slideshow: VideosListSlideShowCellAdapter's, with the articles'
 * images (a video slideshow's pages keep the videos').
 */
public class ArticlesListSlideShowCellAdapter extends VideosListSlideShowCellAdapter {

	public ArticlesListSlideShowCellAdapter(String pSectionId) {
		super(pSectionId);
	}

	@Override
	protected String getThumbnail(GBItem pItem) {
		// Items that are not GBArticle keep VideosListSlideShowCellAdapter's thumbnail.
		return pItem instanceof GBArticle ? ((GBArticle) pItem).getThumbnail() : super.getThumbnail(pItem);
	}
}
