package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with rounded corners. The radius is a share of half the image's shorter side: 0 keeps
 * square corners, 1 rounds the image into a circle (or a pill).
 */
public class RoundedImageView extends ImageView {

	private float mRadius = 0f;
	private final Path mClip = new Path();

	public RoundedImageView(Context pContext) {
		super(pContext);
	}

	public RoundedImageView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public RoundedImageView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	public void setImageRadius(int pRadius) {
		// Being an int, the share can be 0 or 1 but nothing in between.
		mRadius = pRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		// The share times half the shorter side. Share 1 on a 200×100 view gives r = 1 × 100 / 2 =
		// 50 px, so the short sides become half circles.
		float r = mRadius * Math.min(getWidth(), getHeight()) / 2f;
		mClip.reset();
		mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		// The clip is saved and restored around the image's own drawing, so it does not outlast
		// this view's draw.
		pCanvas.save();
		pCanvas.clipPath(mClip);
		super.onDraw(pCanvas);
		pCanvas.restore();
	}
}
