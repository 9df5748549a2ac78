/*
 * Keeps SortingTabBlock's row of equal-width tabs, their order and their click wiring, and swaps
 * in only the tab built for each target.
 */
package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Material tabs: one equal-width tab per enabled sorting target, the selected one underlined.
 */
public class SortingTabMaterial extends SortingTabBlock {

	public SortingTabMaterial(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	public SortingTabMaterial(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public SortingTabMaterial(Context pContext) {
		super(pContext);
	}

	@Override
	protected SortingTabItem newItem(Context pContext, String pTitle, int pBackgroundColorOn, int pBackgroundColorOff, int pTitleColorOn,
			int pTitleColorOff, int pTitleSize, Typeface pTitleTypeface) {
		// Called by the inherited initUI once per enabled target; the colours and font are passed
		// on unchanged to the item.
		SortingTabMaterialItem item = new SortingTabMaterialItem(pContext);
		item.initUI(pTitle, pBackgroundColorOn, pBackgroundColorOff, pTitleColorOn, pTitleColorOff, pTitleSize, pTitleTypeface);
		return item;
	}
}
