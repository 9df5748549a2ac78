package com.obvizo.v2.fragments.articles;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.currusco.R;
import com.obvizo.v2.adapters.ArticlesListPagerAdapter;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

/**
 * An article section's screen: its lists (ArticlesListPagerAdapter) paged under its bars.
 */
public class ArticleListPagerFragment extends SimpleNavbarPagerFragment {

	public ArticleListPagerFragment() {
	}

	public ArticleListPagerFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		View v = super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		pInflater.inflate(R.layout.common_pager_fragment, getContentView(), true);
		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
		mPager.setAdapter(new ArticlesListPagerAdapter(getChildFragmentManager(), mSectionId));
		initPagerBehaviour();
		return v;
	}
}
