/*
 * Tests the SoundCloud track player screens on top of SoundTestBase, which supplies the shadow
 * media player, its state, simulated time and the sound file location. openTrack opens a track
 * from the SoundCloud tab's list in the swipe detail screen, and a link to a track opens the
 * classic detail screen. Time advances only through idleFor, so each step's wait decides whether a
 * track is preparing, playing or finished. SoundManager's single instance holds the current data
 * source that several tests check.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obvizo.currusco.R;
import com.obvizo.v2.SoundTestBase;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.SettingsConstants.PlayerColor;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.SoundCloudPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

/**
 * A SoundCloud track's player screen, opened from the SoundCloud tab's list (or, for a link to a
 * track, the one the factory names).
 */
public class SoundCloudDetailTest extends SoundTestBase {

	private static SoundCloudNewDetailActivity openTrack(String pTitle) throws Exception {
		Activity root = launch(null);
		tap(root, "SoundCloud");
		list(root);
		tap(root, pTitle);
		return (SoundCloudNewDetailActivity) next(root);
	}

	private static View page(DetailSwipeActivity pDetail) {
		// The current page's view; null until its fragment exists.
		return pDetail.mFragList.get(pDetail.mPager.getCurrentItem()).get().getView();
	}

	@Test
	public void playPauseAndTheSeekBarDriveThePlayer() throws Exception {
		SoundCloudNewDetailActivity detail = openTrack("Morning theme");
		List<String> texts = texts(page(detail));
		// The page's first seven texts in view order, separators included.
		assertEquals(List.of("Morning theme", "1520", "·", "48", "·", "00:00", "·"), texts.subList(0, 7));
		// The eighth text is a relative date, so only its ending is checked.
		assertTrue(texts.get(7), texts.get(7).endsWith("days ago"));

		View play = detail.findViewById(R.id.player_play_btn);
		click(play);
		// Play starts preparing, and the loading indicator shows until preparation ends.
		assertEquals(State.PREPARING, state());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.player_loading_indicator).getVisibility());
		// Advancing simulated time completes preparation and starts playback.
		idleFor(100);
		assertEquals(State.STARTED, state());
		assertEquals(DataSource.toDataSource(SOUNDS + "track1.wav"), shadowOf(player).getDataSource());
		assertTrue(play.isSelected());
		idleFor(200);
		assertEquals(List.of("00:00", "00:00"), texts(detail.findViewById(R.id.souncloud_player)));

		click(play);
		assertEquals(State.PAUSED, state());
		assertFalse(play.isSelected());
		// A touch at 80% of the seek bar seeks to 400 ms, 80% of a 500 ms track, and sets progress
		// 80 of 100.
		touchAt(detail.findViewById(R.id.player_seekbar), 0.8f);
		assertEquals(400, player.getCurrentPosition());
		assertEquals(80, ((SeekBar) detail.findViewById(R.id.player_seekbar)).getProgress());
	}

	@Test
	public void whenATrackEndsTheNextOnePlaysOnItsPageUntilTheLastEnds() throws Exception {
		SoundCloudNewDetailActivity detail = openTrack("Morning theme");
		click(detail.findViewById(R.id.player_play_btn));
		// 100 ms to start the first track.
		idleFor(100);
		// 500 ms to play it to its end.
		idleFor(500);
		// 100 ms for the next track to start.
		idleFor(100);
		assertEquals(SOUNDS + "track2.wav", SoundManager.instance().dataSource);
		assertEquals(State.STARTED, state());
		// The pager follows the playing track to page 1.
		assertEquals(1, detail.mPager.getCurrentItem());
		assertEquals("Evening theme", texts(page(detail)).get(0));
		assertTrue(detail.findViewById(R.id.player_play_btn).isSelected());

		// The second track plays to its end with no track after it, so playback completes and the
		// source stays on it.
		idleFor(600);
		assertEquals(State.PLAYBACK_COMPLETED, state());
		assertEquals(SOUNDS + "track2.wav", SoundManager.instance().dataSource);
	}

	@Test
	public void aTrackThatCannotLoadGivesThePlayButtonBack() throws Exception {
		// Registered before the screen opens, so setting the second track as the source throws the
		// IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(SOUNDS + "track2.wav"), new IOException("unreachable"));
		SoundCloudNewDetailActivity detail = openTrack("Evening theme");
		View play = detail.findViewById(R.id.player_play_btn);
		click(play);
		// After the failure the button stays enabled and the loading indicator hides again.
		assertTrue(play.isEnabled());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.player_loading_indicator).getVisibility());
		assertFalse(SoundManager.instance().isPlaying());
	}

	@Test
	public void aPlayerTappedBeforeItShowsASoundPlaysNothing() {
		// A player built outside any screen, with no sound ever set.
		SoundCloudPlayer bar = new SoundCloudPlayer(RuntimeEnvironment.getApplication());
		bar.initUI(bar.getContext(), PlayerColor.LIGHT);
		click(bar.findViewById(R.id.player_play_btn));
		// The press sets no data source.
		assertNull(SoundManager.instance().dataSource);
	}

	@Test
	public void aLinkToATrackOpensTheClassicPlayerThatPlaysAndShares() throws Exception {
		Activity root = launch(null);
		// Section 3's item 31 opens the classic SoundCloudDetailActivity, not the swipe screen.
		GBLinksManager.instance().launchInternalLinkChecking(root, null, "currusco://open?section=3&item=31", null, false);
		SoundCloudDetailActivity detail = (SoundCloudDetailActivity) next(root);
		assertEquals(List.of("Morning theme", "00:00"), texts(page(detail)));
		View play = detail.findViewById(R.id.player_play_btn);
		click(play);
		idleFor(100);
		assertEquals(State.STARTED, state());
		click(play);
		assertEquals(State.PAUSED, state());

		// The share button is the first of the navbar's right-hand buttons.
		click(((ViewGroup) detail.findViewById(R.id.navbar_right_buttons)).getChildAt(0));
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is the track title, " : ", and the track's backend URL.
		assertEquals("Morning theme : http://localhost:18089/sounds/31",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}
}
