package com.obvizo.v2.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.SlateHomeActivity;
import com.obvizo.v2.data.Settings;

/**
 * The pages of the slate home menu: the root targets' titles, a page of up to
 * getNbItemsPerPage() at a time; a click opens the section.
 */
public class SlateMenuPagerAdapter extends PagerAdapter {

	/** Items on a page when the item count setting is -1. */
	private static final int DEFAULT_NB_ITEMS_PER_PAGE = 6;

	private final SlateHomeActivity mActivity;
	private final String[] mTargets;

	public SlateMenuPagerAdapter(SlateHomeActivity pActivity) {
		mActivity = pActivity;
		String[] targets = Settings.getGbsettingsRootTargets();
		// No root targets gives an empty menu with no pages.
		mTargets = targets != null ? targets : new String[0];
	}

	/**
	 * @return the items on a full page: the setting (6 when -1), at most the number of targets
	 */
	public int getNbItemsPerPage() {
		int setting = Settings.getGbsettingsRootHomemenunbitems();
		// E.g. setting -1 with 4 targets gives min(6, 4) = 4; setting 4 with 10 targets gives 4.
		return Math.min(setting == -1 ? DEFAULT_NB_ITEMS_PER_PAGE : setting, mTargets.length);
	}

	@Override
	public int getCount() {
		int perPage = getNbItemsPerPage();
		// Pages rounded up: 10 targets, 4 per page give (10 + 3) / 4 = 3. A page size of 0 or
		// below, as with no targets, gives no pages and no division by zero.
		return perPage <= 0 ? 0 : (mTargets.length + perPage - 1) / perPage;
	}

	@Override
	public Object instantiateItem(ViewGroup pContainer, int pPosition) {
		int perPage = getNbItemsPerPage();
		LinearLayout page = new LinearLayout(mActivity);
		page.setOrientation(LinearLayout.VERTICAL);
		// Items keep the height of a full page's items on the last page too.
		page.setWeightSum(perPage);
		// E.g. 10 targets, 4 per page: page 2 holds targets 8 and 9 only.
		int end = Math.min(mTargets.length, (pPosition + 1) * perPage);
		for (int i = pPosition * perPage; i < end; i++) {
			final String target = mTargets[i];
			TextView item = new TextView(mActivity);
			item.setText(Settings.getGbsettingsSectionsTitle(target));
			item.setTextColor(Settings.getGbsettingsSectionsSlateTextfontColor(target));
			// TextView takes this size in sp.
			item.setTextSize(18);
			item.setGravity(Gravity.CENTER);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					mActivity.goToSection(target);
				}
			});
			// Height 0 with weight 1: each item gets 1/perPage of the page.
			page.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		pContainer.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
		pContainer.removeView((View) pObject);
	}

	@Override
	public boolean isViewFromObject(View pView, Object pObject) {
		// Each page's view is its own key object, as instantiateItem returns it.
		return pView == pObject;
	}
}
