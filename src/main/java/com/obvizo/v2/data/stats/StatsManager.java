package com.obvizo.v2.data.stats;

import com.obvizo.v2.utils.GBLog;

/**
 * The app's usage statistics: what the user views, shares and bookmarks.
 */
public class StatsManager {

	private static final String TAG = StatsManager.class.getSimpleName();
	private static StatsManager instance = null;

	private StatsManager() {
	}

	public static synchronized StatsManager getInstance() {
		if (instance == null)
			instance = new StatsManager();
		return instance;
	}

	public void trackEvent(String pCategory, String pAction, String pLabel) {
		GBLog.i(TAG, "Event " + pCategory + " / " + pAction + " / " + pLabel);
	}
}
