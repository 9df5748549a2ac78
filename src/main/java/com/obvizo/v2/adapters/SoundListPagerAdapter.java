package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.sound.SoundCloudListClassic;
import com.obvizo.v2.fragments.sound.SoundPodcastListClassic;

/**
 * The pages of a sound section: a list for each subsection, or one for the section itself when
 * it has none. A SoundCloud section (service "soundcloud") lists its tracks (SoundCloudListClassic),
 * any other its podcasts (SoundPodcastListClassic). SOUND_LIST_CLASSIC is the one list template.
 */
public class SoundListPagerAdapter extends ItemsListPagerAdapter {

	/**
	 * pFirstCell, pUnderNavbar: the bars over the pages, which each page takes from the pager when
	 * it is created; pTemplateType: the section's list template.
	 */
	public SoundListPagerAdapter(FragmentManager pManager, String pSectionId, View pFirstCell, View pUnderNavbar,
			SettingsConstants.TemplateType pTemplateType) {
		super(pManager, pSectionId);
	}

	/**
	 * Each call makes a new fragment for subsection(pPosition). The service name is read from the
	 * settings on every call, not once for the adapter.
	 */
	@Override
	public Fragment getItem(int pPosition) {
		// The constant goes first so that a section with no service name (null) gets the podcast
		// list instead of throwing.
		if ("soundcloud".equals(Settings.getGbsettingsSectionsServiceName(mSectionId)))
			return new SoundCloudListClassic(mSectionId, subsection(pPosition));
		return new SoundPodcastListClassic(mSectionId, subsection(pPosition));
	}
}
