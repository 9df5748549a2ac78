package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab of a sorting bar: a title whose colours tell whether its sorting is the one shown.
 */
public abstract class SortingTabItem extends TextView {

	/**
	 * Set by initUI. refreshItemColor picks between the on and off pairs.
	 */
	protected int mBackgroundOnColor;
	protected int mBackgroundOffColor;
	protected int mTitleOnColor;
	protected int mTitleOffColor;

	public SortingTabItem(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	public SortingTabItem(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public SortingTabItem(Context pContext) {
		super(pContext);
	}

	/**
	 * Keeps the colours of the selected (on) and other (off) states.
	 */
	public void initUI(int pBackgroundOnColor, int pBackgroundOffColor, int pTitleOnColor, int pTitleOffColor) {
		mBackgroundOnColor = pBackgroundOnColor;
		mBackgroundOffColor = pBackgroundOffColor;
		mTitleOnColor = pTitleOnColor;
		mTitleOffColor = pTitleOffColor;
	}

	/**
	 * Shows the tab selected or not.
	 */
	public abstract void refreshItemColor(boolean pSelected);
}
