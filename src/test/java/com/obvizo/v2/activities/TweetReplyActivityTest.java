package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.data.sharing.TwitterSharer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.Token;

import java.net.ServerSocket;

/**
 * Replying to a tweet. Twitter cannot be reached here: its HTTPS requests go to a local proxy
 * port that refuses them, so nothing leaves the machine.
 */
public class TweetReplyActivityTest extends AppTestBase {

	@Before
	public void twitterUnreachableAndLoggedOut() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		System.setProperty("https.proxyHost", "127.0.0.1");
		assertTrue(sync());
	}

	@After
	public void noProxy() {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** The reply screen, as the tweet screen opens it. */
	private static TweetReplyActivity reply() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TweetReplyActivity.class)
				.putExtra("destinataire", "obvizo").putExtra("sectionId", "6");
		return Robolectric.buildActivity(TweetReplyActivity.class, intent).setup().get();
	}

	@Test
	public void aReplyFailsAndSaysSoWhenTwitterCannotBeReached() throws Exception {
		TweetReplyActivity screen = reply();
		// logged in, as the login screen leaves it
		TwitterSharer.getInstance().doLoginToTwitter(screen);
		TwitterSharer.getInstance().setTwitterdata(new Token("access", "secret"), new ServiceBuilder().provider(TwitterApi.class)
				.apiKey(TwitterSharer.getInstance().getTwitterConsumerKey()).apiSecret(TwitterSharer.getInstance().getTwitterConsumerSecret()).build(),
				new Token("request", "secret"));
		EditText text = (EditText) screen.findViewById(R.id.tweet_reply_text);
		assertEquals("@obvizo ", text.getText().toString());
		assertTrue(texts(screen.getWindow().getDecorView()).contains("Tweets"));

		text.append("see you soon");
		tap(screen, "Send");
		waitFor(() -> "The reply could not be sent".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void sendingWhileLoggedOutOpensTheTwitterLoginWhichFailsHere() throws Exception {
		TweetReplyActivity screen = reply();
		tap(screen, "Send");
		Activity login = next(screen);
		assertTrue(login instanceof LoginTwitterActivity);
		waitFor(() -> login.isFinishing());
		assertEquals("Twitter cannot be reached", ShadowToast.getTextOfLatestToast());
		assertFalse(TwitterSharer.getInstance().isLoggedOnTwitter());
	}
}
