/*
 * Sizes a CommonToolbarItem as a full-width row of fixed height. initUI sets that size first, then
 * hands the icon, listener and item type to the inherited initItem.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.views.AbstractToolbar.CommonToolbarListener;

/**
 * A row of the toolbar that drops down from the navbar's overflow button.
 */
public class ToolbarAndroidItem extends CommonToolbarItem {

	public ToolbarAndroidItem(Context pContext) {
		super(pContext);
	}

	public void initUI(String pSectionId, Context pContext, Bitmap pIcon, CommonToolbarListener pListener, ItemType pType) {
		// The width fills the parent, and the height is the toolbar_item_row_height dimension in
		// pixels, so every row built here has the same height.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				pContext.getResources().getDimensionPixelSize(R.dimen.toolbar_item_row_height)));
		initItem(pIcon, pListener, pType);
	}
}
