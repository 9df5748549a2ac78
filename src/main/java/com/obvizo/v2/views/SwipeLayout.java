package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.obvizo.v2.activities.RootActivity;

/**
 * The body of a swipe root: the menu at the left and the content row on top of it, shifted right
 * by the menu width. The layout scrolls: closed, the content fills the screen; open (scrolled to
 * 0), the menu's first menu-width pixels show. A horizontal drag or fling opens or closes it.
 */
public class SwipeLayout extends RelativeLayout {

	private static final int ANIMATION_DURATION = 300;

	private final View mMenu;
	private final View mContent;
	private final int mMenuWidthPx;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	/** The scroll that shows the content over the whole screen. */
	private int mClosedScrollX;
	private boolean mOpen;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	/** Moves the layout one frame further, until the scroller ends. */
	private final Runnable mAnimationStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset turns false once the scroll ends, which stops posting frames.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				ViewCompat.postOnAnimation(SwipeLayout.this, this);
			}
		}
	};

	/**
	 * @param pActivity the root that shows the sections (the menu already calls it)
	 * @param pMenu the menu, laid out at the left
	 * @param pContent the content row, laid out from pMenuWidthPx
	 * @param pMenuWidthPx the width of the menu that shows when open
	 */
	public SwipeLayout(Context pContext, RootActivity pActivity, SwipeMenu pMenu, View pContent, int pMenuWidthPx) {
		super(pContext);
		mMenu = pMenu;
		mContent = pContent;
		mMenuWidthPx = pMenuWidthPx;
		mScroller = new Scroller(pContext);
		ViewConfiguration configuration = ViewConfiguration.get(pContext);
		mTouchSlop = configuration.getScaledTouchSlop();
		// A fling must beat four times the system minimum. Only a decided flick overrides the
		// nearest-side rule in settle.
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;

		addView(pMenu);
		// Copies the content's own width and height. The left margin then places it just right of
		// the menu.
		LayoutParams contentParams = pContent.getLayoutParams() != null
				? new LayoutParams(pContent.getLayoutParams())
				: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.leftMargin = pMenuWidthPx;
		addView(pContent, contentParams);
	}

	/**
	 * Slides the menu away so the content fills the screen.
	 */
	public void closeMenu() {
		mOpen = false;
		// Before the first layout the closed scroll is unknown. onLayout then scrolls to it, since
		// mOpen is now false.
		if (getWidth() > 0)
			smoothScrollTo(mClosedScrollX);
	}

	@Override
	protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
		super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
		// Uses the parent's width, or the screen width when there is no parent view or it is not
		// measured yet.
		int visibleWidth = getParent() instanceof View ? ((View) getParent()).getWidth() : 0;
		if (visibleWidth <= 0)
			visibleWidth = getResources().getDisplayMetrics().widthPixels;
		// Example: menu 240 px, visible width 1080 px, content right edge 240 + 1080 = 1320, so
		// the closed scroll is 240. It never goes below 0.
		mClosedScrollX = Math.max(0, mContent.getRight() - visibleWidth);
		// The layout never jumps during a drag or an animation. Otherwise it snaps to the open or
		// closed state, for example after a resize.
		if (!mDragging && mScroller.isFinished())
			scrollTo(mOpen ? 0 : mClosedScrollX, 0);
	}

	@Override
	protected boolean drawChild(Canvas pCanvas, View pChild, long pDrawingTime) {
		if (pChild != mMenu)
			return super.drawChild(pCanvas, pChild, pDrawingTime);
		// The content row may be see-through: show no menu under it.
		int count = pCanvas.save();
		pCanvas.clipRect(0, 0, mMenuWidthPx, getHeight());
		boolean result = super.drawChild(pCanvas, pChild, pDrawingTime);
		pCanvas.restoreToCount(count);
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent pEvent) {
		trackVelocity(pEvent);
		switch (pEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = pEvent.getX();
				mDownY = pEvent.getY();
				// A touch on the moving layout catches it.
				mDragging = !mScroller.isFinished();
				mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = pEvent.getX() - mDownX;
				// Takes the gesture only if it is past the slop, more horizontal than vertical,
				// and able to move the layout that way. No view under the down point may scroll
				// horizontally itself; otherwise that child keeps the touch.
				if (!mDragging && isHorizontalDrag(pEvent) && canSlide(dx)
						&& !canChildScroll(this, (int) dx, (int) mDownX, (int) mDownY)) {
					mDragging = true;
					// Restarts from here, so the layout does not jump by the slop distance.
					mLastX = pEvent.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging)
					settle();
				break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		trackVelocity(pEvent);
		switch (pEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = pEvent.getX();
				mDownY = pEvent.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && isHorizontalDrag(pEvent)) {
					mDragging = true;
					mLastX = pEvent.getX();
				}
				if (mDragging) {
					// A finger moving right lowers the scroll and uncovers the menu. The clamp
					// keeps it between open (0) and closed.
					int scrollX = getScrollX() + (int) (mLastX - pEvent.getX());
					scrollTo(Math.max(0, Math.min(mClosedScrollX, scrollX)), 0);
					mLastX = pEvent.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				settle();
				break;
		}
		// Always true, so it keeps getting the moves of a gesture that started on an area no child
		// took.
		return true;
	}

	private boolean isHorizontalDrag(MotionEvent pEvent) {
		float dx = Math.abs(pEvent.getX() - mDownX);
		return dx > mTouchSlop && dx > Math.abs(pEvent.getY() - mDownY);
	}

	/** Whether a drag of pDx (positive: to the right, opening) can move the layout. */
	private boolean canSlide(float pDx) {
		// Example: at scroll 0 (open), a right drag has nowhere to go.
		return pDx > 0 ? getScrollX() > 0 : getScrollX() < mClosedScrollX;
	}

	/** Whether a view under the point scrolls itself horizontally for a drag of pDx. */
	private boolean canChildScroll(View pView, int pDx, int pX, int pY) {
		if (pView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) pView;
			// Points are moved into the group's scrolled content, then into each child by its left
			// and top. Children are tested from the last drawn, the topmost, down.
			int x = pX + group.getScrollX();
			int y = pY + group.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()
						&& canChildScroll(child, pDx, x - child.getLeft(), y - child.getTop()))
					return true;
			}
		}
		// A drag to the right (pDx > 0) asks whether the view can scroll left (negative
		// direction). The layout itself is left out, or it would always block its own drag.
		return pView != this && pView.canScrollHorizontally(-pDx);
	}

	/** Ends a drag: opens or closes the menu by the fling, else by the nearest side. */
	private void settle() {
		if (mDragging) {
			// Pixels per second; a positive velocity means rightward, which opens.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// Example: closed scroll 240, slow release at scroll 100. Since 100 < 120, the menu
			// opens.
			mOpen = Math.abs(velocity) > mMinFlingVelocity ? velocity > 0 : getScrollX() < mClosedScrollX / 2;
			smoothScrollTo(mOpen ? 0 : mClosedScrollX);
		}
		mDragging = false;
		// The tracker is recycled at every gesture end; trackVelocity obtains a new one on the
		// next event. During a drag it is never null here, as trackVelocity ran earlier in the
		// same event.
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void trackVelocity(MotionEvent pEvent) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(pEvent);
	}

	private void smoothScrollTo(int pScrollX) {
		mScroller.abortAnimation();
		// Drops a pending frame so that two animation chains never run at once.
		removeCallbacks(mAnimationStep);
		// Animates from the current scroll over ANIMATION_DURATION ms; a distance of 0 is allowed.
		mScroller.startScroll(getScrollX(), 0, pScrollX - getScrollX(), 0, ANIMATION_DURATION);
		ViewCompat.postOnAnimation(this, mAnimationStep);
	}
}
