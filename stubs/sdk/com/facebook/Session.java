/*
 * Stand-in for the Facebook SDK 3.x Session (the SDK is not served by any registry here).
 * Sign-in is not rebuilt: asking to log in opens the device's local account (LocalGraph) at once,
 * with the permissions asked for. As in the SDK, the token is cached in the app's preferences (a
 * new Session finds it: CREATED_TOKEN_LOADED) and state changes reach the status callback
 * posted on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

	private static final String PREFS = "com.facebook.stub.session";
	private static Session sActiveSession;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SessionState mState;
	private List<String> mPermissions = new ArrayList<String>();
	private StatusCallback mCallback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback mCallback;
		private List<String> mPermissions = new ArrayList<String>();

		public OpenRequest(Activity pActivity) {
		}

		public OpenRequest setCallback(StatusCallback pCallback) {
			mCallback = pCallback;
			return this;
		}

		public OpenRequest setPermissions(List<String> pPermissions) {
			mPermissions = pPermissions;
			return this;
		}

		/** The stand-in opens no login screen, so no result comes back with this code. */
		public OpenRequest setRequestCode(int pRequestCode) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity pActivity, List<String> pPermissions) {
			mPermissions = pPermissions;
		}
	}

	public Session(Context pContext) {
		mContext = pContext.getApplicationContext();
		String permissions = prefs().getString("permissions", null);
		if (permissions != null) {
			mState = SessionState.CREATED_TOKEN_LOADED;
			if (permissions.length() > 0)
				mPermissions.addAll(Arrays.asList(permissions.split(",")));
		} else {
			mState = SessionState.CREATED;
		}
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session pSession) {
		sActiveSession = pSession;
	}

	/**
	 * A new active session, opened when its token is cached or when the login UI is allowed;
	 * null otherwise.
	 */
	public static Session openActiveSession(Activity pActivity, boolean pAllowLoginUI, StatusCallback pCallback) {
		Session session = new Session(pActivity);
		if (session.getState() != SessionState.CREATED_TOKEN_LOADED && !pAllowLoginUI)
			return null;
		setActiveSession(session);
		session.openForRead(new OpenRequest(pActivity).setCallback(pCallback));
		return session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	/**
	 * Opens the session: with the cached token, or, when there is none, by logging in to the
	 * local account with the permissions asked for.
	 */
	public void openForRead(OpenRequest pRequest) {
		mCallback = pRequest.mCallback;
		// An already open or closed session is opened again here, unlike the SDK, which throws
		// UnsupportedOperationException.
		if (mState == SessionState.CREATED) {
			LocalGraph.account(mContext);
			mPermissions = new ArrayList<String>(pRequest.mPermissions);
		}
		saveToken();
		setState(SessionState.OPENED);
	}

	/** The local account grants what is asked. */
	public void requestNewPublishPermissions(NewPermissionsRequest pRequest) {
		// Granted even when the session is not open, unlike the SDK, which throws
		// UnsupportedOperationException.
		for (String permission : pRequest.mPermissions) {
			if (!mPermissions.contains(permission))
				mPermissions.add(permission);
		}
		saveToken();
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/** The local account grants what is asked. */
	public void requestNewReadPermissions(NewPermissionsRequest pRequest) {
		requestNewPublishPermissions(pRequest);
	}

	public void closeAndClearTokenInformation() {
		prefs().edit().remove("permissions").commit();
		mPermissions.clear();
		setState(SessionState.CLOSED);
	}

	/** No login screen is opened by the stand-in: no result is ever its own. */
	public boolean onActivityResult(Activity pActivity, int pRequestCode, int pResultCode, Intent pData) {
		return false;
	}

	Context getContext() {
		return mContext;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void saveToken() {
		prefs().edit().putString("permissions", TextUtils.join(",", mPermissions)).commit();
	}

	private void setState(final SessionState pState) {
		mState = pState;
		final StatusCallback callback = mCallback;
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, pState, null);
				}
			});
		}
	}

	@Override
	public String toString() {
		return "{Session state:" + mState + ", permissions:" + mPermissions + "}";
	}
}
