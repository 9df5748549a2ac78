package com.obvizo.v2.utils;

import android.content.Context;
import android.graphics.Color;

/**
 * Static helpers for views and sizes.
 */
public final class UiUtils {

	private UiUtils() {
	}

	public static int convertDpToPixel(int pDp, Context pContext) {
		return Math.round(pDp * pContext.getResources().getDisplayMetrics().density);
	}

	public static float convertPixelsToDp(int pPixels, Context pContext) {
		return pPixels / pContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * The colour with the given opacity, from 0 (transparent) to 1 (opaque), in place of its own.
	 */
	public static int addOpacity(int pColor, float pOpacity) {
		return Color.argb(Math.round(pOpacity * 255), Color.red(pColor), Color.green(pColor), Color.blue(pColor));
	}
}
