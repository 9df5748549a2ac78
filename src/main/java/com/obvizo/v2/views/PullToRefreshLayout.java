package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

/**
 * Holds a section's list: pulled down from its top and released, the list asks for its first
 * page again ("pull to refresh"); pulled up from its bottom and released, for its next page
 * ("release to load more"). The indicators are views of this layout behind the list, never
 * header or footer rows of the list, so the list's adapter stays its own.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** The kind of list the layout holds. */
	public enum AbsListViewType {
		LISTVIEW
	}

	/**
	 * Follows the pull of a list with an image behind its top, to move the image with it.
	 */
	public interface HeaderListener {
		/** The refresh is over: the list goes back to its place. */
		void onFinishLoading();

		/** The list is pulled pCurrentY pixels down, pMoveDelta more than before. */
		void onPullMoveExpand(float pCurrentY, float pMoveDelta);

		/** Released at pCurrentY, too short to refresh: the list goes back to its place. */
		void onPullUpExpand(float pCurrentY);

		/** Released at pCurrentY: the list stays lowered while it refreshes. */
		void onPullUpExpandWithRefreshing(float pCurrentY);
	}

	/**
	 * Asked for the list's pages.
	 */
	public interface RefreshListener {
		/** Loads the first page again; the answer ends with hidePullToRefresh. */
		void onRefresh();

		/** Loads the next page; the answer ends with hideReleaseToLoadMore. */
		void onLoadMore();
	}

	/**
	 * Told when the list scrolls.
	 */
	public interface ListScrollListener {
		void onListScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount);
	}

	/**
	 * Gesture modes. NONE lets the list handle touches itself.
	 */
	private static final int NONE = 0;
	private static final int PULLING_DOWN = 1;
	private static final int PULLING_UP = 2;
	/** The list moves by half the finger's way. */
	private static final float RESISTANCE = 2f;

	private final int mPtrHeight;
	private final int mTouchSlop;
	private AbsListView mList;
	private TextView mPtrView;
	private TextView mRtlmView;
	private RefreshListener mRefreshListener;
	private HeaderListener mHeaderListener;
	private boolean mIsImageUnderNavBar = false;
	private boolean mPtrRefreshed = false;
	private boolean mRtlmRefreshed = false;
	/**
	 * Load more stays off until setNoMore(false).
	 */
	private boolean mNoMore = true;
	private int mMode = NONE;
	private float mDownY;
	/**
	 * The list's last pull translation: positive down, negative up, and reset to 0 on each
	 * release.
	 */
	private float mCurrentY;

	public PullToRefreshLayout(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		mPtrHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_height);
		mTouchSlop = ViewConfiguration.get(pContext).getScaledTouchSlop();
	}

	/**
	 * Creates the list (pType: a ListView, the one kind so far), whose top padding leaves room
	 * for the image behind it (pHeaderHeight) and whose bottom padding is the section's margin.
	 * The bars over the list (pUnderNavbar, pUnderNavbarRef, pCategoryTemplate, of section
	 * pSectionId) are those of a section with categories; the section frame lays the lists
	 * joined so far below their title bar, so they are not read yet.
	 */
	public AbsListView initUIwithHeader(Activity pActivity, RefreshListener pRefreshListener, AbsListViewType pType, int pHeaderHeight,
			int pMarginBottom, View pUnderNavbar, View pUnderNavbarRef, SettingsConstants.CategoryTemplate pCategoryTemplate, String pSectionId,
			final ListScrollListener pScrollListener) {
		mRefreshListener = pRefreshListener;
		// The indicators are added before the list, so the list draws over them. They show only
		// where the list's translation uncovers them.
		mPtrView = addIndicator(pActivity, ALIGN_PARENT_TOP, R.string.ptr_pull);
		mRtlmView = addIndicator(pActivity, ALIGN_PARENT_BOTTOM, R.string.rtlm_pull);

		mList = new ListView(pActivity);
		// The top padding places the first row below the header image. Without clipping, rows
		// still draw in the padding as they scroll.
		mList.setPadding(0, pHeaderHeight, 0, pMarginBottom);
		mList.setClipToPadding(false);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView pView, int pScrollState) {
			}

			@Override
			public void onScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
				// Rows only: the list tells its (empty) state at once, before initUIwithHeader returns it.
				if (pVisibleItemCount > 0)
					pScrollListener.onListScroll(pView, pFirstVisibleItem, pVisibleItemCount, pTotalItemCount);
			}
		});
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return mList;
	}

	/**
	 * Creates the list of a page of a section with bars over its pages (pPagerFragment, whose
	 * bars are pUnderNavbar tall): as initUIwithHeader, with pMarginTop above the list's first
	 * row, and the pull indicator below the bars rather than under them. The bars' other views
	 * (pUnderNavbarRef, the category bar of pCategoryTemplate) are not read.
	 */
	public AbsListView initUI(Activity pActivity, RefreshListener pRefreshListener, AbsListViewType pType, int pMarginTop, int pMarginBottom,
			View pUnderNavbar, View pUnderNavbarRef, SettingsConstants.CategoryTemplate pCategoryTemplate, String pSectionId,
			SimpleNavbarPagerFragment pPagerFragment, ListScrollListener pScrollListener) {
		AbsListView list = initUIwithHeader(pActivity, pRefreshListener, pType, pMarginTop, pMarginBottom, pUnderNavbar, pUnderNavbarRef,
				pCategoryTemplate, pSectionId, pScrollListener);
		((LayoutParams) mPtrView.getLayoutParams()).topMargin = pUnderNavbar.getLayoutParams().height;
		return list;
	}

	private TextView addIndicator(Context pContext, int pSide, int pText) {
		TextView indicator = new TextView(pContext);
		indicator.setGravity(Gravity.CENTER);
		indicator.setBackgroundResource(R.color.pull_to_refresh_background);
		indicator.setTextColor(getResources().getColor(R.color.pull_to_refresh_text));
		indicator.setText(pText);
		indicator.setVisibility(INVISIBLE);
		// Both indicators are mPtrHeight tall, the pull needed to act.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mPtrHeight);
		params.addRule(pSide);
		addView(indicator, params);
		return indicator;
	}

	/**
	 * Whether an image lies under the navbar with the list's top (the list reaches a navbar's
	 * height above this layout): while refreshing, the list and the indicator then stay that
	 * much lower, below the navbar.
	 */
	public void setIsImageUnderNavBar(boolean pIsImageUnderNavBar) {
		mIsImageUnderNavBar = pIsImageUnderNavBar;
	}

	public void setOnHeaderListener(HeaderListener pHeaderListener) {
		mHeaderListener = pHeaderListener;
	}

	/** True while a pull to refresh waits for its answer. */
	public boolean isPtrRefreshed() {
		return mPtrRefreshed;
	}

	/** True while a release to load more waits for its answer. */
	public boolean isRtlmRefreshed() {
		return mRtlmRefreshed;
	}

	/** Whether the list has no next page, which turns release to load more off. */
	public void setNoMore(boolean pNoMore) {
		mNoMore = pNoMore;
	}

	/** How far the list must be pulled to refresh or load more, in pixels. */
	public int getPullToRefreshHeight() {
		return mPtrHeight;
	}

	/**
	 * Ends a refresh: the list goes back to its place, sliding when pAnimated.
	 */
	public void hidePullToRefresh(boolean pAnimated) {
		// Cleared before the listener runs. With animation, the list slides back over 200 ms and
		// the indicator hides at once.
		mPtrRefreshed = false;
		if (pAnimated)
			mList.animate().translationY(0).setDuration(200);
		else
			mList.setTranslationY(0);
		mPtrView.setVisibility(INVISIBLE);
		if (mHeaderListener != null)
			mHeaderListener.onFinishLoading();
	}

	/**
	 * Ends a load of the next page: the list goes back to its place.
	 */
	public void hideReleaseToLoadMore() {
		// The list returns at once, without animation.
		mRtlmRefreshed = false;
		mList.setTranslationY(0);
		mRtlmView.setVisibility(INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent pEvent) {
		if (pEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = pEvent.getY();
			// A down is never intercepted, so taps and ordinary scrolls reach the list first.
			mMode = NONE;
		} else if (pEvent.getActionMasked() == MotionEvent.ACTION_MOVE && mMode == NONE && !mPtrRefreshed && !mRtlmRefreshed) {
			float moved = pEvent.getY() - mDownY;
			// Past the touch slop only, so small moves remain list scrolls. A pull down needs the
			// list at its top. A pull up needs more pages and the list at its bottom.
			if (moved > mTouchSlop && isListAtTop())
				mMode = PULLING_DOWN;
			else if (moved < -mTouchSlop && !mNoMore && isListAtBottom())
				mMode = PULLING_UP;
		}
		// Once a mode is set, the list gets a cancel and the rest of the gesture comes to
		// onTouchEvent.
		return mMode != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		if (mMode == NONE)
			return false;
		if (pEvent.getActionMasked() == MotionEvent.ACTION_MOVE)
			pull((pEvent.getY() - mDownY) / RESISTANCE);
		else if (pEvent.getActionMasked() == MotionEvent.ACTION_UP || pEvent.getActionMasked() == MotionEvent.ACTION_CANCEL)
			release();
		return true;
	}

	private boolean isListAtTop() {
		View first = mList.getChildAt(0);
		// An empty list counts as at its top. The first row rests at the top padding, not at 0.
		return mList.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= mList.getPaddingTop());
	}

	private boolean isListAtBottom() {
		View last = mList.getChildAt(mList.getChildCount() - 1);
		// An empty list is never at its bottom.
		return last != null && mList.getLastVisiblePosition() == mList.getCount() - 1
				&& last.getBottom() <= mList.getHeight() - mList.getPaddingBottom();
	}

	private void pull(float pDistance) {
		if (mMode == PULLING_DOWN) {
			// Dragging back above the start keeps the list at 0 rather than lifting it.
			float y = Math.max(0, pDistance);
			mList.setTranslationY(y);
			mPtrView.setText(y >= mPtrHeight ? R.string.ptr_release : R.string.ptr_pull);
			// The indicator slides down from above its place and settles at mPtrHeight. For
			// example, with height 60 and y 30, it sits at -30.
			mPtrView.setTranslationY(Math.min(y, mPtrHeight) - mPtrHeight);
			mPtrView.setVisibility(VISIBLE);
			if (mHeaderListener != null)
				mHeaderListener.onPullMoveExpand(y, y - mCurrentY);
			mCurrentY = y;
		} else {
			// Clamped to 0 or less, so a pull up never moves the list down.
			mCurrentY = Math.min(0, pDistance);
			mList.setTranslationY(mCurrentY);
			mRtlmView.setText(-mCurrentY >= mPtrHeight ? R.string.rtlm_release : R.string.rtlm_pull);
			mRtlmView.setVisibility(VISIBLE);
		}
	}

	private void release() {
		// Refreshes only when released at least mPtrHeight down.
		if (mMode == PULLING_DOWN && mCurrentY >= mPtrHeight) {
			mPtrRefreshed = true;
			int navbarOffset = mIsImageUnderNavBar ? getResources().getDimensionPixelSize(R.dimen.navbar_height) : 0;
			// The list stays this far down until hidePullToRefresh. With an image under the
			// navbar, it also stays a navbar's height lower.
			mList.setTranslationY(mPtrHeight + navbarOffset);
			mPtrView.setTranslationY(navbarOffset);
			mPtrView.setText(R.string.ptr_loading);
			if (mHeaderListener != null)
				mHeaderListener.onPullUpExpandWithRefreshing(mCurrentY);
			// mPtrRefreshed is set before this call, so a listener that calls hidePullToRefresh at
			// once still clears it.
			mRefreshListener.onRefresh();
		} else if (mMode == PULLING_DOWN) {
			mList.setTranslationY(0);
			mPtrView.setVisibility(INVISIBLE);
			if (mHeaderListener != null)
				mHeaderListener.onPullUpExpand(mCurrentY);
		} else if (-mCurrentY >= mPtrHeight) {
			mRtlmRefreshed = true;
			// The list stays lifted, showing the indicator, until hideReleaseToLoadMore.
			mList.setTranslationY(-mPtrHeight);
			mRtlmView.setText(R.string.rtlm_loading);
			mRefreshListener.onLoadMore();
		} else {
			hideReleaseToLoadMore();
		}
		// Resets for the next gesture, which starts its deltas from 0.
		mMode = NONE;
		mCurrentY = 0;
	}
}
