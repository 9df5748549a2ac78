/*
 * Tests sharing to the Facebook wall. An article's SHARE button starts a chooser whose send intent
 * the sharing screen accepts. That screen, built from the send intent, logs in and then posts the
 * message and link. Posts are read back from the shared preferences that hold the Facebook feed.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing on the Facebook wall: the share chooser of a detail screen offers the wall share, which
 * logs in first when needed, then posts.
 */
public class SharingManagerActivityTest extends AppTestBase {

	/** The wall posts that Facebook (the stand-in SDK) holds. */
	private static JSONArray wall() throws Exception {
		// The feed is a JSON array under "feed"; the default "[]" makes an empty wall read as
		// length 0.
		return new JSONArray(RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.stub.graph", Context.MODE_PRIVATE).getString("feed", "[]"));
	}

	@Test
	public void anArticleSharedOnTheWallFromTheChooserIsPostedWithTheMessage() throws Exception {
		ArticleDetailActivity detail = ArticleDetailTest.openArticle("ARTICLE_DETAIL_CLASSIC");
		ArticleDetailTest.press(detail, ItemType.SHARE);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent that the receiving activity gets.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// the chooser offers the activities that take the send
		boolean offered = false;
		// Only the package manager's resolution is checked; the chooser is never run, so the
		// screen is built from the send intent below.
		for (ResolveInfo info : detail.getPackageManager().queryIntentActivities(send, 0))
			offered |= info.activityInfo.name.equals(SharingManagerActivity.class.getName());
		assertTrue(offered);

		SharingManagerActivity screen = Robolectric.buildActivity(SharingManagerActivity.class, send).setup().get();
		((EditText) screen.findViewById(R.id.sharing_message)).setText("Have a look");
		tap(screen, "Share on Facebook");
		waitFor(() -> screen.isFinishing());
		assertEquals("Shared on your Facebook wall", ShadowToast.getTextOfLatestToast());
		assertEquals("Have a look", wall().getJSONObject(0).getString("message"));
		// The link text is the article title, " : ", and the article's backend URL.
		assertEquals(ArticleDetailTest.TITLE + " : http://localhost:18089/articles/11", wall().getJSONObject(0).getString("link"));
		// logged in on the way
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false));
		// The account's name is filled in asynchronously after the login, so the test waits for a
		// non-empty name before checking it.
		waitFor(() -> StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK).mName.length() > 0);
		assertEquals("Local User", StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK).mName);
	}

	@Test
	public void aRefusedPostIsShownAndTheScreenStays() throws Exception {
		// Syncs with the backend first, since this test opens the sharing screen without launching
		// the app.
		assertTrue(sync());
		// Facebook refuses a post with neither message nor link: a send that carries no text
		SharingManagerActivity screen = Robolectric.buildActivity(SharingManagerActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")).setup().get();
		tap(screen, "Share on Facebook");
		waitFor(() -> "Sharing on Facebook failed".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the screen stays open so the user can try again.
		assertFalse(screen.isFinishing());
		assertEquals(0, wall().length());
	}
}
