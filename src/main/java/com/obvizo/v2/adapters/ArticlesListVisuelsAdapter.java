/*
 * Shows each article of a list as an ArticleListVisuelsCell. The constructor caches the section's
 * fonts, colours, separator, spacing, RTL flag and default image once. The base class supplies the
 * row count, the mapping from row n to item n - 1 and the row types. getView returns the first row
 * for type 0; for other rows it creates and styles a cell only when no recycled one is given, then
 * rebinds it.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListVisuelsCell;

/**
 * The rows of an ARTICLE_LIST_VISUELS list: an ArticleListVisuelsCell for each article (its
 * large image over its title and its infos or summary), set apart by a space, in the section's
 * fonts and colours.
 */
public class ArticlesListVisuelsAdapter extends NewSearchListAdapter {

	private final boolean mShowInfos;
	private final boolean mShowSummary;
	private final int mSummaryLength;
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
	private final int mSpacing;
	private final boolean mIsRtl;
	private final Bitmap mDefaultIcon;

	public ArticlesListVisuelsAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(pSectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(pSectionId);
		mSummaryLength = Settings.getGbsettingsSectionsSummarylength(pSectionId);
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId);
		mCellBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
		mSeparatorType = Settings.getGbsettingsSectionsSeparatortype(pSectionId);
		mSeparatorColor = Settings.getGbsettingsSectionsSeparatorcolor(pSectionId);
		// This is the spacing in pixels from a dimension resource, passed to every cell.
		mSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.article_gridune_cell_spacing);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(pSectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId));
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// Type 0 is only row 0, the fragment's single first-row view, so a recycled first row is
		// returned unchanged.
		if (getItemViewType(pPosition) == 0)
			return pConvertView != null ? pConvertView : createAndParamFirstCell();

		// ListView recycles views only within a view type, and type 1 views are always built here
		// as ArticleListVisuelsCell, so the cast holds.
		ArticleListVisuelsCell cell = (ArticleListVisuelsCell) pConvertView;
		if (cell == null) {
			cell = new ArticleListVisuelsCell(mContext);
			// initUI runs once per cell; a recycled cell keeps these cached styles and only gets
			// new content in refresh.
			cell.initUI(mContext, mShowInfos, mShowSummary, mSummaryLength, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface,
					mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mBorderColor, mSeparatorType, mSeparatorColor, mSectionId, mSpacing,
					mIsRtl);
		}
		// The base getItem maps row n to item n - 1, so row 1 shows the first article.
		cell.refresh((GBItem) getItem(pPosition), mDefaultIcon);
		// The first cell goes without the space above it.
		cell.showTopSpace(pPosition > 1);
		return cell;
	}
}
