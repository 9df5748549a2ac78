/*
 * Gives its section's list its row layout by overriding createAdapter alone; loading and paging of
 * the articles are left to SearchMulticatListFragment.
 */
package com.obvizo.v2.fragments.articles;

import com.obvizo.v2.adapters.ArticlesListVisuelsAdapter;
import com.obvizo.v2.adapters.NewSearchListAdapter;
import com.obvizo.v2.fragments.SearchMulticatListFragment;

/**
 * An ARTICLE_LIST_VISUELS list: each article's large image over its title.
 */
public class ArticleListVisuels extends SearchMulticatListFragment {

	public ArticleListVisuels() {
	}

	public ArticleListVisuels(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	protected NewSearchListAdapter createAdapter() {
		// The adapter reads the section's settings through mSectionId, set by the superclass.
		return new ArticlesListVisuelsAdapter(this, mSectionId);
	}
}
