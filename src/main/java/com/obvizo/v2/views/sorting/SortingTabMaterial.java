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
 * Material tabs: one equal-width tab per enabled sorting target, the selected one underlined.
 */
public class SortingTabMaterial extends SortingTab {

	public SortingTabMaterial(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	public SortingTabMaterial(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public SortingTabMaterial(Context pContext) {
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

		List<String> targets = Settings.getGbsettingsSectionsSortingTargetsEnabled(pSectionId);
		mItems = new ArrayList<SortingTabItem>(targets.size());
		for (int i = 0; i < targets.size(); i++) {
			SortingTabMaterialItem item = new SortingTabMaterialItem(pContext);
			item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			item.initUI(Settings.getGbsettingsSectionsSortingTabsTitle(pSectionId, targets.get(i)), backgroundColorOn, backgroundColorOff,
					titleColorOn, titleColorOff, titleSize, titleTypeface);
			item.setOnClickListener(new SortTabClickListener(i, pListener));
			container.addView(item);
			mItems.add(item);
		}
	}
}
