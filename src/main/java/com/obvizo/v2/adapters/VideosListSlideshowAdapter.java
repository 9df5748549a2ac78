package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.fragments.articles.ArticleListSlideshow;

/**
 * The rows of a VIDEO_LIST_SLIDESHOW list: the article slideshow list's first row and slideshow
 * of the list's first videos, then the other videos as the visuels list shows them
 * (VideosListVisuelsAdapter's rows).
 */
public class VideosListSlideshowAdapter extends ArticlesListSlideshowAdapter {

	private final VideosListVisuelsAdapter mRows;

	public VideosListSlideshowAdapter(ArticleListSlideshow pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		mRows = new VideosListVisuelsAdapter(pFragment, pSectionId);
	}

	/**
	 * List row p of type 1 shows video SLIDESHOW_SIZE + p - 1, past the videos the slideshow row
	 * holds. With a size of 5, row 1 is video 5, the sixth.
	 */
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// rows past the slideshow: the visuels list's row of the same video
		return getItemViewType(pPosition) == 1 ? mRows.getView(SLIDESHOW_SIZE + pPosition - 1, pConvertView, pParent)
				: super.getView(pPosition, pConvertView, pParent);
	}
}
