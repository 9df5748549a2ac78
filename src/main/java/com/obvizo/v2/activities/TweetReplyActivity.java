package com.obvizo.v2.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.views.CommonNavbar;

/**
 * Writes a reply to the Twitter account of the "destinataire" extra, from the section of the
 * "sectionId" extra, and tweets it; logs in to Twitter first when needed. Shows the result and
 * closes, sliding down, once sent.
 */
public class TweetReplyActivity extends Activity implements TwitterSharer.TwitterSharerListener {

	private EditText mText;

	/**
	 * Reads the "sectionId" and "destinataire" extras. The reply starts as the mention, ready to
	 * type after.
	 */
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.tweet_reply_activity);
		((CommonNavbar) findViewById(R.id.navbar)).initUI(getIntent().getStringExtra("sectionId"), -1);
		mText = (EditText) findViewById(R.id.tweet_reply_text);
		mText.setText("@" + getIntent().getStringExtra("destinataire") + " ");
		// Puts the cursor after "@name " so typing continues the reply.
		mText.setSelection(mText.length());
		findViewById(R.id.tweet_reply_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				send();
			}
		});
	}

	/**
	 * When not logged in, this tap only starts the login, and send() tweets nothing. When logged
	 * in, it tweets the whole text, mention included.
	 */
	private void send() {
		if (!TwitterSharer.getInstance().isLoggedOnTwitter()) {
			TwitterSharer.getInstance().doLoginToTwitter(this);
		} else {
			// TwitterSharer compares the send type by reference: the literal is required.
			new TwitterSharer.DoShareTwitterAsyncTask(this).execute("tweetOrReply", mText.getText().toString());
		}
	}

	@Override
	public void tweetSuccessful() {
		Toast.makeText(this, R.string.tweet_reply_success, Toast.LENGTH_SHORT).show();
		// Only a successful tweet closes the screen.
		finish();
	}

	@Override
	public void tweetError() {
		// The screen stays open with the text kept, so it can be sent again.
		Toast.makeText(this, R.string.tweet_reply_error, Toast.LENGTH_LONG).show();
	}

	/** Slides down, as it slid up when opened. */
	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish() to take effect on this closing.
		overridePendingTransition(R.anim.stay_animation, R.anim.swipe_out_top_to_bottom);
	}
}
