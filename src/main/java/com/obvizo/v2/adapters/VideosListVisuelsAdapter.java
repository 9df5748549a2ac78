/*
 * Shows a section's videos as styled cells below a header row and, while search is enabled, a
 * search row. Styling is read once in the constructor from section Settings and app resources.
 * getView builds each VideoListVisuelsCell with that styling and refreshes it with the item for
 * its row from the fragment's getItemsList. The class overrides neither the row count nor the row
 * types.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonSpacedCell;
import com.obvizo.v2.views.cells.VideoListVisuelsCell;

public class VideosListVisuelsAdapter extends NewSearchListAdapter
{	
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;
	private int mCellBackgroundColor;
	private int mBorderColor;
	private int mSpacing;
	private Bitmap mDefaultIcon;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private int mMarginLeft;
	private boolean mIsRtl = false;
	private SettingsConstants.VideoItem mVideoItem;
	
	public VideosListVisuelsAdapter(SearchMulticatListFragment searchMulticatList, String sectionId)
	{
	    super(searchMulticatList, sectionId);
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
        mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
        mVideoItem = Settings.getGbsettingsSectionsVideoitem(sectionId);
        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
        // Cell spacing comes from a dimension resource rather than section Settings.
        mSpacing = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.article_gridune_cell_spacing);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The header row is built once and returned unchanged on reuse.
		if (getItemViewType(position) == 0)
    	{
    	 if (convertView == null) {
			 convertView = createAndParamFirstCell();
		 }
    	}
    	
    	else if (mSearchMulticatListFragment.mSearchEnabled && getItemViewType(position) == 1)
    	{
    		if (convertView == null) {
    			// The fragment's own search layout serves as the row view.
    			convertView = mSearchMulticatListFragment.mSearchLL;
    		}
    	}
		else
    	{
			if (convertView == null) {
			VideoListVisuelsCell cell = new VideoListVisuelsCell(mContext);
			cell.initUI(mContext, mTitleTypeface, mTitleSize, mTitleColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mVideoItem, mMarginLeft, mSectionId, mIsRtl, mSpacing);
			// Every new cell has all four borders turned on.
			cell.showBorders(true, true, true, true);
			convertView = cell;
			}
			// The index skips the header and, if present, the search row: position 5 shows item 3
			// with search on and item 4 with it off.
			int itemIndex;
			if (mSearchMulticatListFragment.mSearchEnabled)
				itemIndex = position-2;
			else
				itemIndex = position-1;

			((VideoListVisuelsCell) convertView).refresh(mSearchMulticatListFragment.getItemsList().get(itemIndex), mDefaultIcon);
			((CommonSpacedCell)convertView).showTopSpace(itemIndex == 0 ? false : true);

		}
		return convertView;
	}

}
