package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view as high as its image's aspect ratio asks for the width it takes: the width it
 * is given, or, when it may not stretch, the image's own width (at least the minimum width).
 * Set to 16:9, it is 9/16 of the width it is given high, whatever its image.
 */
public class AspectRatioImageView extends ImageView {

	private boolean mAllowStretch = true;
	private int mMinWidth = 0;
	private boolean mIs169 = false;

	public AspectRatioImageView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setAllowStretch(boolean pAllowStretch) {
		mAllowStretch = pAllowStretch;
		requestLayout();
	}

	/**
	 * The least width, in pixels, of an image that may not stretch.
	 */
	public void setMinWidth(int pMinWidth) {
		mMinWidth = pMinWidth;
		requestLayout();
	}

	/**
	 * Whether the view keeps the 16:9 ratio rather than its image's.
	 */
	public void setIs169(boolean pIs169) {
		mIs169 = pIs169;
		requestLayout();
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		if (mIs169) {
			int width = MeasureSpec.getSize(pWidthMeasureSpec);
			// Integer division rounds down. For example, 320 wide gives 180 high.
			setMeasuredDimension(width, width * 9 / 16);
			return;
		}
		Drawable image = getDrawable();
		// Without a drawable or an intrinsic size, ImageView measures as usual, and no ratio
		// divides by zero.
		if (image == null || image.getIntrinsicWidth() <= 0 || image.getIntrinsicHeight() <= 0) {
			super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(pWidthMeasureSpec);
		if (!mAllowStretch)
			width = Math.min(width, Math.max(mMinWidth, image.getIntrinsicWidth()));
		// For example, 150 wide with a 100x50 image gives 75 high.
		setMeasuredDimension(width, width * image.getIntrinsicHeight() / image.getIntrinsicWidth());
	}
}
