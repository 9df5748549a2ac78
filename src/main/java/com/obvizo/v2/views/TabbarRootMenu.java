package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;

/**
 * The tab bar of a tab bar root: one tab per root target, at most 5. With more targets, the fifth
 * tab is "others", the overflow list.
 */
public class TabbarRootMenu extends LinearLayout {

	private static final int MAX_TABS = 5;
	/** The tab of the overflow list when there is one. */
	private static final int OTHERS_INDEX = 4;
	/**
	 * The target name passed for the overflow tab; a real target named "others" would be taken for
	 * it.
	 */
	private static final String OTHERS = "others";

	private final ArrayList<TextView> mTabs = new ArrayList<TextView>();
	private boolean mHasOthers;

	public TabbarRootMenu(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Builds one tab per target; a click shows the target's section in the activity.
	 */
	public void initUI(final RootActivity pActivity, ArrayList<String> pTargets) {
		// Rebuilds from scratch, so a second call replaces every tab.
		removeAllViews();
		mTabs.clear();
		// Example: 7 targets give tabs 0–3 for targets 0–3 and tab 4 for "others", covering
		// targets 4–6. Exactly 5 targets means no overflow.
		mHasOthers = pTargets.size() > MAX_TABS;
		int nbTabs = mHasOthers ? MAX_TABS : pTargets.size();
		for (int i = 0; i < nbTabs; i++) {
			final int index = i;
			final String target = (mHasOthers && i == OTHERS_INDEX) ? OTHERS : pTargets.get(i);
			TextView tab = new TextView(getContext());
			tab.setText(OTHERS.equals(target) ? getResources().getString(R.string.tabbar_others) : Settings.getGbsettingsSectionsTitle(target));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setEllipsize(TextUtils.TruncateAt.END);
			// Width 0 with weight 1 gives every tab an equal share.
			tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View pView) {
					// A click-to tab only runs its link: the selection stays where it was.
					if (OTHERS.equals(target) || Settings.getGbsettingsSectionsType(target) != SettingsConstants.ModuleType.CLICKTO) {
						pActivity.setTabbarIndex(index);
						selectTab(index);
					}
					// Runs for every tab, click-to ones included.
					pActivity.switchMenuEntry(target);
				}
			});
			mTabs.add(tab);
			addView(tab);
		}
		// No tab is selected until the caller picks one.
		selectTab(-1);
	}

	/**
	 * Selects the tab of a target index (-1: none).
	 * @return true when the index falls in the overflow list, whose tab is then selected
	 */
	public boolean setTabbarRootMenuItemStillSelectedAtAndReturnIsOther(int pIndex) {
		// Example with 7 targets: index 6 selects tab 4 and returns true; index 3 selects tab 3;
		// -1 matches no tab.
		boolean isOther = mHasOthers && pIndex >= OTHERS_INDEX;
		selectTab(isOther ? OTHERS_INDEX : pIndex);
		return isOther;
	}

	private void selectTab(int pIndex) {
		Resources res = getResources();
		for (int i = 0; i < mTabs.size(); i++) {
			TextView tab = mTabs.get(i);
			boolean selected = i == pIndex;
			tab.setSelected(selected);
			tab.setBackgroundColor(res.getColor(selected ? R.color.tabbar_selected_background : R.color.tabbar_background));
			tab.setTextColor(res.getColor(selected ? R.color.tabbar_selected_text : R.color.tabbar_text));
		}
	}
}
