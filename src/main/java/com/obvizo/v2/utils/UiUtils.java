package com.obvizo.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.obvizo.v2.GBApplication;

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
	 * The colour with the given opacity, from 0 (transparent) to 1 (opaque).
	 */
	public static int addOpacity(int pColor, float pOpacity) {
		return (pColor & 0x00FFFFFF) | (Math.round(pOpacity * 255) << 24);
	}

	/**
	 * The drawable drawn with the given opacity, from 0 (transparent) to 1 (opaque).
	 */
	public static Drawable addOpacity(BitmapDrawable pDrawable, float pOpacity) {
		pDrawable.setAlpha(Math.round(pOpacity * 255));
		return pDrawable;
	}

	/**
	 * A CSS colour: rgba(red, green, blue, alpha).
	 */
	public static String colorForCss(int pColor) {
		return String.format(java.util.Locale.US, "rgba(%d, %d, %d, %.2f)", Color.red(pColor), Color.green(pColor), Color.blue(pColor), Color.alpha(pColor) / 255f);
	}

	/**
	 * The icon's shape filled with the texture when there is one, else with the colour; null
	 * without an icon.
	 */
	public static Bitmap createTexturedOrColoredBitmap(Bitmap pIcon, Bitmap pTexture, int pColor) {
		if (pIcon == null)
			return null;
		Bitmap result = Bitmap.createBitmap(pIcon.getWidth(), pIcon.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(pIcon, 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if (pTexture != null) {
			canvas.drawBitmap(pTexture, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
		} else {
			paint.setColor(pColor);
			canvas.drawPaint(paint);
		}
		return result;
	}

	/**
	 * The nine-patch image, tinted with the colour.
	 */
	public static Drawable getNinePatchColored(Bitmap pNinePatch, int pColor) {
		byte[] chunk = pNinePatch.getNinePatchChunk();
		Drawable drawable = (chunk != null && NinePatch.isNinePatchChunk(chunk))
				? new NinePatchDrawable(GBApplication.getAppResources(), pNinePatch, chunk, new Rect(), null)
				: new BitmapDrawable(GBApplication.getAppResources(), pNinePatch);
		drawable.setColorFilter(new PorterDuffColorFilter(pColor, PorterDuff.Mode.SRC_IN));
		return drawable;
	}

	/**
	 * The screen's width (x) and height (y) in pixels.
	 */
	public static Point getScreenDimensions(Context pContext) {
		return new Point(pContext.getResources().getDisplayMetrics().widthPixels, pContext.getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * The bitmap's shape filled with the colour; null without a bitmap.
	 */
	public static Bitmap createColoredBitmap(Bitmap pBitmap, int pColor) {
		return createTexturedOrColoredBitmap(pBitmap, null, pColor);
	}
}
