/*
 * Draws five bars across the whole of its container; between start and stop, a self-posting frame
 * gives them new random heights every 120 ms, and the mRunning flag keeps one chain of frames
 * going.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

/**
 * Equalizer bars that bounce while a sound plays (start) and lie still when it stops (stop); it
 * takes the whole of its container.
 */
public class EqualizatorLayout extends View {

	private static final int BARS = 5;
	private static final int FRAME_MS = 120;

	private final Paint mPaint = new Paint();
	private final float[] mLevels = new float[BARS];
	private final Random mRandom = new Random();
	private boolean mRunning = false;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			// Levels run from 0.2 to 1.0 of the height, so a bouncing bar never drops to the 0.1
			// rest level.
			for (int i = 0; i < BARS; i++)
				mLevels[i] = 0.2f + 0.8f * mRandom.nextFloat();
			invalidate();
			if (mRunning)
				postDelayed(this, FRAME_MS);
		}
	};

	public EqualizatorLayout(Context pContext) {
		super(pContext);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < BARS; i++)
			mLevels[i] = 0.1f;
	}

	public void setColorEqualizator(int pColor) {
		mPaint.setColor(pColor);
		invalidate();
	}

	public void start() {
		// Without this check, a second call would post a second chain and double the redraw rate.
		if (mRunning)
			return;
		mRunning = true;
		post(mFrame);
	}

	public void stop() {
		mRunning = false;
		removeCallbacks(mFrame);
		for (int i = 0; i < BARS; i++)
			mLevels[i] = 0.1f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		// With a width of 500, each slot is 100 px wide and bar 0 spans 25 to 75, leaving a
		// quarter slot on each side.
		float slot = getWidth() / (float) BARS;
		for (int i = 0; i < BARS; i++) {
			float top = getHeight() * (1 - mLevels[i]);
			pCanvas.drawRect(i * slot + slot / 4, top, (i + 1) * slot - slot / 4, getHeight(), mPaint);
		}
	}
}
