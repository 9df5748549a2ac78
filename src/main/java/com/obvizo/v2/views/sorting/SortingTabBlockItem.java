/*
 * Renders a flat sorting tab whose background and title colors swap between the selected and
 * normal values passed to initUI.
 */
package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import com.obvizo.currusco.R;

public class SortingTabBlockItem extends SortingTabItem{

	public SortingTabBlockItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


    public SortingTabBlockItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SortingTabBlockItem(Context context) {
        super(context);
    }

    public void initUI(String title, int backgroundColorOn, int backgroundColorOff,
			int titleColorOn, int titleColorOff,
			int titleSize, Typeface titleTypeface) {
    	// Passes the four colors up first; refreshItemColor later reads them through the inherited
    	// m* fields.
    	super.initUI(backgroundColorOn, backgroundColorOff, titleColorOn, titleColorOff);

		setText(title);
		setTypeface(titleTypeface);
		// The int size goes through TextView.setTextSize, so it is taken in scaled pixels.
		setTextSize(titleSize);
		setLines(1);
        setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
        setPadding(padding, padding, padding, padding);
    }

	public void refreshItemColor(boolean selected) {
		// No drawable is kept here; selection only switches the plain background color.
		setBackgroundColor(selected ? mBackgroundOnColor : mBackgroundOffColor);
        setTextColor(selected ? mTitleOnColor : mTitleOffColor);
	}

}
