package com.obvizo.v2.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The app's ViewPager, inflatable from layouts. It tells an OnPagerListener of the taps, flings
 * and scrolls made on it, while it pages as any ViewPager.
 */
public class CustomViewPager extends ViewPager {

	/**
	 * Told of the gestures made on the pager.
	 */
	public interface OnPagerListener {
		/** A tap on the current page. */
		void onPagerClick();

		/** A fling, at pVelocityX pixels a second. */
		void onFling(float pVelocityX);

		/** A drag, pDistanceX pixels since the last one. */
		void onScroll(float pDistanceX);
	}

	private OnPagerListener mOnPagerListener;
	private final GestureDetector mGestureDetector;

	public CustomViewPager(Context pContext) {
		this(pContext, null);
	}

	public CustomViewPager(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		mGestureDetector = new GestureDetector(pContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent pEvent) {
				if (mOnPagerListener != null)
					mOnPagerListener.onPagerClick();
				// The detector's results are ignored by dispatchTouchEvent, so these return values
				// do not affect paging.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent pDown, MotionEvent pUp, float pVelocityX, float pVelocityY) {
				if (mOnPagerListener != null)
					mOnPagerListener.onFling(pVelocityX);
				// Negative for a fling to the left.
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent pDown, MotionEvent pMove, float pDistanceX, float pDistanceY) {
				if (mOnPagerListener != null)
					mOnPagerListener.onScroll(pDistanceX);
				return false;
			}
		});
	}

	public void setOnPagerListener(OnPagerListener pListener) {
		mOnPagerListener = pListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent) {
		// The detector sees every event, even those a page's child consumes, and paging still runs
		// through super.
		mGestureDetector.onTouchEvent(pEvent);
		return super.dispatchTouchEvent(pEvent);
	}
}
