package com.obvizo.v2.fragments.video;

import com.obvizo.v2.adapters.NewSearchListAdapter;
import com.obvizo.v2.adapters.VideosListVisuelsAdapter;
import com.obvizo.v2.fragments.SearchMulticatListFragment;

/**
 * A VIDEO_LIST_VISUELS list: each video's large image, with its play mark, over its title.
 */
public class VideoListVisuels extends SearchMulticatListFragment {

	/**
	 * Empty constructor kept next to the section one.
	 */
	public VideoListVisuels() {
	}

	public VideoListVisuels(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	protected NewSearchListAdapter createAdapter() {
		// Only the adapter differs from the parent list; it gets this fragment and the section id.
		return new VideosListVisuelsAdapter(this, mSectionId);
	}
}
