/*
 * Builds a list with one cell for each submit service configured for a section. The parent view is
 * created first, and this fragment's layout is inflated into its content area. The section's
 * margins, fonts, colors, border and divider settings and icon texture are then read once. Each
 * cell is initialised with these values plus its own index and added to a single container. All
 * cells share the same style values; only the service type, the index and the border flags differ
 * between them.
 */
package com.obvizo.v2.fragments.submit;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.SubmitListClassicCell;

public class SubmitListClassic extends SimpleNavbarFragment {

	private LinearLayout mSubmitServices;

	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;

	private int mCellBackgroundColor;

	private int mBorderColor;

	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;

	private boolean mIsRtl = false;

	public SubmitListClassic() {
		;
	}

	public SubmitListClassic(String sectionId) {
		super(sectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The layout is attached straight into the parent's content view, so the container looked
		// up below from v is found inside it.
		inflater.inflate(R.layout.submit_list_classic_fragment, getContentView(), true);

		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		// The navbar height is added to the configured top margin, so the list is pushed down by
		// it; for example, a margin of 10 px and a navbar of 48 px give 58 px of top padding.
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + getResources().getDimensionPixelOffset(R.dimen.navbar_height);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		// Global part
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);

		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		// The plain list color is replaced by the same color with the section's list opacity
		// applied, and every cell gets this one value.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

		mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);

		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

		mSubmitServices = (LinearLayout) v.findViewById(R.id.submit_list_classic_container);
		mSubmitServices.setPadding(marginLeft, marginTop, marginRight, marginBottom);

		String textureName = Settings.getGbsettingsSectionsSubmiticonNormaltextureImageurl(mSectionId);
		// A null texture name gives a null texture with no lookup; the same texture and icon color
		// are handed to every cell.
		Bitmap iconTexture = (textureName != null) ? DataManager.instance().getSettingsBitmap(textureName) : null;
		int iconColor = Settings.getGbsettingsSectionsSubmiticonNormalcolor(mSectionId);

		// Setup Items
		for (int i = 0; i < Settings.getGbsettingsSectionsServicesCount(mSectionId); i++) {
			// The service count is read again on each pass of the loop test, and i is both the
			// cell's position in the container and the index the cell receives together with the
			// section id.
			String serviceType = Settings.getGbsettingsSectionsServicesType(mSectionId, i);

			SubmitListClassicCell newCell = new SubmitListClassicCell(getActivity());
			newCell.initUI(getActivity(), mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
					mCellBackgroundColor, mBorderColor, serviceType, mDividerType, mDividerColor, mSectionId, i, iconTexture, iconColor, mIsRtl);
			// Every cell gets weight 1, so the container shares its space equally among them along
			// its orientation; three cells each get a third.
			newCell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

			if (i == 0) {
				// Only the first cell passes true as the second border flag; every later cell
				// passes false there and keeps the other three flags on.
				newCell.showBorders(true, true, true, true);
			} else {
				newCell.showBorders(true, false, true, true);
			}

			newCell.showDivider(true);
			newCell.setUpTheRightOnClickListener();

			mSubmitServices.addView(newCell);
		}

		return v;
	}
}
