/*
 * Turns an article list into list rows, folding the first SLIDESHOW_SIZE articles into one
 * slideshow row. The constructor reads the section's style settings once. getCount and getItem
 * then map each row position onto the fragment's item list, skipping the articles the slideshow
 * shows. getView picks a cell by view type and builds and styles a new cell only when no recycled
 * one is given; otherwise it just rebinds the recycled cell. The first row (type 0) comes from the
 * base class's createAndParamFirstCell.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.articles.ArticleListSlideshow;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell2;

import java.util.List;

/**
 * The rows of an ARTICLE_LIST_SLIDESHOW list: after the first row, a slideshow of the list's
 * first articles (ArticleListSlideshowCell1, SLIDESHOW_SIZE pages at most), then an
 * ArticleListSlideshowCell2 for each other article (its image beside its title and its infos or
 * summary), in the section's fonts and colours. Row types: 2 the slideshow.
 */
public class ArticlesListSlideshowAdapter extends NewSearchListAdapter {

	/** The most articles in the slideshow. */
	public static final int SLIDESHOW_SIZE = 3;

	/**
	 * This is the same fragment the base class holds, kept with its own type so the slideshow cell
	 * can be given it and its activity.
	 */
	private final ArticleListSlideshow mSlideshowList;
	private final boolean mShowInfos;
	private final boolean mShowSummary;
	private final int mSummaryLength;
	private final boolean mShowThumb;
	private final SettingsConstants.ThumbFormat mThumbFormat;
	private final SettingsConstants.ThumbPosition mThumbPosition;
	private final Typeface mTitleTypeface;
	private final int mTitleSize;
	private final int mTitleColor;
	private final Typeface mSubtitleTypeface;
	private final int mSubtitleSize;
	private final int mSubtitleColor;
	private final int mCellBackgroundColor;
	private final int mBorderColor;
	private final SettingsConstants.SeparatorType mSeparatorType;
	private final int mSeparatorColor;
	private final Bitmap mDefaultIcon;

	public ArticlesListSlideshowAdapter(ArticleListSlideshow pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		mSlideshowList = pFragment;
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(pSectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(pSectionId);
		mSummaryLength = Settings.getGbsettingsSectionsSummarylength(pSectionId);
		mShowThumb = Settings.getGbsettingsSectionsThumbenabled(pSectionId);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(pSectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(pSectionId);
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId);
		// This is the list background colour with the section's opacity applied, shared by the
		// slideshow and the article cells.
		mCellBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
		mSeparatorType = Settings.getGbsettingsSectionsSeparatortype(pSectionId);
		mSeparatorColor = Settings.getGbsettingsSectionsSeparatorcolor(pSectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId));
	}

	@Override
	public int getCount() {
		int count = mSlideshowList.getItemsList().size();
		// Worked through: 0 articles give 1 row, the first row only. 2 articles give 2 + max(0,
		// -1) = 2 rows, the first row and a slideshow of both. 5 articles give 2 + 2 = 4 rows: the
		// first row, a slideshow of 3, then articles 4 and 5.
		return count == 0 ? 1 : 2 + Math.max(0, count - SLIDESHOW_SIZE);
	}

	/**
	 * The item of a row; null for the first row and the slideshow.
	 */
	@Override
	public Object getItem(int pPosition) {
		// Row 2 maps to index SLIDESHOW_SIZE, the first article after the slideshow; row 3 maps to
		// index 4, and so on.
		return pPosition < 2 ? null : mSlideshowList.getItemsList().get(SLIDESHOW_SIZE + pPosition - 2);
	}

	@Override
	public int getItemViewType(int pPosition) {
		// Only row 1 is overridden: the base class already gives 0 to row 0 and 1 to every later
		// row.
		return pPosition == 1 ? 2 : super.getItemViewType(pPosition);
	}

	@Override
	public int getViewTypeCount() {
		// The three types are 0 for the first row, 1 for an article cell and 2 for the slideshow.
		// ListView hands getView only recycled views of the row's own type, which keeps the casts
		// below valid.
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
					// Styles are fixed when the adapter is built, so a recycled slideshow keeps
					// its setup and only needs refresh.
					slideshow.initUI(mContext, mSectionId, mBorderColor, mSeparatorType, mSeparatorColor, true, mSlideshowList, mCellBackgroundColor);
				}
				List<GBItem> items = mSlideshowList.getItemsList();
				// Fewer articles than SLIDESHOW_SIZE give a shorter slideshow; with 2 articles the
				// slideshow shows subList(0, 2).
				slideshow.refresh(items.subList(0, Math.min(SLIDESHOW_SIZE, items.size())), mDefaultIcon, mSlideshowList.getActivity());
				return slideshow;
			default:
				ArticleListSlideshowCell2 cell = (ArticleListSlideshowCell2) pConvertView;
				if (cell == null) {
					cell = new ArticleListSlideshowCell2(mContext);
					cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface,
							mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mThumbFormat, mThumbPosition, mSummaryLength, mBorderColor,
							mSeparatorType, mSeparatorColor, mSectionId);
				}
				// Only rows 2 and later reach this branch, so getItem returns an article here,
				// never null.
				cell.refresh((GBItem) getItem(pPosition), mDefaultIcon);
				return cell;
		}
	}
}
