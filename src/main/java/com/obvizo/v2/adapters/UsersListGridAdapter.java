/*
 * Lays out a section's users in a list whose row 0 is a header and whose every other row shows up
 * to three users side by side. The constructor reads styling once from section Settings and hands
 * it to each new UsersListGridCell. getCount and getView both work out rows from
 * mUsersListGrid.getListItems(), so that list must not change between the count and the view
 * calls. Row n shows users (n-1)*3 to (n-1)*3+2, and slots past the end of the list get null.
 */
package com.obvizo.v2.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.UsersListGridCell;

public class UsersListGridAdapter extends NewSearchListAdapter
{	
	/**
	 * Fragment whose getListItems() supplies the users; each cell also receives it.
	 */
	UsersListGrid mUsersListGrid;
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;

    private Typeface mSubtitleTypeface;
    private int mSubtitleSize;
    private int mSubtitleColor;
    /**
     * Default thumbnail passed to every cell's refresh.
     */
    private Bitmap mDefaultIcon;


	private int mCellBackgroundColor;
	private int mBorderColor;
	private int mMarginLeft;
	private boolean mIsRtl = false;
	private boolean mShowThumb;

	
	public UsersListGridAdapter(UsersListGrid usersListFragment, String sectionId) {
	    super(usersListFragment, sectionId);
	    mUsersListGrid=usersListFragment;
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);

        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        // Folds the configured opacity into the background colour, so cells get one colour value.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
        mShowThumb = Settings.getGbsettingsSectionsThumbenabled(sectionId);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(sectionId, true); 
		
	}

	 
	 /**
	  * With 7 users, ceil(7/3)=3 grid rows plus the header gives 4; with no users it gives 1, the
	  * header alone.
	  */
	 @Override
	public int getCount() {
	    // One header row plus one row per group of three users (last row may be partial)
	    return  (int) Math.ceil(((float)mUsersListGrid.getListItems().size()/3))+1;
	}
	 
	 /**
	  * getView uses this split to decide between the header and a grid cell.
	  */
	 @Override public int getItemViewType(int position)
	 {
	    if (position == 0)
	    	return 0;
	    else return 1;
	 }
	 

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled header is returned as it is, with no refresh.
		if (getItemViewType(position) == 0)
    	{
    	 if (convertView == null) {
    	 convertView = createAndParamFirstCell();
		 }
    	}

    	else
    	{
		// New grid cells get the shared styling once; later reuse only refreshes their content.
		if (convertView == null) {
			GBLog.d(null, "!!! VERIF ConvertView NULL");
			convertView = createUsersListGridCell();
		}

		// Row 3, for example, maps to users 6, 7 and 8.
		int i = (position -1) * 3;
		int i1 = i+1;
		int i2 = i+2;

		
		GBUser item1,item2,item3;
		
		// The first slot needs no bound check: getCount's last row is ceil(n/3), whose first index
		// (ceil(n/3)-1)*3 is always below n.
		item1=(GBUser) mUsersListGrid.getListItems().get(i);
		item2=null;
		item3=null;
		// Missing neighbours stay null; with 7 users, row 3 gets user 6 and two nulls.
		if (mUsersListGrid.getListItems().size()>i1)
		item2=(GBUser) mUsersListGrid.getListItems().get(i1);
		if (mUsersListGrid.getListItems().size()>i2)
		item3=(GBUser) mUsersListGrid.getListItems().get(i2);

		((UsersListGridCell) convertView).refresh(item1,item2,item3,mDefaultIcon,i,i1,i2);
		}
		return convertView;
	}
	



	/**
	 * Create a UsersListGridCell
	 * 
	 * @return The view for the new cell
	 */
	private UsersListGridCell createUsersListGridCell() {
		UsersListGridCell cell = new UsersListGridCell(mContext);
		cell.initUI(mContext, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor, mCellBackgroundColor, mBorderColor, mMarginLeft, mUsersListGrid,mSectionId, mIsRtl);
		return cell;
	}
	


/**
 * Callback for a tap on an item, given its position.
 */
public interface UserGridListener
{
    public void onClickItem(int position);
}

    @Override
    protected View createAndParamFirstCell() {
        // The fragment's single header view is reused, so each call resizes and returns the same
        // instance.
        View convertView = mSearchMulticatListFragment.mFirstCell;
        final Resources res = mContext.getResources();
        // Height starts at the nav bar and grows by each control block shown above the list.
        int heightInCell = res.getDimensionPixelSize(R.dimen.navbar_height);
        SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
        // Category controls add height only when subsections are on and there are at least two; a
        // PAGER template adds category_pager_height, and a template matching none of the three
        // adds nothing.
        if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
            if (categoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                heightInCell += res.getDimensionPixelSize(R.dimen.circleband_height);
            }
            else if (categoryTemplate == SettingsConstants.CategoryTemplate.PAGER) {
                heightInCell += res.getDimensionPixelSize(R.dimen.category_pager_height);
            }
            else if (categoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
                heightInCell += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
            }
        }

        // A sorting tab bar counts only when more than one sort target is enabled.
        if (Settings.getGbsettingsSectionsSortingTargetsEnabled(mSectionId).size() > 1)
            heightInCell += res.getDimensionPixelSize(R.dimen.sorting_tab_height);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightInCell);
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightInCell));
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }
}
