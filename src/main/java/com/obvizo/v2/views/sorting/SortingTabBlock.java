/*
 * Lays out the section's enabled sorting targets as a row of equal-width tabs, in the order the
 * settings list them. initUI reads the section's colours and font once, asks newItem for each tab,
 * then sizes it, wires its click and adds it to both container and mItems, so one index names a
 * tab in the bar, in mItems and in the targets list. Subclasses change only the tab's look, by
 * overriding newItem.
 */
package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat blocks side by side: one equal-width block per enabled sorting target, the selected one in the selected colours.
 */
public class SortingTabBlock extends SortingTab {

	public SortingTabBlock(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	public SortingTabBlock(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public SortingTabBlock(Context pContext) {
		super(pContext);
	}

	@Override
	public void initUI(Context pContext, String pSectionId, RootActivity.SortingChangeListener pListener) {
		super.initUI(pContext, pSectionId, pListener);

		int backgroundColorOff = Settings.getGbsettingsSectionsSortingNormalbackgroundcolor(pSectionId);
		int backgroundColorOn = Settings.getGbsettingsSectionsSortingSelectedbackgroundcolor(pSectionId);
		int titleColorOn = Settings.getGbsettingsSectionsSortingTitleselectedcolor(pSectionId);
		int titleColorOff = Settings.getGbsettingsSectionsSortingTitlefontColor(pSectionId);
		int titleSize = Settings.getGbsettingsSectionsSortingTitlefontSize(pSectionId);
		Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSortingTitlefontUrl(pSectionId));

		// An empty list leaves the bar with no tabs and mItems empty.
		List<String> targets = Settings.getGbsettingsSectionsSortingTargetsEnabled(pSectionId);
		mItems = new ArrayList<SortingTabItem>(targets.size());
		for (int i = 0; i < targets.size(); i++) {
			SortingTabItem item = newItem(pContext, Settings.getGbsettingsSectionsSortingTabsTitle(pSectionId, targets.get(i)), backgroundColorOn,
					backgroundColorOff, titleColorOn, titleColorOff, titleSize, titleTypeface);
			// Width 0 with weight 1 shares the row equally: with three targets, each tab takes a
			// third.
			item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			// The listener gets i, the target's position in the enabled list, not the target
			// itself.
			item.setOnClickListener(new SortTabClickListener(i, pListener));
			container.addView(item);
			mItems.add(item);
		}
	}

	/** A tab with its title and colours: here a block. */
	protected SortingTabItem newItem(Context pContext, String pTitle, int pBackgroundColorOn, int pBackgroundColorOff, int pTitleColorOn,
			int pTitleColorOff, int pTitleSize, Typeface pTitleTypeface) {
		SortingTabBlockItem item = new SortingTabBlockItem(pContext);
		item.initUI(pTitle, pBackgroundColorOn, pBackgroundColorOff, pTitleColorOn, pTitleColorOff, pTitleSize, pTitleTypeface);
		return item;
	}
}
