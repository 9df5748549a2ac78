package com.obvizo.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.views.CommonNavbar;

import java.lang.ref.WeakReference;

/**
 * Base of the detail screens (articles, videos, sounds): the items of a section, one fragment a
 * page, swiped in a pager.
 * <p>
 * onCreate sets a content view holding mRootContainer, into which the subclass inflates its
 * layout, and creates mPagerAdapter, which the subclass puts on its mPager once it knows its
 * items. The adapter asks newFragment and nbFragments for the pages and keeps the live ones in
 * mFragList by position. The intent's "sectionIndex" extra is mSectionId; with
 * "isExternalDeepLink" (a link from outside the app opened the screen) leaving the screen opens
 * the app's root, as nothing of the app is under it.
 */
public abstract class DetailSwipeActivity extends FragmentActivity {

	protected String mSectionId;
	protected ViewPager mPager;
	protected PagerAdapter mPagerAdapter;
	protected SparseArray<WeakReference<Fragment>> mFragList;
	protected ViewGroup mRootContainer;
	protected CommonNavbar mNavbar;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Despite its name, "sectionIndex" holds the section id, as NavigationAndDetailsFactory
		// puts it.
		mSectionId = getIntent().getStringExtra("sectionIndex");
		mRootContainer = new FrameLayout(this);
		setContentView(mRootContainer);
		mFragList = new SparseArray<WeakReference<Fragment>>();
		mPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int pPosition) {
				return newFragment(pPosition);
			}

			@Override
			public int getCount() {
				return nbFragments();
			}

			@Override
			public Object instantiateItem(ViewGroup pContainer, int pPosition) {
				Fragment fragment = (Fragment) super.instantiateItem(pContainer, pPosition);
				// Weak references, so this list never keeps a destroyed page alive. A rebuilt
				// position replaces its entry.
				mFragList.put(pPosition, new WeakReference<Fragment>(fragment));
				return fragment;
			}

			@Override
			public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
				// Removed before super destroys it, so a lookup by position never returns a page
				// that is going away.
				mFragList.remove(pPosition);
				super.destroyItem(pContainer, pPosition, pObject);
			}
		};
	}

	/** The page of the item at a position (0 to nbFragments() - 1). */
	protected abstract Fragment newFragment(int pPosition);

	/** The number of pages. */
	protected abstract int nbFragments();

	/**
	 * Leaves the screen (Back or the navbar's back button); opens the app's root first when a
	 * link from outside the app opened this screen.
	 */
	@Override
	public void finish() {
		// CLEAR_TOP with SINGLE_TOP brings an existing root forward and removes what is above it,
		// rather than stacking a new copy.
		if (getIntent().getBooleanExtra("isExternalDeepLink", false))
			startActivity(NavigationAndDetailsFactory.getNavigationIntent(this, null)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		super.finish();
	}
}
