package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.articles.ArticleListSlideshow;
import com.obvizo.v2.fragments.articles.ArticleListVisuels;
import com.obvizo.v2.fragments.video.VideoListVisuels;

/**
 * The pages of an article or video section: a list of the section's template for each
 * subsection, or one for the section itself when it has none.
 */
public class ItemsListPagerAdapter extends FragmentStatePagerAdapter {

	protected final String mSectionId;

	public ItemsListPagerAdapter(FragmentManager pManager, String pSectionId) {
		super(pManager);
		mSectionId = pSectionId;
	}

	@Override
	public int getCount() {
		// A section with no subsections (count 0) still gets one page, for the section itself.
		return Math.max(1, Settings.getGbsettingsSectionsSubsectionsCount(mSectionId));
	}

	@Override
	public Fragment getItem(int pPosition) {
		int subsection = subsection(pPosition);
		// Video slideshows use ArticleListSlideshow too. Every template not named here gets
		// ArticleListVisuels.
		switch (Settings.getGbsettingsSectionsTemplate(mSectionId)) {
			case ARTICLE_LIST_SLIDESHOW:
			case VIDEO_LIST_SLIDESHOW:
				return new ArticleListSlideshow(mSectionId, subsection);
			case VIDEO_LIST_VISUELS:
				return new VideoListVisuels(mSectionId, subsection);
			default:
				return new ArticleListVisuels(mSectionId, subsection);
		}
	}

	/** The subsection index of the page; -1 when the section has no subsections. */
	protected int subsection(int pPosition) {
		// Pages map one-to-one onto subsections. -1 tells the list to show the whole section.
		return Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 0 ? pPosition : -1;
	}
}
