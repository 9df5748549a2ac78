package com.obvizo.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.activities.FromScratchHomeActivity;
import com.obvizo.v2.activities.GridHomeActivity;
import com.obvizo.v2.activities.LargeTypoHomeActivity;
import com.obvizo.v2.activities.LittleSwipeActivity;
import com.obvizo.v2.activities.MiniGridHomeActivity;
import com.obvizo.v2.activities.SlateHomeActivity;
import com.obvizo.v2.activities.SoundCloudDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.activities.TabBarRootActivity;
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.activities.TypoHomeActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.ItemsListPagerFragment;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.facebook.FacebookListCover;
import com.obvizo.v2.fragments.settings.SettingsListClassic;
import com.obvizo.v2.fragments.sound.SoundListPagerFragment;
import com.obvizo.v2.fragments.submit.SubmitListClassic;
import com.obvizo.v2.fragments.users.UsersListPagerFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSoundCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the screens of the app from its settings: the root activity, each section's screen
 * (by module and list template) and the detail screen of an item.
 */
public class NavigationAndDetailsFactory {

	/**
	 * Built lazily by instance(); there is only ever one factory, so the section templates are
	 * shared by all callers.
	 */
	private static NavigationAndDetailsFactory instance = null;

	/** The list template of each section, read at the start. */
	private final Map<String, SettingsConstants.TemplateType> mSectionTemplates = new HashMap<String, SettingsConstants.TemplateType>();

	/**
	 * Synchronized, so two threads asking at the same time cannot each build a separate factory.
	 */
	public static synchronized NavigationAndDetailsFactory instance() {
		if (instance == null)
			instance = new NavigationAndDetailsFactory();
		return instance;
	}

	/**
	 * Reads the list template of every section of the settings; called once the settings are
	 * up to date.
	 */
	public void createNavigationPathForEachSection() {
		// Cleared first, so a section that has left the settings does not keep its old template.
		mSectionTemplates.clear();
		for (String sectionId : Settings.getSectionIds())
			mSectionTemplates.put(sectionId, Settings.getGbsettingsSectionsTemplate(sectionId));
	}

	/**
	 * The screen of a section, by its list template, at a subsection (-1 for the section itself);
	 * a section without a screen of its own shows its title bar alone.
	 */
	public Fragment createSectionFragment(String pSectionId, int pSubsectionIndex) {
		// A section that was not read by createNavigationPathForEachSection, because it ran
		// earlier or the section was added since, falls back to reading its template from the
		// settings.
		SettingsConstants.TemplateType template = mSectionTemplates.get(pSectionId);
		switch (template != null ? template : Settings.getGbsettingsSectionsTemplate(pSectionId)) {
			case FACEBOOK_LIST_COVER:
				return new FacebookListCover(pSectionId, pSubsectionIndex);
			case SETTINGS_LIST_CLASSIC:
				// SettingsListClassic is built without arguments, so it gets its section through
				// the Bundle set by withSection.
				return withSection(new SettingsListClassic(), pSectionId, pSubsectionIndex);
			case ARTICLE_LIST_VISUELS:
			case ARTICLE_LIST_SLIDESHOW:
			case VIDEO_LIST_VISUELS:
			case VIDEO_LIST_SLIDESHOW:
				// The four article and video list templates all open the same pager screen.
				return new ItemsListPagerFragment(pSectionId, pSubsectionIndex);
			case SUBMIT_LIST_CLASSIC:
				return new SubmitListClassic(pSectionId);
			case USER_LIST_GRID:
				return new UsersListPagerFragment(pSectionId, pSubsectionIndex, SettingsConstants.TemplateType.USER_LIST_GRID);
			case SOUND_LIST_CLASSIC:
				return new SoundListPagerFragment(pSectionId, pSubsectionIndex, SettingsConstants.TemplateType.SOUND_LIST_CLASSIC);
			default:
				// Any template without a case above, including one added to the enum later, gets
				// the title bar alone.
				return new SimpleNavbarFragment(pSectionId, pSubsectionIndex);
		}
	}

	/**
	 * Gives a section screen that has no constructor of its own its section, in the arguments that
	 * SimpleNavbarFragment reads.
	 */
	private static Fragment withSection(Fragment pFragment, String pSectionId, int pSubsectionIndex) {
		Bundle arguments = new Bundle();
		// These two keys are what the section screen reads, so they must change together with the
		// reading side.
		arguments.putString("sectionId", pSectionId);
		arguments.putInt("subsectionIndex", pSubsectionIndex);
		pFragment.setArguments(arguments);
		return pFragment;
	}

