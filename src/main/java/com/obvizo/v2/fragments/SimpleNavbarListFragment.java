package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.views.PullToRefreshLayout;

/**
 * A section's screen that lists the section's items under its title bar. Subclasses load the
 * first page and show the answers (IDataManager.ItemsListener); this base asks for the pages
 * that its PullToRefreshLayout wants: the first page again on pull to refresh, the next page
 * (nextPage) on release to load more. While the app is deactivated it shows the gone-fishing
 * view in place of the list's rows.
 */
public abstract class SimpleNavbarListFragment extends SimpleNavbarFragment implements IDataManager.ItemsListener,
		PullToRefreshLayout.RefreshListener, PullToRefreshLayout.ListScrollListener {

	/** URL of the list's next page; null on the last page. */
	protected String nextPage;
	/**
	 * The bars over the list's top of a section with categories (the category bar and its spacer
	 * row); a section's list has none, its title bar being above the content.
	 */
	protected View mFirstCell;
	protected View mUnderNavbar;
	/**
	 * NONE: this list has no category bar.
	 */
	protected SettingsConstants.CategoryTemplate mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;

	public SimpleNavbarListFragment() {
		super();
	}

	public SimpleNavbarListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	/**
	 * The list lies below the title bar (FacebookListCover pulls its list up under it).
	 */
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// After super, the layout exists. The content view sits in a RelativeLayout (hence the
		// cast) and is moved to below the title bar instead of starting at the screen's top.
		View v = super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		((RelativeLayout.LayoutParams) getContentView().getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.navbar);
		return v;
	}

	@Override
	public void onRefresh() {
		// false: a pull always skips the cache.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, false);
	}

	@Override
	public void onLoadMore() {
		// Same call as SimpleMulticatListFragment.onLoadMore, with this screen's nextPage.
		DataManager.instance().getItems(this, nextPage, mSectionId, mSubsectionIndex, null, false, true, true, false);
	}

	/**
	 * Shows the gone-fishing view in place of the list's rows.
	 */
	protected void processGoneFishing(ListView pList) {
		// No first row is passed, unlike in the pager's pages: this list already starts below the
		// bar.
		pList.setAdapter(new GoneFishingAdapter(getActivity()));
	}

	/**
	 * Gives the list its rows back when it shows the gone-fishing view.
	 */
	protected void unlockFromGoneFishing(ListView pList, BaseAdapter pAdapter) {
		// Swaps back only from the gone-fishing adapter, so a list showing its rows keeps its
		// adapter.
		if (pList.getAdapter() instanceof GoneFishingAdapter)
			pList.setAdapter(pAdapter);
	}
}
