package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing on the Facebook wall: the screen logs in first when needed, then posts.
 */
public class SharingManagerActivityTest extends AppTestBase {

	private static final String LINK = "http://localhost:18089/articles/11";

	@Before
	public void synced() throws Exception {
		assertTrue(sync());
	}

	private SharingManagerActivity share(String pMessage) throws Exception {
		SharingManagerActivity screen = Robolectric.buildActivity(SharingManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SharingManagerActivity.class).putExtra("link", LINK)).setup().get();
		((EditText) screen.findViewById(R.id.sharing_message)).setText(pMessage);
		tap(screen, "Share on Facebook");
		return screen;
	}

	/** The wall posts that Facebook (the stand-in SDK) holds. */
	private static JSONArray wall() throws Exception {
		return new JSONArray(RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.stub.graph", Context.MODE_PRIVATE).getString("feed", "[]"));
	}

	@Test
	public void sharingWhileLoggedOutLogsInToFacebookFirst() throws Exception {
		share("Have a look");
		waitFor(() -> FacebookSharer.getInstance().isLoggedOnFacebook());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false));
		waitFor(() -> StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK).mName.length() > 0);
		assertEquals("Local User", StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK).mName);
	}

	@Test
	public void aMessageIsSharedOnTheWallAndTheScreenCloses() throws Exception {
		SharingManagerActivity screen = share("Have a look");
		waitFor(() -> screen.isFinishing());
		assertEquals("Shared on your Facebook wall", ShadowToast.getTextOfLatestToast());
		assertEquals("Have a look", wall().getJSONObject(0).getString("message"));
		assertEquals(LINK, wall().getJSONObject(0).getString("link"));
	}

	@Test
	public void aFailedShareIsShownAndTheScreenStays() throws Exception {
		SharingManagerActivity screen = share("Have a look");
		waitFor(() -> screen.isFinishing());
		// Facebook refuses an empty post
		SharingManagerActivity empty = Robolectric.buildActivity(SharingManagerActivity.class).setup().get();
		tap(empty, "Share on Facebook");
		waitFor(() -> "Sharing on Facebook failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(empty.isFinishing());
		assertEquals(1, wall().length());
	}
}
