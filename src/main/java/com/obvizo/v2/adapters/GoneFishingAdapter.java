package com.obvizo.v2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.currusco.R;

/**
 * The rows of a list while the app is deactivated: the gone-fishing view, below the list's first
 * row when the list has one that keeps its top clear of the bars over it.
 */
public class GoneFishingAdapter extends BaseAdapter {

	private final Context mContext;
	/** The list's first row, as its own adapter sizes it; null for a list without one. */
	private final View mFirstCell;

	/**
	 * No first row: the gone-fishing view alone.
	 */
	public GoneFishingAdapter(Context pContext) {
		this(pContext, null);
	}

	public GoneFishingAdapter(Context pContext, View pFirstCell) {
		mContext = pContext;
		mFirstCell = pFirstCell;
	}

	@Override
	public int getCount() {
		// One row for the gone-fishing view, plus one for mFirstCell when given.
		return mFirstCell == null ? 1 : 2;
	}

	@Override
	public Object getItem(int pPosition) {
		return null;
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	/** Its rows are no items: a tap opens nothing. */
	@Override
	public boolean isEnabled(int pPosition) {
		return false;
	}

	@Override
	public int getItemViewType(int pPosition) {
		// The last row is always the gone-fishing view (type 1). Row 0 is type 0 only when there
		// is a first row.
		return pPosition < getCount() - 1 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (getItemViewType(pPosition) == 0)
			return mFirstCell;
		// Inflated with the parent for its layout params but not attached; ListView adds it
		// itself.
		return (pConvertView != null) ? pConvertView : LayoutInflater.from(mContext).inflate(R.layout.gone_fishing_view, pParent, false);
	}
}
