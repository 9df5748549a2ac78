package com.obvizo.v2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.currusco.R;

/**
 * The one row of a list while the app is deactivated: the gone-fishing view.
 */
public class GoneFishingAdapter extends BaseAdapter {

	private final Context mContext;

	public GoneFishingAdapter(Context pContext) {
		mContext = pContext;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int pPosition) {
		return null;
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		return (pConvertView != null) ? pConvertView : LayoutInflater.from(mContext).inflate(R.layout.gone_fishing_view, pParent, false);
	}
}
