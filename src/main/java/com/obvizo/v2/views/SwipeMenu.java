package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * The side menu of a swipe root: the titles of its sections, the shown one highlighted.
 */
public class SwipeMenu extends ListView {

	/**
	 * Empty until initUI, so the adapter shows no rows before it.
	 */
	private String[] mTargets = new String[0];
	private int mSelectedIndex = -1;
	private final SwipeMenuAdapter mAdapter = new SwipeMenuAdapter();

	public SwipeMenu(Context pContext) {
		super(pContext);
		setBackgroundColor(getResources().getColor(R.color.swipe_menu_background));
	}

	/**
	 * Lists the targets' titles; a click shows the target's section in the activity.
	 */
	public void initUI(final RootActivity pActivity, String[] pTargets) {
		// The array is kept as given and read again at each row bind.
		mTargets = pTargets;
		setAdapter(mAdapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				// List positions must match mTargets indexes, so no header rows may come before
				// the targets.
				pActivity.switchMenuEntry(mTargets[pPosition]);
			}
		});
	}

	/**
	 * Highlights the item at an index (-1: none).
	 */
	public void setSelectedIndex(int pIndex) {
		mSelectedIndex = pIndex;
		// Rebinds every row, moving the highlight.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Highlights the item of the first section shown.
	 */
	public void initSelectedStates(int pIndex) {
		setSelectedIndex(pIndex);
	}

	public BaseAdapter getSwipeMenuAdapter() {
		return mAdapter;
	}

	/** One row per target, its title read from the settings when shown. */
	private class SwipeMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTargets.length;
		}

		@Override
		public Object getItem(int pPosition) {
			return mTargets[pPosition];
		}

		@Override
		public long getItemId(int pPosition) {
			return pPosition;
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			// Recycled rows are always the TextViews built below, so the cast holds. Their
			// padding, gravity and size are set only once.
			TextView row = (TextView) pConvertView;
			if (row == null) {
				row = new TextView(getContext());
				int padding = UiUtils.convertDpToPixel(16, getContext());
				row.setPadding(padding, padding, padding, padding);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setTextSize(18);
			}
			Resources res = getResources();
			boolean selected = pPosition == mSelectedIndex;
			// The title is read at each bind, so a changed setting shows on the next redraw.
			row.setText(Settings.getGbsettingsSectionsTitle(mTargets[pPosition]));
			row.setTextColor(res.getColor(selected ? R.color.swipe_menu_selected_text : R.color.swipe_menu_text));
			// 0 is transparent. Colour and background are reset at every bind, so a recycled row
			// drops an old highlight.
			row.setBackgroundColor(selected ? res.getColor(R.color.swipe_menu_selected_background) : 0);
			return row;
		}
	}
}
