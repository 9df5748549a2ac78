package com.obvizo.v2.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager, inflatable from layouts.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context pContext) {
		super(pContext);
	}

	public CustomViewPager(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}
}
