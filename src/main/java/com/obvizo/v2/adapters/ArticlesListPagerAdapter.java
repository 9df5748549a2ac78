package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.articles.ArticleListSlideshow;
import com.obvizo.v2.fragments.articles.ArticleListVisuels;

/**
 * The pages of an article section: a list of the section's template for each subsection, or
 * one for the section itself when it has none.
 */
public class ArticlesListPagerAdapter extends FragmentStatePagerAdapter {

	private final String mSectionId;

	public ArticlesListPagerAdapter(FragmentManager pManager, String pSectionId) {
		super(pManager);
		mSectionId = pSectionId;
	}

	@Override
	public int getCount() {
		return Math.max(1, Settings.getGbsettingsSectionsSubsectionsCount(mSectionId));
	}

	@Override
	public Fragment getItem(int pPosition) {
		int subsection = Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 0 ? pPosition : -1;
		if (Settings.getGbsettingsSectionsTemplate(mSectionId) == SettingsConstants.TemplateType.ARTICLE_LIST_SLIDESHOW)
			return new ArticleListSlideshow(mSectionId, subsection);
		return new ArticleListVisuels(mSectionId, subsection);
	}
}
