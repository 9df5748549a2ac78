package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A root screen that shows the app's sections, one at a time, in its content view. Subclasses
 * set mContent before calling onCreate.
 */
public class RootActivity extends android.support.v4.app.FragmentActivity {

	/** The menu entry of the tab bar's overflow list. */
	private static final String OTHERS = "others";
	/** Tabs shown before the overflow entry. */
	private static final int TABS_BEFORE_OTHERS = 4;

	protected ViewGroup mContent;
	/** The selected tab of a tab bar root. */
	protected int mTabbarIndex = -1;

	/**
	 * Told when the user picks another sorting of a list.
	 */
	public interface SortingChangeListener {
		void notifyChangeSorting(int pTabIndex);
	}

	/**
	 * Shows a section in place of the current one; "others" shows the tab bar's overflow list and
	 * a click-to section runs its link instead.
	 */
	public void switchMenuEntry(String pSectionId) {
		// A null id shows nothing and leaves the current section.
		if (OTHERS.equals(pSectionId))
			showFragment(new OthersFragment(), false);
		else if (pSectionId != null && !runClickTo(pSectionId))
			showFragment(NavigationAndDetailsFactory.instance().createSectionFragment(pSectionId, -1), false);
	}

	/**
	 * Shows a section at one of its subsections.
	 */
	public void switchSwipeCategorieEntry(String pSectionId, int pSubsectionIndex) {
		// Like switchMenuEntry, this clears the back stack, but it does not skip a null id.
		if (!runClickTo(pSectionId))
			showFragment(NavigationAndDetailsFactory.instance().createSectionFragment(pSectionId, pSubsectionIndex), false);
	}

	/**
	 * Shows a section over the current screen, which Back brings back.
	 */
	public void showSectionOrCategories(String pSectionId) {
		// Unlike the switches, this keeps the current screen on the back stack.
		if (pSectionId != null && !runClickTo(pSectionId))
			showFragment(NavigationAndDetailsFactory.instance().createSectionFragment(pSectionId, -1), true);
	}

	public void setTabbarIndex(int pIndex) {
		mTabbarIndex = pIndex;
	}

	/**
	 * Called when the user has logged in; roots whose menu depends on it refresh it.
	 */
	public void loginSuccessful() {
	}

	/**
	 * True when the section was a click-to one and its link ran, so nothing must be shown.
	 */
	private boolean runClickTo(String pSectionId) {
		if (Settings.getGbsettingsSectionsType(pSectionId) != SettingsConstants.ModuleType.CLICKTO)
			return false;
		GBLinksManager.instance().manageClickToCallLink(this, pSectionId);
		return true;
	}

	private void showFragment(Fragment pFragment, boolean pKeepCurrent) {
		FragmentManager manager = getSupportFragmentManager();
		// A top-level switch first drops the whole back stack, so Back does not return to an older
		// section.
		if (!pKeepCurrent)
			manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// The fragment goes into the container with mContent's id, so mContent needs an id in this
		// activity's views.
		FragmentTransaction transaction = manager.beginTransaction().replace(mContent.getId(), pFragment);
		if (pKeepCurrent)
			transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * The root targets that do not fit in the tab bar; a click shows the section.
	 */
	public static class OthersFragment extends ListFragment {

		private List<String> mTargets = new ArrayList<String>();

		@Override
		public void onActivityCreated(Bundle pSavedInstanceState) {
			super.onActivityCreated(pSavedInstanceState);
			String[] targets = Settings.getGbsettingsRootTargets();
			List<String> titles = new ArrayList<String>();
			// With 4 targets or fewer, all fit in the tab bar and the list is empty. With 6, the
			// targets at indexes 4 and 5 are listed.
			if (targets != null && targets.length > TABS_BEFORE_OTHERS) {
				mTargets = Arrays.asList(targets).subList(TABS_BEFORE_OTHERS, targets.length);
				for (String target : mTargets)
					titles.add(Settings.getGbsettingsSectionsTitle(target));
			}
			setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
		}

		/**
		 * mTargets and the titles share their order, so the click position indexes both. The
		 * section opens over this list, and Back returns to it.
		 */
		@Override
		public void onListItemClick(ListView pList, View pView, int pPosition, long pId) {
			((RootActivity) getActivity()).showSectionOrCategories(mTargets.get(pPosition));
		}
	}
}
