package com.obvizo.v2.data.sharing;

import android.app.Activity;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

/**
 * Pocket ("read it later"). The toolbars show its button only when the app has a Pocket consumer
 * key (R.string.pocket_consumer_key); this app has none, so Pocket stays hidden and no one logs in.
 */
public class PocketSharer {

	private static final String TAG = PocketSharer.class.getSimpleName();
	private static PocketSharer instance = null;

	private PocketSharer() {
	}

	public static PocketSharer getInstance() {
		if (instance == null)
			instance = new PocketSharer();
		return instance;
	}

	/** The app's Pocket consumer key, null when it has none. */
	public String getPocketConsumerKey() {
		String key = GBApplication.getAppResources().getString(R.string.pocket_consumer_key);
		return Utils.isStringValid(key) ? key : null;
	}

	/** Logging in to Pocket needs the consumer key: without one no one is logged in. */
	public boolean isLoggedWithPocket() {
		return false;
	}

	public void loginWithPocket(Activity pActivity) {
		GBLog.w(TAG, "Pocket login needs a consumer key; this app has none");
	}

	public void addItemToPocket(String pUrl, Activity pActivity) {
		GBLog.w(TAG, "not logged in to Pocket: " + pUrl + " not added");
	}
}
