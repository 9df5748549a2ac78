package com.obvizo.v2.fragments.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.v2.SoundTestBase;
import com.obvizo.v2.activities.SoundCloudNewDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.cells.SoundCloudListClassicCell1;

import org.junit.Test;

import java.util.List;

/**
 * The SoundCloud section (section 3 of the stand-in's settings, a tab): its subsections "Tracks"
 * and "Live" are two pages under a category band.
 */
public class SoundCloudListTest extends SoundTestBase {

	private static final String TRACKS = "GET /apiv3/getItems/soundcloud_1";

	private static Activity openSoundCloud() throws Exception {
		Activity root = launch(null);
		tap(root, "SoundCloud");
		return root;
	}

	private static long requests(String pRequest) {
		return backend.requests().stream().filter(pRequest::equals).count();
	}

	@Test
	public void eachSubsectionListsItsTracksAndTheNextPageComesAtTheEnd() throws Exception {
		Activity root = openSoundCloud();
		ListView list = list(root);
		assertTrue(list.getChildAt(1) instanceof SoundCloudListClassicCell1);
		assertEquals(List.of("Morning theme", "00:00"), texts(list.getChildAt(2)));
		assertEquals(List.of("Evening theme", "00:00"), texts(list.getChildAt(3)));
		assertEquals(4, list.getCount());

		long page2 = requests(TRACKS + "?page=2");
		drag(root, 700, 400);
		waitFor(() -> list.getCount() == 5);
		assertEquals(page2 + 1, requests(TRACKS + "?page=2"));
		assertEquals("Night theme", ((GBItem) list.getItemAtPosition(4)).getTitle());

		tap(root, "Live");
		waitFor(() -> texts(list(root)).contains("Street sounds"));
		assertTrue(texts(list(root)).contains("Rain on the roof"));
	}

	@Test
	public void aTapOnATrackOpensItsPlayerScreenOverTheList() throws Exception {
		Activity root = openSoundCloud();
		list(root);
		tap(root, "Evening theme");
		Intent detail = shadowOf(root).getNextStartedActivity();
		assertEquals(SoundCloudNewDetailActivity.class.getName(), detail.getComponent().getClassName());
		List<GBItem> items = detail.getParcelableArrayListExtra("items");
		assertEquals(2, items.size());
		assertEquals("Evening theme", items.get(detail.getIntExtra("selectedItem", -1)).getTitle());
		assertEquals("3", detail.getStringExtra("sectionIndex"));
	}

	@Test
	public void aSubsectionAnswering410ShowsGoneFishingUntilItAnswersAgain() throws Exception {
		assertTrue(sync());
		setTracksUrl("deactivated", "deactivated");
		Activity root = openSoundCloud();
		ListView list = page(root);
		waitFor(() -> texts(list).contains("Gone fishing"));
		// a touch on the message, below the bars, opens nothing
		int[] at = new int[2];
		list.getChildAt(1).getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, at[1] + 10, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, at[1] + 10, 0));
		idleFor(500);
		assertEquals(null, shadowOf(root).getNextStartedActivity());

		setTracksUrl("soundcloud_1", "soundcloud_2");
		drag(root, 300, 500);
		waitFor(() -> texts(list).contains("Morning theme"));
	}

	/** Points the subsections at other lists, as a settings update from the server would. */
	private static void setTracksUrl(String... pLists) {
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		for (int i = 0; i < pLists.length; i++)
			((ObjectNode) settings.path("gbsettings").path("sections").path("3").path("subsections").path(i).path("content"))
					.put("url", "http://localhost:18089/apiv3/getItems/" + pLists[i]);
		((DataManager) DataManager.instance()).saveSettings(settings);
		Settings.invalidateSettings();
	}
}
