package com.obvizo.v2.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps down-sampled to about the size they are shown at. A requested width or height
 * of 0 or less means no down-sampling.
 */
public final class ImageResizer {

	private ImageResizer() {
	}

	public static Bitmap decodeSampledBitmapFromFile(String pPath, int pReqWidth, int pReqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight, without decoding pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pPath, options);
		options.inSampleSize = calculateInSampleSize(options, pReqWidth, pReqHeight);
		// Must be turned off again, or the second decode also returns no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pPath, options);
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources pRes, int pResId, int pReqWidth, int pReqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(pRes, pResId, options);
		options.inSampleSize = calculateInSampleSize(options, pReqWidth, pReqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(pRes, pResId, options);
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options pOptions, int pReqWidth, int pReqHeight) {
		int sampleSize = 1;
		if (pReqWidth > 0 && pReqHeight > 0) {
			// For example, 4000x3000 asked at 1000x700: 2 gives 2000x1500 and 4 gives 1000x750,
			// but 8 would give 500x375, below the request, so the result is 4. When the size
			// couldn't be read, outWidth is -1 and the result stays 1.
			while (pOptions.outWidth / (sampleSize * 2) >= pReqWidth && pOptions.outHeight / (sampleSize * 2) >= pReqHeight) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}
}
