package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.video.VideoListSlideshow;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;

import java.util.List;

/**
 * The rows of a VIDEO_LIST_SLIDESHOW list: after the first row, a slideshow of the list's first
 * videos (ArticleListSlideshowCell1, ArticlesListSlideshowAdapter.SLIDESHOW_SIZE pages at most),
 * then the other videos as the visuels list shows them (VideosListVisuelsAdapter's rows). Row
 * types: 2 the slideshow.
 */
public class VideosListSlideshowAdapter extends NewSearchListAdapter {

	private static final int SLIDESHOW_SIZE = ArticlesListSlideshowAdapter.SLIDESHOW_SIZE;

	private final VideoListSlideshow mSlideshowList;
	private final VideosListVisuelsAdapter mRows;
	private final int mCellBackgroundColor;
	private final int mBorderColor;
	private final SettingsConstants.SeparatorType mSeparatorType;
	private final int mSeparatorColor;
	private final Bitmap mDefaultIcon;

	public VideosListSlideshowAdapter(VideoListSlideshow pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		mSlideshowList = pFragment;
		mRows = new VideosListVisuelsAdapter(pFragment, pSectionId);
		mCellBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
		mSeparatorType = Settings.getGbsettingsSectionsSeparatortype(pSectionId);
		mSeparatorColor = Settings.getGbsettingsSectionsSeparatorcolor(pSectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId));
	}

	@Override
	public int getCount() {
		int count = mSlideshowList.getmItemsList().size();
		return count == 0 ? 1 : 2 + Math.max(0, count - SLIDESHOW_SIZE);
	}

	/**
	 * The item of a row; null for the first row and the slideshow.
	 */
	@Override
	public Object getItem(int pPosition) {
		return pPosition < 2 ? null : mSlideshowList.getmItemsList().get(SLIDESHOW_SIZE + pPosition - 2);
	}

	@Override
	public int getItemViewType(int pPosition) {
		return pPosition == 1 ? 2 : super.getItemViewType(pPosition);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		switch (getItemViewType(pPosition)) {
			case 0:
				return pConvertView != null ? pConvertView : createAndParamFirstCell();
			case 2:
				ArticleListSlideshowCell1 slideshow = (ArticleListSlideshowCell1) pConvertView;
				if (slideshow == null) {
					slideshow = new ArticleListSlideshowCell1(mContext);
					slideshow.initUI(mContext, mSectionId, mBorderColor, mSeparatorType, mSeparatorColor, true, mSlideshowList, mCellBackgroundColor);
				}
				List<GBItem> items = mSlideshowList.getmItemsList();
				slideshow.refresh(items.subList(0, Math.min(SLIDESHOW_SIZE, items.size())), mDefaultIcon, mSlideshowList.getActivity());
				return slideshow;
			default:
				// the visuels list's row of the same video
				return mRows.getView(SLIDESHOW_SIZE + pPosition - 1, pConvertView, pParent);
		}
	}
}
