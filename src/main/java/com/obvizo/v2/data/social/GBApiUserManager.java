package com.obvizo.v2.data.social;

import com.obvizo.v2.utils.GBLog;

/**
 * The app-side user account, refreshed at each start.
 */
public class GBApiUserManager {

	private static final String TAG = GBApiUserManager.class.getSimpleName();
	private static GBApiUserManager instance = null;

	/**
	 * Synchronized, so concurrent first calls still make a single instance.
	 */
	public static synchronized GBApiUserManager instance() {
		if (instance == null)
			instance = new GBApiUserManager();
		return instance;
	}

	/**
	 * Runs on the start's worker thread. This app has no user API, so there is nothing to fetch.
	 */
	public void doGetUserSynchronously() {
		// Returns at once, with nothing fetched.
		GBLog.d(TAG, "No user API for this app");
	}
}
