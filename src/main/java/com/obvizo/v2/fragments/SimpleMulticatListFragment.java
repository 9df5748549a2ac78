package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.views.PullToRefreshLayout;

/**
 * A page of a section's pager (its parent, a SimpleNavbarPagerFragment): the list of one of the
 * section's subsections (mSubsectionIndex; -1 for the section itself), under the section's bars.
 * Subclasses fill getContentView(), load the first page and show the answers
 * (IDataManager.ItemsListener); this base asks for the pages that the pull-to-refresh list wants:
 * the first page again on pull to refresh, the next page (mNextPage) on release to load more.
 */
public abstract class SimpleMulticatListFragment extends Fragment implements IDataManager.ItemsListener,
		PullToRefreshLayout.RefreshListener, PullToRefreshLayout.ListScrollListener {

	/**
	 * Same keys as in SimpleNavbarFragment's arguments.
	 */
	private static final String ARG_SECTION_ID = "sectionId";
	private static final String ARG_SUBSECTION_INDEX = "subsectionIndex";

	protected String mSectionId;
	/**
	 * -1 stands for the section itself.
	 */
	protected int mSubsectionIndex = -1;
	/** URL of the list's next page; null on the last page. */
	protected String mNextPage;
	/** The list's first row, which keeps the list's top clear of the section's bars. */
	public View mFirstCell;
	/** The room that the section's bars take over the page (the parent's). */
	public View mUnderNavbar;
	protected SettingsConstants.CategoryTemplate mCategoryTemplate;
	private ViewGroup mContentView;

	public SimpleMulticatListFragment() {
	}

	/**
	 * The values also go into the arguments. The system recreates fragments with the empty
	 * constructor, and onCreate reads them back.
	 */
	public SimpleMulticatListFragment(String pSectionId, int pSubsectionIndex) {
		Bundle arguments = new Bundle();
		arguments.putString(ARG_SECTION_ID, pSectionId);
		arguments.putInt(ARG_SUBSECTION_INDEX, pSubsectionIndex);
		setArguments(arguments);
		mSectionId = pSectionId;
		mSubsectionIndex = pSubsectionIndex;
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		if (getArguments() != null) {
			mSectionId = getArguments().getString(ARG_SECTION_ID);
			// -1 when the arguments lack the index.
			mSubsectionIndex = getArguments().getInt(ARG_SUBSECTION_INDEX, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// The parent must be a SimpleNavbarPagerFragment that has built its bars, as it supplies
		// mUnderNavbar and the template.
		SimpleNavbarPagerFragment pager = (SimpleNavbarPagerFragment) getParentFragment();
		mUnderNavbar = pager.mUnderNavbar;
		mCategoryTemplate = pager.mCategoryTemplate;
		// A new empty first row for each page's list.
		mFirstCell = new View(getActivity());
		mContentView = new FrameLayout(getActivity());
		return mContentView;
	}

	/**
	 * The view that holds the page's content.
	 */
	public ViewGroup getContentView() {
		return mContentView;
	}

	@Override
	public void onRefresh() {
		// false: a pull always skips the cache.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, false);
	}

	@Override
	public void onLoadMore() {
		// Same call as SimpleNavbarListFragment.onLoadMore, with this page's mNextPage.
		DataManager.instance().getItems(this, mNextPage, mSectionId, mSubsectionIndex, null, false, true, true, false);
	}

	/**
	 * Shows the gone-fishing view in place of the list's rows, below its first row as the list's
	 * adapter makes it, which keeps it clear of the bars.
	 */
	protected void processGoneFishing(ListView pList) {
		// The current adapter builds its first row before it is replaced, so the list must have a
		// row 0.
		pList.setAdapter(new GoneFishingAdapter(getActivity(), pList.getAdapter().getView(0, null, pList)));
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

	/**
	 * The bars stay in place while the list scrolls.
	 */
	@Override
	public void onListScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
	}
}
