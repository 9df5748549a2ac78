package com.obvizo.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur of a bitmap, or of a rectangle of it, in two passes (rows, then columns).
 */
public final class Blur {

	private Blur() {
	}

	public static Bitmap fastblur(Context pContext, Bitmap pSource, int pRadius) {
		return fastblur(pContext, pSource, pRadius, 0, 0, pSource.getWidth(), pSource.getHeight());
	}

	/**
	 * A copy of the given rectangle of the source, blurred; null when the radius is below 1.
	 */
	public static Bitmap fastblur(Context pContext, Bitmap pSource, int pRadius, int pX, int pY, int pWidth, int pHeight) {
		if (pRadius < 1)
			return null;
		// Mutable ARGB_8888 copy, so setPixels is allowed and the source is never changed.
		Bitmap bitmap = Bitmap.createBitmap(pSource, pX, pY, pWidth, pHeight).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[pWidth * pHeight];
		bitmap.getPixels(pixels, 0, pWidth, 0, 0, pWidth, pHeight);
		int[] rows = new int[pixels.length];
		for (int y = 0; y < pHeight; y++) {
			for (int x = 0; x < pWidth; x++) {
				// The horizontal pass writes to a separate array, so each average reads unblurred
				// pixels.
				rows[y * pWidth + x] = average(pixels, y * pWidth, 1, pWidth, x, pRadius);
			}
		}
		for (int x = 0; x < pWidth; x++) {
			for (int y = 0; y < pHeight; y++) {
				// The vertical pass reads the horizontal result, giving a 2D box blur. Cost grows
				// with width × height × radius.
				pixels[y * pWidth + x] = average(rows, x, pWidth, pHeight, y, pRadius);
			}
		}
		bitmap.setPixels(pixels, 0, pWidth, 0, 0, pWidth, pHeight);
		return bitmap;
	}

	/**
	 * Mean colour of the pixels within pRadius of position pAt on a line of pCount pixels.
	 */
	private static int average(int[] pPixels, int pStart, int pStep, int pCount, int pAt, int pRadius) {
		int a = 0, r = 0, g = 0, b = 0, n = 0;
		// The window is clipped at the ends, so edge pixels average fewer values: radius 2 at x =
		// 0 averages 3 pixels.
		for (int i = Math.max(0, pAt - pRadius); i <= Math.min(pCount - 1, pAt + pRadius); i++) {
			int c = pPixels[pStart + i * pStep];
			// Unsigned shift, so alpha stays 0 to 255 rather than turning negative.
			a += c >>> 24;
			r += (c >> 16) & 0xff;
			g += (c >> 8) & 0xff;
			b += c & 0xff;
			n++;
		}
		// Each channel is the integer mean, rounded down.
		return ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
	}
}
