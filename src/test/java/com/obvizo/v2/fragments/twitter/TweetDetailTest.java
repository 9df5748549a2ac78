package com.obvizo.v2.fragments.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.activities.TweetReplyActivity;
import com.obvizo.v2.data.GBLinksManager;

import org.junit.Test;

/**
 * A tweet's screen, opened as a link to the tweet opens it.
 */
public class TweetDetailTest extends AppTestBase {

	private static Activity openTweet() throws Exception {
		Activity root = launch(null);
		GBLinksManager.instance().launchInternalLinkChecking(root, null, "currusco://open?section=6&item=61", null, false);
		Activity tweet = next(root);
		assertTrue(tweet instanceof TweetDetailActivity);
		return tweet;
	}

	@Test
	public void aTweetShowsItsTextWithLinksAndItsDate() throws Exception {
		Activity tweet = openTweet();
		String html = shadowOf((WebView) tweet.findViewById(R.id.tweet_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("New episode out now: <a href=\"http://www.example.com/podcasts\">"));
		assertTrue(html, html.contains("<a href=\"https://twitter.com/#!/search/%23podcast\">#podcast</a>"));
		assertTrue(((TextView) tweet.findViewById(R.id.tweet_date)).getText().toString().endsWith("ago"));
	}

	@Test
	public void replyOpensTheReplyScreenAndRetweetAsksForTheTwitterLogin() throws Exception {
		Activity tweet = openTweet();
		tweet.findViewById(R.id.tweet_detail_reply_button).performClick();
		Intent reply = shadowOf(tweet).getNextStartedActivity();
		assertEquals(TweetReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("obvizo", reply.getStringExtra("destinataire"));

		tweet.findViewById(R.id.tweet_detail_retweet_button).performClick();
		assertEquals(LoginTwitterActivity.class.getName(), shadowOf(tweet).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLinkInTheTweetGoesThroughTheLinksManager() throws Exception {
		Activity tweet = openTweet();
		WebView view = (WebView) tweet.findViewById(R.id.tweet_webview);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:18089/?section=1"));
		Intent section = shadowOf(tweet).getNextStartedActivity();
		assertEquals(HomeRootActivity.class.getName(), section.getComponent().getClassName());
		assertEquals("1", section.getStringExtra("sectionId"));
	}
}
