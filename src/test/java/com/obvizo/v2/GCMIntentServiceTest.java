/*
 * Checks what a push turns into: push builds the message data, hands it to a freshly set-up
 * service and reads back the notification posted, while sound reads the bytes behind the
 * notification's sound URI so that a raw resource can be compared by content. A tap is replayed by
 * launching the intent that the notification's pending intent wraps.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.NotificationActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Pushes, delivered to GCMIntentService as Play services delivers them, and the notifications
 * they post.
 */
public class GCMIntentServiceTest extends AppTestBase {

	/** Delivers a push with the given keys and values; returns the notification shown, or null. */
	private static Notification push(String... pKeysAndValues) {
		Bundle data = new Bundle();
		// Keys sit at even positions with their values right after, so an odd count of arguments
		// throws.
		for (int i = 0; i < pKeysAndValues.length; i += 2)
			data.putString(pKeysAndValues[i], pKeysAndValues[i + 1]);
		Robolectric.setupService(GCMIntentService.class).onMessageReceived("424242424242", data);
		NotificationManager manager = (NotificationManager) GBApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted under id 0; null when none was.
		return shadowOf(manager).getNotification(0);
	}

	private static byte[] sound(Notification pNotification) throws Exception {
		return Utils.getBinaryFromStream(GBApplication.getAppContext().getContentResolver().openInputStream(pNotification.sound));
	}

	@Test
	public void aPushPostsANotificationThatOpensItsSectionOrPage() throws Exception {
		Notification notification = push("body", "Live tonight at eight", "id_notif", "7", "sound", "03", "id_section", "4");
		assertEquals("Currusco", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Live tonight at eight", notification.extras.getString(Notification.EXTRA_TEXT));
		// The sound value 03 must play the bytes of the raw resource track03.
		assertArrayEquals(Utils.getBinaryFromStream(GBApplication.getAppResources().openRawResource(R.raw.track03)), sound(notification));

		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashscreenActivity.class.getName(), tapped.getComponent().getClassName());
		// id_notif reaches the splash screen as the extra notif_id.
		assertEquals("7", tapped.getStringExtra("notif_id"));
		Activity root = launch(tapped);
		assertTrue(texts(root.findViewById(R.id.snf_root)).contains("Podcasts"));

		notification = push("body", "Read this", "id_notif", "8", "url", "http://localhost:18089/files/about.html");
		// A push with a url opens the notification screen, whose web view loads that url as given.
		Activity page = launch(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(page instanceof NotificationActivity);
		assertEquals("http://localhost:18089/files/about.html", shadowOf((WebView) page.findViewById(R.id.custom_browser_webview)).getLastLoadedUrl());
	}

	@Test
	public void aPushMarkedMygbShowsNothingAndAnUnknownSoundPlaysTheDefaultOne() throws Exception {
		// mygb set to true posts nothing; sound 17 matches no track and falls back to the default
		// notification sound; no sound key leaves none.
		assertNull(push("body", "Hidden", "id_notif", "9", "mygb", "true"));
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), push("body", "Hello", "sound", "17").sound);
		assertNull(push("body", "Quiet").sound);
	}
}
