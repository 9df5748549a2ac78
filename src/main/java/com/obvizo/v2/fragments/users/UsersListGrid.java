package com.obvizo.v2.fragments.users;

import android.os.Bundle;

import com.obvizo.v2.adapters.NewSearchListAdapter;
import com.obvizo.v2.adapters.UsersListGridAdapter;
import com.obvizo.v2.adapters.UsersListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a users section: its (sub)section's users, three a row, in the order of a sorting
 * target when it has one (the list's URL with "sort=&lt;target&gt;"). The users loaded go to
 * the section's map listener, with the page's position.
 */
public class UsersListGrid extends SearchMulticatListFragment implements UsersListGridAdapter.UserGridListener {

	/**
	 * Argument keys, added to the ones the parent stores.
	 */
	private static final String ARG_SORTING_NAME = "sortingName";
	private static final String ARG_POSITION = "position";

	private String mSortingName;
	private int mPosition;
	private UsersListPagerAdapter.UsersListMapListener mUsersListMapListener;

	public UsersListGrid() {
	}

	/**
	 * @param pSortingName the sorting target, or null for the list's own order
	 * @param pPosition the page's position in its pager (-1: the section's one page)
	 */
	public UsersListGrid(String pSectionId, int pSubsectionIndex, String pSortingName, int pPosition) {
		super(pSectionId, pSubsectionIndex);
		// The parent constructor has already set the arguments; these keys join them.
		getArguments().putString(ARG_SORTING_NAME, pSortingName);
		getArguments().putInt(ARG_POSITION, pPosition);
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mSortingName = getArguments().getString(ARG_SORTING_NAME);
		mPosition = getArguments().getInt(ARG_POSITION);
	}

	public void setUsersListMapListener(UsersListPagerAdapter.UsersListMapListener pListener) {
		mUsersListMapListener = pListener;
	}

	@Override
	protected NewSearchListAdapter createAdapter() {
		return new UsersListGridAdapter(this, mSectionId);
	}

	/** The URL of the list's first page. */
	private String getUrl() {
		// Subsection index -1 means the section's own URL.
		String url = (mSubsectionIndex == -1) ? Settings.getGbsettingsSectionsContentUrl(mSectionId)
				: Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);
		if (mSortingName == null)
			return url;
		// Joins with "&" when the URL already has a query, e.g. "u?p=1" becomes "u?p=1&sort=name",
		// and "u" becomes "u?sort=name".
		return url + (url.contains("?") ? "&" : "?") + "sort=" + mSortingName;
	}

	@Override
	protected void loadItems(boolean pUseCache) {
		DataManager.instance().getItems(this, getUrl(), mSectionId, mSubsectionIndex, mSortingName, pUseCache, false, true, false);
	}

	@Override
	public void onRefresh() {
		// A refresh never uses the cache.
		loadItems(false);
	}

	@Override
	public void onLoadMore() {
		// Loads the page from mNextPage, never from the cache.
		DataManager.instance().getItems(this, mNextPage, mSectionId, mSubsectionIndex, mSortingName, false, true, true, false);
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer pContainer) {
		// After the parent has handled the container, the whole list so far, not only the new
		// page, goes to the map.
		super.itemsRetrieved(pContainer);
		ArrayList<GBUser> users = new ArrayList<GBUser>();
		// Every item must be a GBUser, or the cast throws.
		for (GBItem item : getItemsList())
			users.add((GBUser) item);
		// setUsersListMapListener must have been called before items arrive.
		mUsersListMapListener.refreshMapPoints(users, mPosition);
	}

	/** The users listed, in their order. */
	public List<?> getListItems() {
		return getItemsList();
	}

	/** A tap on a user opens the section's detail screen on it, when the section has one. */
	@Override
	public void onClickItem(int pPosition) {
		openItem(pPosition);
	}
}