	/**
	 * The intent of the root activity that the settings name, opening a section when one is
	 * given.
	 */
	public static Intent getNavigationIntent(Activity pActivity, String pSectionId) {
		Class<?> root;
		switch (Settings.getGbsettingsRootType()) {
			case SWIPE:
				root = SwipeActivity.class;
				break;
			case LITTLE_SWIPE:
				root = LittleSwipeActivity.class;
				break;
			case SLATE:
				root = SlateHomeActivity.class;
				break;
			case TYPO:
				root = TypoHomeActivity.class;
				break;
			case LARGE_TYPO:
				root = LargeTypoHomeActivity.class;
				break;
			case GRID:
				root = GridHomeActivity.class;
				break;
			case FROM_SCRATCH:
				root = FromScratchHomeActivity.class;
				break;
			case MINI_GRID:
				root = MiniGridHomeActivity.class;
				break;
			default:
				// Any root type without a case above opens the tab bar.
				root = TabBarRootActivity.class;
				break;
		}
		Intent intent = new Intent(pActivity, root);
		// A null section opens the root at its own first screen. DeepLinkActivity and
		// DetailSwipeActivity call it this way.
		if (pSectionId != null)
			intent.putExtra("sectionId", pSectionId);
		return intent;
	}

	/**
	 * The intent of the detail screen of a section's items, showing the item at the given
	 * position; null when the section has no detail screen.
	 */
	public static Intent createDetailActivityIntentToDisplayItem(Activity pActivity, String pSectionId, ArrayList<GBItem> pItems, int pPosition) {
		Intent intent;
		switch (Settings.getGbsettingsSectionsType(pSectionId)) {
			case TWITTER:
				intent = new Intent(pActivity, TweetDetailActivity.class).putParcelableArrayListExtra("items", pItems);
				break;
			case ARTICLE:
				// Articles go under "items_parcel" and the other types under "items". Each key
				// must match what its detail screen reads.
				intent = new Intent(pActivity, articleDetailActivity(pSectionId)).putParcelableArrayListExtra("items_parcel", pItems);
				break;
			case VIDEO:
				intent = new Intent(pActivity, videoDetailActivity(pSectionId)).putParcelableArrayListExtra("items", pItems);
				break;
			case SOUND:
				// pPosition must be within the list (0 to size - 1), because the item there picks
				// the sound screen.
				intent = new Intent(pActivity, soundDetailActivity(pSectionId, pItems.get(pPosition))).putParcelableArrayListExtra("items", pItems);
				break;
			default:
				// Other section types have no detail screen. Callers must handle the null.
				return null;
		}
		// The section id goes under "sectionIndex" because that is the key DetailSwipeActivity
		// reads it from. "selectedItem" is the page it opens at.
		return intent.putExtra("sectionIndex", pSectionId).putExtra("selectedItem", pPosition);
	}

	/**
	 * The screen of a sound: the SoundCloud player for a SoundCloud track, else the podcast screen
	 * of the section's detail template (the classic one by default).
	 */
	private static Class<?> soundDetailActivity(String pSectionId, GBItem pItem) {
		// This check comes before the template, so a SoundCloud track always gets its player
		// whatever the section's detail template is.
		if (pItem instanceof GBSoundCloud)
			return SoundCloudDetailActivity.class;
		switch (Settings.getGbsettingsSectionDetailTemplate(pSectionId)) {
			case SOUND_DETAIL_TOOLBARUP:
				return SoundPodcastDetailToolbarUpActivity.class;
			case SOUND_DETAIL_TOOLBAR_SWIPE:
				return SoundPodcastDetailToolbarSwipeActivity.class;
			case SOUND_DETAIL_TOOLBAR_ANDROID:
				return SoundPodcastDetailToolbarAndroidActivity.class;
			default:
				return SoundPodcastDetailActivity.class;
		}
	}

	/** The article screen of the section's detail template; the classic one by default. */
	private static Class<?> articleDetailActivity(String pSectionId) {
		switch (Settings.getGbsettingsSectionDetailTemplate(pSectionId)) {
			case ARTICLE_DETAIL_TOOLBARUP:
				return ArticleDetailToolbarUpActivity.class;
			case ARTICLE_DETAIL_TOOLBAR_SWIPE:
				return ArticleDetailToolbarSwipeActivity.class;
			case ARTICLE_DETAIL_TOOLBAR_ANDROID:
				return ArticleDetailToolbarAndroidActivity.class;
			default:
				return ArticleDetailClassicActivity.class;
		}
	}

	/** The video screen of the section's detail template; the classic one by default. */
	private static Class<?> videoDetailActivity(String pSectionId) {
		switch (Settings.getGbsettingsSectionDetailTemplate(pSectionId)) {
			case VIDEO_DETAIL_TOOLBARUP:
				return VideoDetailToolbarUpActivity.class;
			case VIDEO_DETAIL_TOOLBAR_SWIPE:
				return VideoDetailToolbarSwipeActivity.class;
			case VIDEO_DETAIL_TOOLBAR_ANDROID:
				return VideoDetailToolbarAndroidActivity.class;
			default:
				return VideoDetailClassicActivity.class;
		}
	}
}
