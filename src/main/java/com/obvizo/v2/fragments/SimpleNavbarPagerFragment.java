package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A section's screen whose pages, in mPager, are its subsections (or the section itself): the
 * subclass inflates the pager into getContentView() and then calls initPagerBehaviour. The pages
 * run under the section's bars, which lie over their tops: its title bar and, for a section with
 * subsections, its category bar (CIRCLEBAND: a band of the subsections' titles, a tap on one
 * showing its page). mUnderNavbar takes the room of the bars.
 */
public class SimpleNavbarPagerFragment extends SimpleNavbarFragment {

	/**
	 * Set by the subclass in its onCreateView, before it calls initPagerBehaviour.
	 */
	protected ViewPager mPager;
	/** The room that the bars take over the pages' tops. */
	protected View mUnderNavbar;
	/**
	 * The first row of the pages' lists; each page makes its own
	 * (SimpleMulticatListFragment.mFirstCell), so none is kept here.
	 */
	protected View mFirstCell;
	/**
	 * Stays NONE for a section with at most one subsection.
	 */
	protected SettingsConstants.CategoryTemplate mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;
	/** The CIRCLEBAND category bar; null for a section without one. */
	protected View mCircleBand;
	/** The PAGER and DROPDOWN category bars; null here, where the CIRCLEBAND one alone is built. */
	protected View mCategoryPagerIndicator;
	protected View mCategoryDropdown;
	/** The sorting of the list shown, for a section with a sorting bar; null otherwise. */
	protected String mSortingName;
	private LinearLayout mCircleBandTitles;

	public SimpleNavbarPagerFragment() {
		super();
	}

	public SimpleNavbarPagerFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		View v = super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		RelativeLayout root = (RelativeLayout) v.findViewById(R.id.snf_root);

		// The bars' height starts as the title bar's, and the band adds its own. A 48 px bar and a
		// 40 px band give 88 px.
		int barsHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		// With one subsection or none there is no category bar, whatever the setting says.
		if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1)
			mCategoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
		if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
			createCircleBand();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.circleband_height));
			params.addRule(RelativeLayout.BELOW, R.id.navbar);
			root.addView(mCircleBand, params);
			// params.height is the band's pixel height, not a MATCH_PARENT flag.
			barsHeight += params.height;
		}
		mUnderNavbar = new View(getActivity());
		// Inserted at index 1, not last: the children after it, the band among them, are drawn
		// over it.
		root.addView(mUnderNavbar, 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, barsHeight));
		return v;
	}

	private void createCircleBand() {
		HorizontalScrollView band = new HorizontalScrollView(getActivity());
		// An id lets other views of the RelativeLayout be placed relative to the band.
		band.setId(R.id.circleband);
		band.setHorizontalScrollBarEnabled(false);
		band.setBackgroundColor(getResources().getColor(R.color.circleband_background));
		mCircleBandTitles = new LinearLayout(getActivity());
		band.addView(mCircleBandTitles, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		int padding = getResources().getDimensionPixelSize(R.dimen.circleband_padding);
		for (int i = 0; i < Settings.getGbsettingsSectionsSubsectionsCount(mSectionId); i++) {
			// A final copy for the listener, as i keeps changing.
			final int subsection = i;
			TextView title = new TextView(getActivity());
			title.setText(Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, i));
			title.setGravity(Gravity.CENTER);
			title.setPadding(padding, 0, padding, 0);
			title.setTextColor(getResources().getColor(R.color.circleband_text));
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					// The title is selected at once instead of waiting for onPageSelected.
					selectCategory(subsection);
					notifyChangeSubsection(subsection);
				}
			});
			mCircleBandTitles.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mCircleBand = band;
	}

	/**
	 * Follows the pages with the category bar, and shows the subsection that the screen was
	 * opened at (the first one for the section itself).
	 */
	protected void initPagerBehaviour() {
		// Swipes keep the band's selection in step with the page.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int pPosition) {
				// Setting the page already shown fires no new selection, so this does not loop.
				setSelection(pPosition);
			}
		});
		// -1, the section itself, shows page 0.
		setSelection(Math.max(0, mSubsectionIndex));
	}

	/**
	 * Shows the subsection's page, with its title selected in the category bar.
	 */
	public void setSelection(int pSubsection) {
		selectCategory(pSubsection);
		// Jumps without animation.
		mPager.setCurrentItem(pSubsection);
	}

	/**
	 * Shows the subsection's title selected in the category bar (whose tap selects it at once,
	 * also where the pages are not the subsections).
	 */
	private void selectCategory(int pSubsection) {
		// Null when no band was built; then there is nothing to select.
		if (mCircleBandTitles != null) {
			for (int i = 0; i < mCircleBandTitles.getChildCount(); i++) {
				TextView title = (TextView) mCircleBandTitles.getChildAt(i);
				// Only the matching index is selected; an index past the titles selects none.
				title.setSelected(i == pSubsection);
				title.setTextColor(getResources().getColor(i == pSubsection ? R.color.circleband_text_selected : R.color.circleband_text));
			}
		}
	}

	/**
	 * The user picked a subsection in the category bar: its page slides in.
	 */
	public void notifyChangeSubsection(int pSubsectionIndex) {
		// true: the page slides in with animation.
		mPager.setCurrentItem(pSubsectionIndex, true);
	}
}
