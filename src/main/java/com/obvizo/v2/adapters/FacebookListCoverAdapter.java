/*
 * Backs the post list of a FacebookListCover fragment, one row per item in the fragment's list,
 * with no extra first row. View types come from the fragment's numbering of item types. getView
 * chooses the cell class from the item's Java class: GBPhoto, GBVideo, or otherwise a status. It
 * reuses the recycled view only when it is already that class, and otherwise creates and styles a
 * new one. Style values are read from the section's settings once, in the constructor. Every cell
 * also gets the page's thumbnail URL from the fragment's page infos when they are present.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.facebook.FacebookListCover;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBStatus;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonSpacedCell;
import com.obvizo.v2.views.cells.FacebookListClassicPhotoCell;
import com.obvizo.v2.views.cells.FacebookListClassicStatusCell;
import com.obvizo.v2.views.cells.FacebookListClassicVideoCell;

/**
 * The posts of a Facebook page list, under its cover: a status, photo or video cell per post,
 * each with the page's icon, styled from the section's settings.
 */
public class FacebookListCoverAdapter extends BaseAdapter {

	/**
	 * View types are the numbers that FacebookListCover gives the item types of its feed, from 1
	 * in order of first appearance: status, photo and video take 1 to 3.
	 */
	private static final int VIEW_TYPE_COUNT = 4;

	/**
	 * The adapter reads the fragment's list and type map on each call instead of copying them, so
	 * rows follow whatever the fragment holds at that moment.
	 */
	private final FacebookListCover mFragment;
	private final Activity mActivity;
	private final String mSectionId;
	private final Typeface mTitleTypeface;
	private final int mTitleSize;
	private final int mTitleColor;
	private final Typeface mSubtitleTypeface;
	private final int mSubtitleSize;
	private final int mSubtitleColor;
	private final Typeface mTextTypeface;
	private final int mTextSize;
	private final int mTextColor;
	private final int mCellBackgroundColor;
	private final int mBorderColor;
	private final SettingsConstants.SeparatorType mDividerType;
	private final int mDividerColor;
	/**
	 * This is the gap height in pixels, passed to every kind of cell.
	 */
	private final int mSpaceHeight;
	private final Bitmap mDefaultThumb;
	private final boolean mIsRtl;

	public FacebookListCoverAdapter(FacebookListCover pFragment, Activity pActivity, String pSectionId) {
		mFragment = pFragment;
		mActivity = pActivity;
		mSectionId = pSectionId;
		// Typefaces are fetched through DataManager from the font URLs in the section settings.
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId);
		mTextTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontUrl(pSectionId));
		mTextSize = Settings.getGbsettingsSectionsTextfontSize(pSectionId);
		mTextColor = Settings.getGbsettingsSectionsTextfontColor(pSectionId);
		mCellBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(pSectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(pSectionId);
		mSpaceHeight = pActivity.getResources().getDimensionPixelSize(R.dimen.facebook_cell_spacing);
		mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId));
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(pSectionId);
	}

	@Override
	public int getCount() {
		// There is no first row here: row n is simply list item n.
		return mFragment.getListItems().size();
	}

	@Override
	public GBItem getItem(int pPosition) {
		return mFragment.getListItems().get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	@Override
	public int getViewTypeCount() {
		// The fragment numbers types from 1, so three kinds (1 to 3) need a count of 4.
		// getItemViewType must stay below this value, or ListView will fail.
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int pPosition) {
		// The item's type string is looked up in the fragment's map, which may renumber the types
		// after a refresh.
		return mFragment.getItemsTypes().get(getItem(pPosition).getType());
	}

	/**
	 * A refresh may number the types anew, so a recycled cell is reused only when it is the
	 * item's kind of cell.
	 */
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		GBItem item = getItem(pPosition);
		// Before the page infos are loaded this is null, and null is passed to every cell's
		// refresh.
		String thumbUrl = (mFragment.getPageInfos() != null) ? mFragment.getPageInfos().getThumbnail() : null;
		CommonSpacedCell cell;
		// Anything that is neither GBPhoto nor GBVideo falls to the last branch and is cast to
		// GBStatus, so the list may hold only these three kinds.
		if (item instanceof GBPhoto) {
			FacebookListClassicPhotoCell photoCell;
			// instanceof is false for a null convertView, so a row with nothing to recycle always
			// gets a new cell.
			if (pConvertView instanceof FacebookListClassicPhotoCell) {
				photoCell = (FacebookListClassicPhotoCell) pConvertView;
			} else {
				photoCell = new FacebookListClassicPhotoCell(mActivity);
				photoCell.initUI(mActivity, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mTextTypeface,
						mTextSize, mTextColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpaceHeight, mSectionId, mIsRtl);
			}
			photoCell.refresh((GBPhoto) item, mDefaultThumb, thumbUrl);
			cell = photoCell;
		} else if (item instanceof GBVideo) {
			FacebookListClassicVideoCell videoCell;
			if (pConvertView instanceof FacebookListClassicVideoCell) {
				videoCell = (FacebookListClassicVideoCell) pConvertView;
			} else {
				videoCell = new FacebookListClassicVideoCell(mActivity);
				// The video and status cells receive the default thumbnail at setup as well as at
				// refresh, while the photo cell receives it only at refresh.
				videoCell.initUI(mActivity, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
						mTextTypeface, mTextSize, mTextColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpaceHeight, mSectionId,
						mIsRtl);
			}
			videoCell.refresh((GBVideo) item, mDefaultThumb, thumbUrl);
			cell = videoCell;
		} else {
			FacebookListClassicStatusCell statusCell;
			if (pConvertView instanceof FacebookListClassicStatusCell) {
				statusCell = (FacebookListClassicStatusCell) pConvertView;
			} else {
				statusCell = new FacebookListClassicStatusCell(mActivity);
				statusCell.initUI(mActivity, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
						mTextTypeface, mTextSize, mTextColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpaceHeight, mSectionId,
						mIsRtl);
			}
			statusCell.refresh((GBStatus) item, thumbUrl);
			cell = statusCell;
		}
		// Only row 0 goes without the space above it; every later row shows it, whichever kind of
		// cell it is.
		cell.showTopSpace(pPosition != 0);
		return cell;
	}
}
