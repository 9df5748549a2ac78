package com.obvizo.v2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvizo.currusco.R;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.adapters.NewSearchListAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that lists its (sub)section's items (getItemsList()) in a pull-to-refresh list, with
 * the adapter that the subclass creates. The first page loads with the page; a pull loads it
 * again, a release at the list's end loads the next one. A tap on an item opens the section's
 * detail screen on it, over the whole list.
 */
public abstract class SearchMulticatListFragment extends SimpleMulticatListFragment {

	/** Whether the list's second row is a search bar (mSearchLL); no list shows one yet. */
	public boolean mSearchEnabled = false;
	/** The search bar's row, when mSearchEnabled. */
	public View mSearchLL;
	/**
	 * Final and changed in place. The adapter, the click handler and getItemsList all see this one
	 * list.
	 */
	private final List<GBItem> mItemsList = new ArrayList<GBItem>();
	private PullToRefreshLayout mPullLayout;
	private ListView mList;
	private NewSearchListAdapter mAdapter;

	public SearchMulticatListFragment() {
	}

	public SearchMulticatListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	/**
	 * The adapter of the list's rows.
	 */
	protected abstract NewSearchListAdapter createAdapter();

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		View v = super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		pInflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		// Each margin goes both to the pull layout and to the list's padding.
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		mPullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// The parent must be a SimpleNavbarPagerFragment; any other parent fails this cast.
		mList = (ListView) mPullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom,
				mUnderNavbar, mFirstCell, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
		mList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop, Settings.getGbsettingsSectionsMarginRight(mSectionId, true),
				marginBottom);
		// The cells draw their own separators.
		mList.setDivider(null);
		mAdapter = createAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				// Rows that are no item (the first row, a slideshow) give none.
				Object item = pParent.getItemAtPosition(pPosition);
				if (item != null)
					openItem(mItemsList.indexOf(item));
			}
		});

		// The first load may use the cache; onRefresh never does.
		loadItems(true);
		return v;
	}

	/**
	 * Asks for the list's first page, from the cache first when pUseCache; pages whose list has
	 * another URL than their (sub)section's override it.
	 */
	protected void loadItems(boolean pUseCache) {
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, pUseCache);
	}

	/**
	 * Opens the section's detail screen on the list's item at that index, when the section has
	 * one.
	 */
	protected void openItem(int pIndex) {
		Intent intent = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(getActivity(), mSectionId,
				new ArrayList<GBItem>(mItemsList), pIndex);
		if (intent != null)
			startActivity(intent);
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer pContainer) {
		// Every answer first restores the list's own adapter, in case the gone-fishing view is
		// showing.
		unlockFromGoneFishing(mList, mAdapter);
		// A refresh and the first load replace the items, a next page adds to them.
		if (mPullLayout.isPtrRefreshed()) {
			// true: the refresh succeeded (itemsNotRetrieved passes false).
			mPullLayout.hidePullToRefresh(true);
			mItemsList.clear();
		} else if (mPullLayout.isRtlmRefreshed()) {
			mPullLayout.hideReleaseToLoadMore();
		} else {
			// The first load, with neither gesture pending, also replaces the items.
			mItemsList.clear();
		}
		mNextPage = pContainer.nextPage;
		// With no next page URL, the list stops offering to load more.
		mPullLayout.setNoMore(mNextPage == null);
		mItemsList.addAll(pContainer.items);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void itemsNotRetrieved() {
		// On failure the items stay as they were; only the pending gesture's indicator goes.
		if (mPullLayout.isPtrRefreshed())
			mPullLayout.hidePullToRefresh(false);
		else if (mPullLayout.isRtlmRefreshed())
			mPullLayout.hideReleaseToLoadMore();
		// A deactivated app stops the paging and shows the gone-fishing view.
		if (DataManager.instance().isAppDeactivate()) {
			mPullLayout.setNoMore(true);
			processGoneFishing(mList);
		}
	}

	/**
	 * The items listed, in their order.
	 */
	public List<GBItem> getItemsList() {
		return mItemsList;
	}
}
