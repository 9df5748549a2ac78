/*
 * Starts the app under Robolectric and checks which root activity opens, what it lists and what a
 * tap on a target opens. Two static helpers support the tests. One reads the texts of the fragment
 * held in a root's content container. The other rewrites the root type in the stored settings and
 * clears the settings cache so the next launch uses the new type. Other tests cover launches that
 * carry notification or deep-link data, the launch counter kept in shared preferences, and a first
 * sync that fails because the backend has been stopped.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.RootType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * The app's start: splash, sync, the root that the settings name, and a section opened from it.
 */
public class StartTest extends AppTestBase {

	/** Texts of the section shown in a root's content. */
	private static List<String> shownSection(Activity pRoot) {
		FragmentActivity root = (FragmentActivity) pRoot;
		// Both casts assume the activity is a RootActivity. The fragment is found by the id of its
		// mContent view, so a root that is not a RootActivity passes the section activity it
		// opened instead.
		return texts(root.getSupportFragmentManager().findFragmentById(((RootActivity) root).mContent.getId()).getView());
	}

	/** Changes the root type in the stored settings, as a settings update from the server would. */
	private static void setRootType(RootType pType) {
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("root")).put("type", pType.name());
		((DataManager) DataManager.instance()).saveSettings(settings);
		// Clearing the cache after saving makes the next read of the settings return the edited
		// root type rather than a copy held from before.
		Settings.invalidateSettings();
	}

	@Test
	public void theAppStartsOnItsTabBarRootAtTheFirstSection() throws Exception {
		Activity root = launch(null);
		assertTrue(root instanceof TabBarRootActivity);
		List<String> texts = texts(root.getWindow().getDecorView());
		// The failure message is the list of texts actually found, so a failed run shows what the
		// window held.
		assertTrue(texts.toString(), texts.containsAll(List.of("News", "Videos", "SoundCloud", "Podcasts", "More")));
		assertTrue(shownSection(root).contains("News"));

		tap(root, "Videos");
		assertTrue(shownSection(root).contains("Videos"));
	}

	@Test
	public void everyRootTypeListsTheTargetsAndOpensTheOneTapped() throws Exception {
		// TABBAR and TABBAR_CLASSIC both map to TabBarRootActivity. The map holds ten pairs, the
		// most Map.of accepts, so another root type would need Map.ofEntries. A type left out of
		// the map gives null and fails the class check.
		Map<RootType, Class<?>> roots = Map.of(RootType.SWIPE, SwipeActivity.class, RootType.LITTLE_SWIPE, LittleSwipeActivity.class,
				RootType.TABBAR, TabBarRootActivity.class, RootType.TABBAR_CLASSIC, TabBarRootActivity.class,
				RootType.TYPO, TypoHomeActivity.class, RootType.LARGE_TYPO, LargeTypoHomeActivity.class, RootType.GRID, GridHomeActivity.class,
				RootType.SLATE, SlateHomeActivity.class, RootType.FROM_SCRATCH, FromScratchHomeActivity.class,
				RootType.MINI_GRID, MiniGridHomeActivity.class);
		// The sync must report success once before the loop; each pass then edits the settings and
		// launches a fresh root.
		assertTrue(sync());
		for (RootType type : RootType.values()) {
			setRootType(type);
			Activity root = launch(null);
			assertEquals(roots.get(type), root.getClass());
			assertTrue(type.name(), texts(root.getWindow().getDecorView()).contains("Videos"));

			tap(root, "Videos");
			// A RootActivity shows the section in its own content. Any other root starts a
			// separate activity whose intent carries the section id, "2" for Videos.
			if (root instanceof RootActivity) {
				assertTrue(type.name(), shownSection(root).contains("Videos"));
			} else {
				Activity section = next(root);
				assertEquals("2", section.getIntent().getStringExtra("sectionId"));
				assertTrue(shownSection(section).contains("Videos"));
			}
		}
	}

	@Test
	public void theOverflowListsTheTargetsPastTheFourthAndRunsAClickToLink() throws Exception {
		Activity root = launch(null);
		tap(root, "More");
		// More lists the targets past the fourth tab. Only the first six texts are compared, so
		// entries after them do not affect the check.
		assertEquals(List.of("Facebook", "Tweets", "Members", "Settings", "Submit", "About us"), shownSection(root).subList(0, 6));

		tap(root, "Members");
		assertTrue(shownSection(root).contains("Members"));
		root.onBackPressed();
		// Idling the main looper lets the back navigation finish before the next tap looks for
		// "About us".
		shadowOf(android.os.Looper.getMainLooper()).idle();

		tap(root, "About us");
		// "About us" is a click-to-link target: instead of showing a section, it starts
		// CustomBrowserActivity with the page address in the url extra.
		Intent browser = shadowOf(root).getNextStartedActivity();
		assertEquals(CustomBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://localhost:18089/files/about.html", browser.getStringExtra("url"));
	}

	@Test
	public void pushesAndLinksOpenTheirScreens() throws Exception {
		// A notification intent with a sectionId opens the root directly at that section: here
		// "4", which shows Podcasts.
		Activity root = launch(new Intent().putExtra("notif_id", "5").putExtra("sectionId", "4"));
		assertTrue(shownSection(root).contains("Podcasts"));

		// With a url extra and no sectionId, the launch yields a NotificationActivity. Its web
		// view, reached through the CustomBrowserActivity cast, must have loaded that url.
		Activity page = launch(new Intent().putExtra("notif_id", "6").putExtra("url", "http://localhost:18089/files/about.html"));
		assertTrue(page instanceof NotificationActivity);
		assertEquals("http://localhost:18089/files/about.html", shadowOf(((CustomBrowserActivity) page).mWebView).getLastLoadedUrl());

		Activity link = Robolectric.buildActivity(SplashscreenActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("currusco://article/1/12"))).setup().get();
		// The splash screen may start its next screen only after some delay, so the test polls
		// until a started intent is queued before taking it.
		waitFor(() -> shadowOf(link).peekNextStartedActivity() != null);
		Intent started = shadowOf(link).getNextStartedActivity();
		assertEquals(DeepLinkActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("currusco://article/1/12", started.getStringExtra("externalLinkIntentData"));
	}

	@Test
	public void theRatingCounterCountsLaunchesUpToItsRate() throws Exception {
		int[] counts = new int[4];
		for (int i = 0; i < counts.length; i++) {
			launch(null);
			counts[i] = GBApplication.getAppContext().getSharedPreferences(CommonConstants.APP_START_SHARED_PREFERENCES, Context.MODE_PRIVATE)
					.getInt("GB_START_COUNT", -1);
		}
		// The counter climbs to 2, is reset to 0 on the third launch, and then climbs again.
		assertEquals("[1, 2, 0, 1]", java.util.Arrays.toString(counts));
	}

	@Test
	public void aFailedFirstSyncSaysSoAndClosesTheSplash() throws Exception {
		// With no backend running, the splash screen's first sync cannot succeed.
		backend.stop();
		backend = null;
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		waitFor(splash::isFinishing);
		assertEquals("A problem occured on the first launch. Please retry.", ShadowToast.getTextOfLatestToast());
		// No activity is started, so after the failure the user sees only the toast while the
		// splash screen finishes.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
