package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.obvizo.currusco.R;
import com.obvizo.v2.data.sharing.FacebookSharer;

/**
 * Shares a message, with the link of the "link" extra (or the text of a text/plain send, as the
 * share chooser starts it), on the user's Facebook wall, logging in to Facebook first when needed.
 * Shows the result and closes once shared.
 */
public class SharingManagerActivity extends Activity implements FacebookSharer.FacebookSharerListener {

	private EditText mMessage;
	private String mLink;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.sharing_manager_activity);
		// A "link" extra wins; otherwise the text of a send intent is the link. With neither, the
		// link is null.
		mLink = getIntent().getStringExtra(getIntent().hasExtra("link") ? "link" : Intent.EXTRA_TEXT);
		mMessage = (EditText) findViewById(R.id.sharing_message);
		((TextView) findViewById(R.id.sharing_link)).setText(mLink);
		findViewById(R.id.sharing_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				share();
			}
		});
	}

	private void share() {
		// The message is read at share time, so after a login, which calls share again, the text
		// typed before it is sent.
		if (FacebookSharer.getInstance().isLoggedOnFacebook())
			FacebookSharer.getInstance().doShareFacebook(mMessage.getText().toString(), mLink, this);
		else
			FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(this, this);
	}

	/** Logged in: the message is shared now. */
	@Override
	public void updateUIAfterFacebookLogin() {
		share();
	}

	public void facebookShareSuccessful() {
		Toast.makeText(this, R.string.sharing_facebook_success, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Only success closes the screen; after an error it stays open for another try.
	 */
	public void facebookShareError() {
		Toast.makeText(this, R.string.sharing_facebook_error, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// The Facebook login returns through this activity; its result must reach the active
		// session for the login to complete.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(this, pRequestCode, pResultCode, pData);
	}
}
