package com.obvizo.v2.slidesmenumanager;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind an activity's content, at its left or right: showing it slides the content
 * aside, a tap on the content (or a swipe back) slides it home again. With TOUCHMODE_MARGIN a
 * swipe from the content's edge on the menu's side opens it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private static final int DURATION_MS = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final View mShadow;
	private final int mTouchSlop;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth = 0;
	private int mBehindWidth = 0;
	private float mFadeDegree = 0f;
	private boolean mMenuShowing = false;
	/** Where the touch that may open the menu started, -1 when none does. */
	private float mDownX = -1;
	/** Whether the current touch opened the menu. */
	private boolean mOpening = false;

	public SlidingMenu(Context pContext) {
		super(pContext);
		mTouchSlop = ViewConfiguration.get(pContext).getScaledTouchSlop();
		mBehind = new FrameLayout(pContext);
		// Hidden until showMenu, so it costs nothing to draw while the content covers it.
		mBehind.setVisibility(View.INVISIBLE);
		// Added before mAbove, so FrameLayout draws it underneath the content.
		addView(mBehind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mAbove = new FrameLayout(pContext);
		// Without clipping off here and on this view, the shadow would not draw: it is translated
		// outside mAbove's bounds.
		mAbove.setClipChildren(false);
		setClipChildren(false);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mShadow = new View(pContext);
	}

	/** LEFT or RIGHT: the side of the menu. */
	public void setMode(int pMode) {
		mMode = pMode;
		// Gravity and width follow the new side at once.
		layoutBehind();
	}

	/** How the content opens the menu: TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE. */
	public void setTouchModeAbove(int pMode) {
		mTouchModeAbove = pMode;
	}

	public void setShadowWidthRes(int pDimen) {
		mShadowWidth = getResources().getDimensionPixelSize(pDimen);
		// Has no effect on the shadow until attachToActivity has added it.
		layoutShadow();
	}

	/** The shadow drawn on the content's edge, next to the menu. */
	public void setShadowDrawable(int pDrawable) {
		mShadow.setBackgroundResource(pDrawable);
	}

	public void setBehindWidthRes(int pDimen) {
		mBehindWidth = getResources().getDimensionPixelSize(pDimen);
		layoutBehind();
	}

	/** How much the menu fades while hidden, from 0 (not at all) to 1. */
	public void setFadeDegree(float pDegree) {
		mFadeDegree = pDegree;
	}

	/**
	 * Puts the menu under the activity: SLIDING_CONTENT slides the content view, SLIDING_WINDOW
	 * the whole window with its decor.
	 */
	public void attachToActivity(Activity pActivity, int pSlideStyle) {
		ViewGroup parent = (pSlideStyle == SLIDING_CONTENT) ? (ViewGroup) pActivity.findViewById(android.R.id.content)
				: (ViewGroup) pActivity.getWindow().getDecorView();
		View content = parent.getChildAt(0);
		// A view can have only one parent, so it must leave the old one before mAbove takes it.
		parent.removeView(content);
		mAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// After the content, so the shadow draws over the content's edge.
		mAbove.addView(mShadow);
		layoutShadow();
		// This view now stands where the content was, as the parent's child.
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View pMenu) {
		mBehind.removeAllViews();
		mBehind.addView(pMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Slides the content aside to show the menu. */
	public void showMenu() {
		mMenuShowing = true;
		// The menu starts at the hidden fade level, then animates to fully opaque.
		mBehind.setAlpha(1f - mFadeDegree);
		mBehind.setVisibility(View.VISIBLE);
		mBehind.animate().alpha(1f).setDuration(DURATION_MS);
		// The content moves away from the menu's side by the menu's width. With no width set it
		// moves 0.
		mAbove.animate().translationX(mMode == RIGHT ? -mBehindWidth : mBehindWidth).setDuration(DURATION_MS);
	}

	/** Slides the content home, over the menu. */
	public void showContent() {
		mMenuShowing = false;
		mBehind.animate().alpha(1f - mFadeDegree).setDuration(DURATION_MS);
		// The check runs at the end, because a showMenu during this animation must leave the menu
		// visible.
		mAbove.animate().translationX(0).setDuration(DURATION_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!mMenuShowing)
					mBehind.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void layoutBehind() {
		LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
		// A width of 0 means no width was set, so the menu wraps its content.
		params.width = mBehindWidth > 0 ? mBehindWidth : LayoutParams.WRAP_CONTENT;
		params.gravity = (mMode == RIGHT) ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
		mBehind.setLayoutParams(params);
	}

	private void layoutShadow() {
		// No parent before attachToActivity; that method calls this again once the shadow is
		// added.
		if (mShadow.getParent() == null)
			return;
		LayoutParams params = new LayoutParams(mShadowWidth, LayoutParams.MATCH_PARENT);
		params.gravity = (mMode == RIGHT) ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
		mShadow.setLayoutParams(params);
		// Just outside the content, on the menu's side: off screen until the content slides.
		mShadow.setTranslationX(mMode == RIGHT ? mShadowWidth : -mShadowWidth);
	}

	/**
	 * Takes the touches on the content that open the menu (a swipe from the edge, or anywhere
	 * with TOUCHMODE_FULLSCREEN) or close it (any touch while it shows).
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent pEvent) {
		// While the menu shows, touches on the visible content are taken to close it; touches on
		// the menu pass through.
		if (mMenuShowing)
			return isOnContent(pEvent.getX());
		if (mTouchModeAbove == TOUCHMODE_NONE)
			return false;
		switch (pEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The edge zone is two shadow widths plus the touch slop: with a 10 px shadow and
				// an 8 px slop, x < 28 on the left.
				boolean onEdge = (mMode == RIGHT) ? pEvent.getX() > getWidth() - 2 * mShadowWidth - mTouchSlop : pEvent.getX() < 2 * mShadowWidth + mTouchSlop;
				mDownX = (mTouchModeAbove == TOUCHMODE_FULLSCREEN || onEdge) ? pEvent.getX() : -1;
				// Down is never taken, so children still get taps. Only a move past the slop is
				// taken.
				return false;
			case MotionEvent.ACTION_MOVE:
				// Taken only after a down in the allowed zone, and only if the finger moved toward
				// the menu by more than the slop.
				return mDownX >= 0 && openingSwipe(pEvent.getX() - mDownX);
			default:
				mDownX = -1;
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		switch (pEvent.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!mMenuShowing) {
					// Marks this gesture as the one that opened the menu, so its own UP does not
					// close it again.
					mOpening = true;
					showMenu();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A tap or swipe on the content while the menu shows closes it.
				if (mMenuShowing && !mOpening)
					showContent();
				mOpening = false;
				mDownX = -1;
				break;
		}
		// Always consumes, so the rest of the gesture keeps coming here.
		return true;
	}

	private boolean openingSwipe(float pDeltaX) {
		return (mMode == RIGHT) ? pDeltaX < -mTouchSlop : pDeltaX > mTouchSlop;
	}

	/** Whether x is on the part of the content still on screen while the menu shows. */
	private boolean isOnContent(float pX) {
		// Positions over the menu, i.e. within mBehindWidth of its side, are not on the content.
		return (mMode == RIGHT) ? pX < getWidth() - mBehindWidth : pX > mBehindWidth;
	}
}
