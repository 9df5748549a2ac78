/*
 * Calls FacebookSharer's login, like, unlike and liked-state query with a launched activity as the
 * context and a Screen as the listener, as detail screens do. Screen appends each callback to
 * events in order, so a whole sequence can be compared at once. A like or unlike is only reported
 * as success after logIn has run.
 */
package com.obvizo.v2.data.sharing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obvizo.v2.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Likes of items' URLs on Facebook, as the detail screens ask for them: the screen is the
 * context and the listener.
 */
public class FacebookSharerTest extends AppTestBase {

	private static final String URL1 = "http://localhost:18089/articles/11";
	private static final String URL2 = "http://localhost:18089/articles/12";

	/** What a detail screen is told. */
	private static class Screen implements FacebookSharer.FacebookSharerLikesListener, FacebookSharer.FacebookSharerListener {
		List<String> events = new ArrayList<String>();
		/**
		 * Null until getAreLikesItems answers.
		 */
		List<Boolean> liked;

		public void updateUIAfterFacebookLogin() { events.add("login"); }
		public void onLikeSuccess() { events.add("liked"); }
		public void onLikeError() { events.add("like error"); }
		public void onUnlikeSuccess() { events.add("unliked"); }
		public void onUnlikeError() { events.add("unlike error"); }
		public void updateLikedItems(List<Boolean> pLiked) { liked = pLiked; }
	}

	private Activity mActivity;
	private Screen mScreen = new Screen();

	@Before
	public void started() throws Exception {
		// A fresh activity for each test; every sharer call uses it as its context.
		mActivity = launch(null);
	}

	private void logIn() throws Exception {
		FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(mActivity, mScreen);
		waitFor(() -> mScreen.events.contains("login"));
	}

	private String like(String pUrl) throws Exception {
		// Counting the events first lets the helper return only the event this call produced.
		int count = mScreen.events.size();
		FacebookSharer.getInstance().doLike(mActivity, pUrl, mScreen);
		waitFor(() -> mScreen.events.size() > count);
		return mScreen.events.get(count);
	}

	private String unlike(String pUrl) throws Exception {
		int count = mScreen.events.size();
		FacebookSharer.getInstance().doUnlike(mActivity, pUrl, mScreen);
		waitFor(() -> mScreen.events.size() > count);
		return mScreen.events.get(count);
	}

	private List<Boolean> areLiked(String... pUrls) throws Exception {
		// Cleared so the wait sees this query's answer, not an earlier one.
		mScreen.liked = null;
		FacebookSharer.getInstance().getAreLikesItems(List.of(pUrls), mScreen);
		waitFor(() -> mScreen.liked != null);
		return mScreen.liked;
	}

	@Test
	public void anItemIsLikedThenUnlikedAndTheLikedOnesAreReadBack() throws Exception {
		logIn();
		assertEquals("liked", like(URL1));
		assertEquals(List.of(true, false), areLiked(URL1, URL2));
		assertEquals("unliked", unlike(URL1));
		assertEquals(List.of(false, false), areLiked(URL1, URL2));
	}

	@Test
	public void likingAnItemLikedAlreadySucceeds() throws Exception {
		logIn();
		assertEquals("liked", like(URL2));
		assertEquals("liked", like(URL2));
		// Liking twice leaves the item liked once, and the other item stays unliked.
		assertEquals(List.of(false, true), areLiked(URL1, URL2));
	}

	@Test
	public void unlikingTwiceAtOnceReportsTheSecondDeleteFacebookRefuses() throws Exception {
		logIn();
		like(URL1);
		FacebookSharer.getInstance().doUnlike(mActivity, URL1, mScreen);
		FacebookSharer.getInstance().doUnlike(mActivity, URL1, mScreen);
		// Both unlikes are sent without waiting: the first succeeds and the second is reported as
		// an error, making 4 events with login and like.
		waitFor(() -> mScreen.events.size() == 4);
		assertEquals(List.of("login", "liked", "unliked", "unlike error"), mScreen.events);
	}

	@Test
	public void likingWhileLoggedOutFails() throws Exception {
		// Without logIn a like reports an error.
		assertEquals("like error", like(URL1));
	}
}
