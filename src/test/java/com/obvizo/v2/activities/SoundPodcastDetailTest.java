/*
 * Tests the podcast detail screens of section 4. openEpisode saves the section's detail template,
 * opens the Podcasts tab's list and taps the first episode, so the template chooses the screen
 * class. The tests drive the player's play, forward and rewind buttons, the toolbar's favourite,
 * purchase and share buttons, and the download dialogs, checking the shadow player's state and
 * SoundManager's data source. It reuses ArticleDetailTest's press, button and dialog helpers, and
 * SoundTestBase's simulated time.
 */
package com.obvizo.v2.activities;

import static com.obvizo.v2.activities.ArticleDetailTest.button;
import static com.obvizo.v2.activities.ArticleDetailTest.dialog;
import static com.obvizo.v2.activities.ArticleDetailTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.currusco.R;
import com.obvizo.v2.SoundTestBase;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.lang.reflect.Field;

/**
 * A podcast's detail screen, opened from the Podcasts tab's list (section 4 of the stand-in's
 * settings) in the screen of the section's detail template.
 */
public class SoundPodcastDetailTest extends SoundTestBase {

	private static final String EPISODE_1 = "Episode 1: Getting started";

	/** Starts the app with the podcasts' detail template and opens the first episode. */
	private static DetailSwipeActivity openEpisode(String pTemplate) throws Exception {
		Activity root = launch(null);
		// Saved and invalidated before the tab is tapped, so the episode opens in the chosen
		// template.
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("sectiondetail").path("4")).put("template", pTemplate);
		((DataManager) DataManager.instance()).saveSettings(settings);
		Settings.invalidateSettings();
		tap(root, "Podcasts");
		list(root);
		tap(root, EPISODE_1);
		return (DetailSwipeActivity) next(root);
	}

	private static String shownTitle(DetailSwipeActivity pDetail) {
		// The first text of the current page is the episode title.
		return texts(pDetail.mFragList.get(pDetail.mPager.getCurrentItem()).get().getView()).get(0);
	}

	/** Answers the dialog shown last with its button. */
	private static void answer(int pButton) {
		// pButton is an AlertDialog button constant such as BUTTON_POSITIVE; the cast fails if the
		// latest dialog is not an AlertDialog.
		click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(pButton));
	}

	@Test
	public void eachTemplatesScreenShowsThePodcastAndPlaysIt() throws Exception {
		Object[][] templates = { { "SOUND_DETAIL_CLASSIC", SoundPodcastDetailActivity.class },
				{ "SOUND_DETAIL_TOOLBARUP", SoundPodcastDetailToolbarUpActivity.class },
				{ "SOUND_DETAIL_TOOLBAR_SWIPE", SoundPodcastDetailToolbarSwipeActivity.class },
				{ "SOUND_DETAIL_TOOLBAR_ANDROID", SoundPodcastDetailToolbarAndroidActivity.class } };
		// Each template relaunches the app, and each must play the first episode's file.
		for (Object[] template : templates) {
			DetailSwipeActivity detail = openEpisode((String) template[0]);
			assertEquals(template[1], detail.getClass());
			assertEquals(EPISODE_1, shownTitle(detail));
			View play = detail.findViewById(R.id.player_play_btn);
			click(play);
			idleFor(100);
			assertEquals(State.STARTED, state());
			assertEquals(SOUNDS + "podcast1.wav", SoundManager.instance().dataSource);
			assertTrue(play.isSelected());
			click(play);
			assertEquals(State.PAUSED, state());
		}
	}

	@Test
	public void nextAndPreviousTurnThePagesAndPlay() throws Exception {
		DetailSwipeActivity detail = openEpisode("SOUND_DETAIL_TOOLBARUP");
		View previous = detail.findViewById(R.id.player_rewind_btn);
		// Rewind is disabled on the first episode.
		assertFalse(previous.isEnabled());
		// Forward turns to the next page and starts its episode.
		click(detail.findViewById(R.id.player_forward_btn));
		idleFor(100);
		assertEquals("Episode 2: Guests and interviews", shownTitle(detail));
		assertEquals(SOUNDS + "podcast2.wav", SoundManager.instance().dataSource);
		assertEquals(State.STARTED, state());
		// Forward is disabled on episode 2, the last.
		assertFalse(detail.findViewById(R.id.player_forward_btn).isEnabled());

		// Rewind turns back a page but does not start playback, so play is not selected.
		click(previous);
		assertEquals(EPISODE_1, shownTitle(detail));
		assertFalse(detail.findViewById(R.id.player_play_btn).isSelected());
	}

	@Test
	public void aPlayerWhoseScreenIsGoneStopsFollowingTheSound() throws Exception {
		DetailSwipeActivity detail = openEpisode("SOUND_DETAIL_TOOLBARUP");
		click(detail.findViewById(R.id.player_play_btn));
		idleFor(100);
		SeekBar bar = (SeekBar) detail.findViewById(R.id.player_seekbar);
		// the screen closes: its window goes
		detail.getWindowManager().removeViewImmediate(detail.getWindow().getDecorView());
		int progress = bar.getProgress();
		// The sound keeps playing while the seek bar's progress stays frozen.
		idleFor(200);
		assertEquals(State.STARTED, state());
		assertEquals(progress, bar.getProgress());
		Field listener = SoundManager.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// SoundManager no longer holds a listener once the screen's window is gone.
		assertNull(listener.get(SoundManager.instance()));
	}

	@Test
	public void aFavouriteIsDownloadedThenPlaysFromItsFileUntilTheFileIsRemoved() throws Exception {
		DetailSwipeActivity detail = openEpisode("SOUND_DETAIL_TOOLBAR_ANDROID");
		// The overflow button opens the Android-style toolbar, which holds the favourite button.
		click(((ViewGroup) detail.findViewById(R.id.navbar_right_buttons)).getChildAt(0));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_android).getVisibility());
		// Marking a favourite asks whether to download the episode.
		press(detail, ItemType.FAVORITE);
		assertTrue(button(detail, ItemType.FAVORITE).isSelected());
		assertEquals("Do you want to download the file to listen to it offline?", dialog());
		answer(AlertDialog.BUTTON_POSITIVE);
		// The file's location in the download cache for the episode URL.
		File file = GBDownloadManager.instance().getDownloadsCache().getFile(SOUNDS + "podcast1.wav", false);
		// Waits until the download reaches its full expected length.
		waitFor(() -> file.length() == 4044);

		knowSource(file.getAbsolutePath());
		click(detail.findViewById(R.id.player_play_btn));
		idleFor(100);
		// A downloaded favourite plays from the local file rather than from its URL.
		assertEquals(file.getAbsolutePath(), SoundManager.instance().dataSource);
		assertEquals(State.STARTED, state());

		press(detail, ItemType.FAVORITE);
		// A second press on a downloaded favourite asks whether to remove both or only the file.
		assertEquals("Remove it from your favorites with its downloaded file, or delete the file only?", dialog());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(file.exists());
		// The positive answer deletes only the file, and the episode stays a favourite.
		assertTrue(button(detail, ItemType.FAVORITE).isSelected());
	}

	@Test
	public void thePurchaseButtonShowsForAPodcastWithAPurchaseLinkAndOpensIt() throws Exception {
		DetailSwipeActivity detail = openEpisode("SOUND_DETAIL_TOOLBARUP");
		assertEquals(View.VISIBLE, button(detail, ItemType.PURCHASE).getVisibility());
		press(detail, ItemType.PURCHASE);
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(CustomBrowserActivity.class.getName(), browser.getComponent().getClassName());
		// The purchase button opens the in-app browser with the episode's purchase link.
		assertEquals("http://localhost:18089/files/about.html", browser.getStringExtra("url"));

		click(detail.findViewById(R.id.player_forward_btn));
		// Episode 2 has no purchase link, so the button is gone on its page.
		assertEquals(View.GONE, button(detail, ItemType.PURCHASE).getVisibility());
	}

	@Test
	public void theClassicPlayersFavouriteAndShareButtons() throws Exception {
		DetailSwipeActivity detail = openEpisode("SOUND_DETAIL_CLASSIC");
		View favorite = detail.findViewById(R.id.player_favorite_btn);
		// The classic player has its own favourite and share buttons instead of the toolbar's.
		click(favorite);
		assertTrue(favorite.isSelected());
		assertTrue(DataManager.instance().isFavorite(((SoundPodcastDetailActivity) detail).mSounds.get(0)));
		assertEquals("Do you want to download the file to listen to it offline?", dialog());

		click(detail.findViewById(R.id.player_share_btn));
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// Shared text is the episode title, " : ", and the podcast's backend URL.
		assertEquals(EPISODE_1 + " : http://localhost:18089/podcasts/41",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aSectionWithDownloadsDisabledOffersNoDownload() throws Exception {
		// Syncs first so the settings exist to edit; openEpisode's later invalidateSettings also
		// makes this unsaved-for-reading change take effect.
		assertTrue(sync());
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("sections").path("4")).put("downloaddisabled", true);
		((DataManager) DataManager.instance()).saveSettings(settings);
		DetailSwipeActivity detail = openEpisode("SOUND_DETAIL_TOOLBAR_ANDROID");
		press(detail, ItemType.FAVORITE);
		assertTrue(button(detail, ItemType.FAVORITE).isSelected());
		// With downloads disabled the favourite is set without any download dialog.
		assertEquals(null, dialog());
	}

	@Test
	public void aPodcastThatEndsStopsThereAfterASoundCloudPlaylist() throws Exception {
		Activity root = launch(null);
		tap(root, "SoundCloud");
		list(root);
		tap(root, "Morning theme");
		// Opening a SoundCloud track first leaves its playlist in SoundManager.
		next(root);
		tap(root, "Podcasts");
		list(root);
		tap(root, EPISODE_1);
		DetailSwipeActivity detail = (DetailSwipeActivity) next(root);
		click(detail.findViewById(R.id.player_play_btn));
		idleFor(100);
		// After 100 ms to start and 600 ms to play through, the podcast completes and its source
		// stays, so playback does not carry on into the SoundCloud playlist.
		idleFor(600);
		assertEquals(State.PLAYBACK_COMPLETED, state());
		assertEquals(SOUNDS + "podcast1.wav", SoundManager.instance().dataSource);
	}
}
