package com.obvizo.v2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.fragments.SearchMulticatListFragment;

/**
 * The adapter of a SearchMulticatListFragment's list: its first row is the fragment's mFirstCell,
 * which keeps the list's top clear of the section's bars, and a row follows for each of the
 * fragment's items, shown by the subclass (getView). Row types: 0 the first row, 1 an item.
 */
public abstract class NewSearchListAdapter extends BaseAdapter {

	protected Context mContext;
	protected String mSectionId;
	protected SearchMulticatListFragment mSearchMulticatListFragment;

	/**
	 * pFragment must be attached to its activity, or mContext is null.
	 */
	public NewSearchListAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		mSearchMulticatListFragment = pFragment;
		mContext = pFragment.getActivity();
		mSectionId = pSectionId;
	}

	@Override
	public int getCount() {
		// One more row than items, so an empty list still shows the first row.
		return mSearchMulticatListFragment.getItemsList().size() + 1;
	}

	/**
	 * The item of a row; null for the first row.
	 */
	@Override
	public Object getItem(int pPosition) {
		// Rows are shifted by the first row: row 1 is item 0.
		return pPosition == 0 ? null : mSearchMulticatListFragment.getItemsList().get(pPosition - 1);
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	@Override
	public int getItemViewType(int pPosition) {
		return pPosition == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The first row: the fragment's mFirstCell, as high as the bars over the list.
	 */
	protected View createAndParamFirstCell() {
		// One view for the whole list. Its height is reset to mUnderNavbar's on each call.
		View cell = mSearchMulticatListFragment.mFirstCell;
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mSearchMulticatListFragment.mUnderNavbar.getLayoutParams().height));
		return cell;
	}
}
