package com.obvizo.v2.fragments.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.stub.backend.BackendServer;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.data.GBLinksManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A tweet's screen, opened as a link to the tweet opens it: its reply and retweet, sent to
 * Twitter's stand-in.
 */
public class TweetDetailTest extends AppTestBase {

	private static Activity openTweet(String pItem) throws Exception {
		Activity root = launch(null);
		GBLinksManager.instance().launchInternalLinkChecking(root, null, "currusco://open?section=6&item=" + pItem, null, false);
		Activity tweet = next(root);
		assertTrue(tweet instanceof TweetDetailActivity);
		return tweet;
	}

	@Test
	public void aTweetShowsItsTextWithLinksAndItsDate() throws Exception {
		Activity tweet = openTweet("61");
		String html = shadowOf((WebView) tweet.findViewById(R.id.tweet_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("New episode out now: <a href=\"http://www.example.com/podcasts\">"));
		assertTrue(html, html.contains("<a href=\"https://twitter.com/#!/search/%23podcast\">#podcast</a>"));
		assertTrue(((TextView) tweet.findViewById(R.id.tweet_date)).getText().toString().endsWith("ago"));
	}

	@Test
	public void aTweetsMarkupShowsAsText() throws Exception {
		String html = shadowOf((WebView) openTweet("63").findViewById(R.id.tweet_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Wrap a word in &lt;b&gt; to make it bold: <a href=\"www.example.com/tips?tag=b&amp;lang=en\">"));
	}

	/** The reply screen of the tweet's reply button, logged in by its first "Send", with a text typed. */
	private static Activity replyLoggedIn() throws Exception {
		Activity tweet = openTweet("61");
		tweet.findViewById(R.id.tweet_detail_reply_button).performClick();
		Activity reply = next(tweet);
		EditText text = (EditText) reply.findViewById(R.id.tweet_reply_text);
		assertEquals("@obvizo ", text.getText().toString());
		text.append("see you soon");
		tap(reply, "Send");
		authorizeTwitter(reply);
		return reply;
	}

	@Test
	public void replyLogsInFirstThenTweetsTheTypedText() throws Exception {
		Activity reply = replyLoggedIn();
		tap(reply, "Send");
		waitFor(reply::isFinishing);
		assertEquals("Reply sent", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> tweets = backend.twitter().tweets();
		assertEquals("@obvizo see you soon", tweets.get(tweets.size() - 1).get("text"));
	}

	@Test
	public void aReplyTwitterRefusesSaysItWasNotSent() throws Exception {
		Activity reply = replyLoggedIn();
		// Twitter no longer knows the access token: the stand-in starts again
		backend.stop();
		backend = BackendServer.start(18089, new File("stubs/backend/data"));
		tap(reply, "Send");
		waitFor(() -> "The reply could not be sent".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reply.isFinishing());
		assertTrue(backend.twitter().tweets().isEmpty());
	}

	@Test
	public void retweetLogsInFirstThenRetweetsTheTweet() throws Exception {
		Activity tweet = openTweet("61");
		tweet.findViewById(R.id.tweet_detail_retweet_button).performClick();
		authorizeTwitter(tweet);
		tweet.findViewById(R.id.tweet_detail_retweet_button).performClick();
		// the latest dialog until then is the login's, shown while the account loaded
		waitFor(() -> "Done".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals(List.of("61"), backend.twitter().retweets());
	}

	@Test
	public void aRetweetEndingAfterItsScreenWentShowsNoDialog() throws Exception {
		Activity tweet = openTweet("61");
		tweet.findViewById(R.id.tweet_detail_retweet_button).performClick();
		authorizeTwitter(tweet);
		List<Runnable> retweet = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(retweet::add);
		tweet.findViewById(R.id.tweet_detail_retweet_button).performClick();
		// the screen turns before Twitter answers (that it no longer knows the access token)
		tweet.recreate();
		backend.stop();
		backend = BackendServer.start(18089, new File("stubs/backend/data"));
		Object before = ShadowAlertDialog.getLatestAlertDialog();
		retweet.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aLinkInTheTweetGoesThroughTheLinksManager() throws Exception {
		Activity tweet = openTweet("61");
		WebView view = (WebView) tweet.findViewById(R.id.tweet_webview);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:18089/?section=1"));
		Intent section = shadowOf(tweet).getNextStartedActivity();
		assertEquals(HomeRootActivity.class.getName(), section.getComponent().getClassName());
		assertEquals("1", section.getStringExtra("sectionId"));
	}
}
