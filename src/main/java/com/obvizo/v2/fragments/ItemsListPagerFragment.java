/*
 * Inflates the pager layout into the base's content view, backs the pager with an
 * ItemsListPagerAdapter for the section, then lets the base sync the pager with the category bar.
 */
package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.currusco.R;
import com.obvizo.v2.adapters.ItemsListPagerAdapter;

/**
 * An article or video section's screen: its lists (ItemsListPagerAdapter) paged under its bars.
 */
public class ItemsListPagerFragment extends SimpleNavbarPagerFragment {

	/**
	 * Used when the system recreates the fragment; the base's onCreate reads the section and
	 * subsection back from its arguments.
	 */
	public ItemsListPagerFragment() {
	}

	public ItemsListPagerFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		View v = super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		pInflater.inflate(R.layout.common_pager_fragment, getContentView(), true);
		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
		mPager.setAdapter(new ItemsListPagerAdapter(getChildFragmentManager(), mSectionId));
		// Needs mPager and its adapter set first; it opens the starting subsection, page 0 when
		// mSubsectionIndex is -1.
		initPagerBehaviour();
		return v;
	}
}
