package com.obvizo.v2.data.stats;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.GBLog;

import org.json.JSONObject;

/**
 * The user of a social network that the app is logged in to, as sent with comments and
 * submissions. Texts are empty, never null, until known.
 */
public class GBSocialUser {

	private static final String TAG = GBSocialUser.class.getSimpleName();

	public static final String SERVICE_TYPE_FACEBOOK = "facebook";
	public static final String SERVICE_TYPE_TWITTER = "twitter";

	public String mSocialServiceType;
	public String mUserId = "";
	public String mName = "";
	/** The screen name; Facebook has none. */
	public String mUsername = "";
	public String mEmail = "";

	/**
	 * Told when the user's details start loading and when they are loaded (or failed to).
	 */
	public interface OnCreateSocialUserListener {
		public void onCreateSocialUser();

		public void onFinishSocialUser();
	}

	/**
	 * The Facebook user of the session: its details come from the Graph's /me. The listener may be
	 * null.
	 */
	public GBSocialUser(Session pSession, final OnCreateSocialUserListener pListener) {
		mSocialServiceType = SERVICE_TYPE_FACEBOOK;
		// Called synchronously, before the request is sent.
		if (pListener != null)
			pListener.onCreateSocialUser();
		Request request = new Request(pSession, "/me", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response pResponse) {
				// On error the fields keep their empty strings, and the listener is still told
				// that loading finished.
				if (pResponse.getError() == null) {
					JSONObject me = pResponse.getGraphObject().getInnerJSONObject();
					// optString gives an empty string for a missing field, which keeps the texts
					// non-null.
					mUserId = me.optString("id");
					mName = me.optString("name");
					mEmail = me.optString("email");
				} else {
					GBLog.w(TAG, "Facebook user not loaded: " + pResponse.getError());
				}
				if (pListener != null)
					pListener.onFinishSocialUser();
			}
		});
		// The request runs in the background. When the constructor returns, the fields are still
		// empty.
		new RequestAsyncTask(request).execute();
	}

	/** The Twitter user whose profile was loaded. */
	public GBSocialUser(TwitterSharer.TwitterPerson pPerson) {
		// Twitter gives no email here, so mEmail stays empty.
		mSocialServiceType = SERVICE_TYPE_TWITTER;
		mUserId = pPerson.getId();
		mName = pPerson.getName();
		mUsername = pPerson.getScreenName();
	}
}
