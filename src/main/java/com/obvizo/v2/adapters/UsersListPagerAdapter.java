package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.models.GBUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a users section, grids of users (USER_LIST_GRID, the users template that has
 * pages): with two or more sorting targets, one
 * page per target (the users of the subsection chosen, refreshPagerWithTabs, in that order);
 * otherwise one page per subsection, or one for the section itself when it has none. Each page
 * tells the listener the users it has loaded.
 */
public class UsersListPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Told the users that a page has loaded, to show them on the map.
	 */
	public interface UsersListMapListener {
		/**
		 * @param pSubsectionIndex the page's position in the pager (-1: the section's one page)
		 */
		void refreshMapPoints(ArrayList<GBUser> pPoints, int pSubsectionIndex);
	}

	private final String mSectionId;
	private final UsersListMapListener mListener;
	private final List<String> mSortingTargets;
	/** The subsection whose users the sorting pages list. */
	private int mSubsectionIndex;

	public UsersListPagerAdapter(FragmentManager pManager, String pSectionId, SettingsConstants.TemplateType pTemplateType,
			UsersListMapListener pListener) {
		super(pManager);
		mSectionId = pSectionId;
		mListener = pListener;
		// Read once, so later settings changes don't change which kind of pages this adapter
		// makes.
		mSortingTargets = Settings.getGbsettingsSectionsSortingTargetsEnabled(pSectionId);
		// -1 stands for the section itself when it has no subsections.
		mSubsectionIndex = Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) > 0 ? 0 : -1;
	}

	/**
	 * The sorting pages now list the users of that subsection.
	 */
	public void refreshPagerWithTabs(int pSubsectionIndex) {
		// Only the index changes here. Pages already made keep the old subsection until the pager
		// is told its data changed; getItemPosition then has them all rebuilt.
		mSubsectionIndex = pSubsectionIndex;
	}

	private boolean hasSortingTabs() {
		// A single target gives no sorting bar, and the list falls back to one page per
		// subsection.
		return mSortingTargets.size() > 1;
	}

	@Override
	public int getCount() {
		if (hasSortingTabs())
			return mSortingTargets.size();
		// Never 0 pages: a section without subsections still shows one page, for itself.
		return Math.max(1, Settings.getGbsettingsSectionsSubsectionsCount(mSectionId));
	}

	@Override
	public Fragment getItem(int pPosition) {
		UsersListGrid page;
		// Sorting pages share mSubsectionIndex and differ only by target. Every page gets its own
		// position as the last argument, and the section's single page gets -1, as the listener's
		// index expects.
		if (hasSortingTabs())
			page = new UsersListGrid(mSectionId, mSubsectionIndex, mSortingTargets.get(pPosition), pPosition);
		else if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 0)
			page = new UsersListGrid(mSectionId, pPosition, null, pPosition);
		else
			page = new UsersListGrid(mSectionId, -1, null, -1);
		// Set on every new page, rebuilt ones included, so each page keeps reporting to the same
		// listener.
		page.setUsersListMapListener(mListener);
		return page;
	}

	/**
	 * The pages are made again on each change, for the subsection they now list.
	 */
	@Override
	public int getItemPosition(Object pObject) {
		// Every page is destroyed and made again on notifyDataSetChanged, so none keeps a stale
		// subsection.
		return POSITION_NONE;
	}
}
