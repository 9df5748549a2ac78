package com.obvizo.v2.utils;

import android.content.Context;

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
}
