/*
 * Checks TwitterSharer's follow calls against the local test backend. Each test first clears the
 * shared singleton by reflection and logs in through the login web view. It then asks for a
 * follow, a follow check or both, and reads what the Button listener was told. The listener
 * records each callback as a string and marks any that arrive off the main looper, so one list
 * assertion checks both order and thread. One test pauses the AsyncTask executor so the calls are
 * made while login work is still queued. The other stops the backend so both calls must fail.
 */
package com.obvizo.v2.data.sharing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Following an account on Twitter's stand-in, as a follow button asks for it: the screen is the
 * listener.
 */
public class TwitterSharerTest extends AppTestBase {

	/** What a follow button is told, and whether on the main thread. */
	private static class Button implements TwitterSharer.TwitterFollowListener {
		/**
		 * Callbacks in the order received. The tests read this list only after waitFor has seen
		 * the expected count.
		 */
		List<String> events = new ArrayList<String>();

		private void add(String pEvent) {
			// A callback that arrives on another looper gets " off the main thread" appended, so
			// an exact string match also catches delivery on a background thread.
			events.add(pEvent + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
		}

		public void isFollow(boolean pIsFollow) { add("following " + pIsFollow); }
		public void isFollowError(Exception pError) { add("check error"); }
		public void followSuccessful(boolean pIsFollow) { add("followed " + pIsFollow); }
		public void followError(Exception pError) { add("follow error"); }
	}

	private Activity mRoot;
	private Button mButton = new Button();

	@Before
	public void started() throws Exception {
		// The sharer is a static singleton. Clearing its field makes each test start logged out,
		// with nothing carried over from an earlier test.
		Field sharer = TwitterSharer.class.getDeclaredField("singleTwitterSharer");
		sharer.setAccessible(true);
		sharer.set(null, null);
		mRoot = launch(null);
	}

	@Test
	public void aFollowCheckAskedBeforeTheProfileHasLoadedIsAnsweredOnceItHas() throws Exception {
		PausedExecutorService tasks = new PausedExecutorService();
		// From here on, AsyncTasks queue on this executor instead of running, so the test decides
		// when they run.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		TwitterSharer.getInstance().doLoginToTwitter(mRoot);
		authorize(next(mRoot).findViewById(R.id.login_twitter_webview));
		// Waits until the login's background work is queued. The profile has not loaded yet when
		// the follow calls below are made.
		waitFor(tasks::hasQueuedTasks);

		TwitterSharer.getInstance().setFollow(mRoot, "obvizo", mButton, false);
		TwitterSharer.getInstance().isFollowing(mRoot, "obvizo", mButton);
		// runAll() returns the number of tasks it ran, which is never negative. The condition
		// therefore only serves to run queued tasks on each poll until both callbacks have
		// arrived.
		waitFor(() -> tasks.runAll() >= 0 && mButton.events.size() == 2);
		// The follow, asked first, is answered first, and the check then sees the new state.
		// Neither string may carry the off-thread suffix.
		assertEquals(List.of("followed true", "following true"), mButton.events);
	}

	@Test
	public void followCallsThatCannotReachTwitterEachReportOneErrorOnTheMainThread() throws Exception {
		TwitterSharer.getInstance().doLoginToTwitter(mRoot);
		authorizeTwitter(mRoot);
		// With the backend stopped, the two calls below can reach no server.
		backend.stop();
		backend = null;

		TwitterSharer.getInstance().isFollowing(mRoot, "obvizo", mButton);
		TwitterSharer.getInstance().setFollow(mRoot, "obvizo", mButton, false);
		waitFor(() -> mButton.events.size() >= 2);
		// Exactly one error each, in call order. Both arrive on the main thread, since no suffix
		// is allowed.
		assertEquals(List.of("check error", "follow error"), mButton.events);
	}
}
