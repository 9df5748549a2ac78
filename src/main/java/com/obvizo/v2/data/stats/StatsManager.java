package com.obvizo.v2.data.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.GCMRegistrationService;
import com.obvizo.v2.utils.GBLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's usage statistics: what the user views, shares and bookmarks.
 */
public class StatsManager {

	private static final String TAG = StatsManager.class.getSimpleName();
	private static final String APP_WAS_KILLED = "AppWasKilled";
	private static StatsManager instance = null;
	/** The logged-in social users, by service type (GBSocialUser.SERVICE_TYPE_*). */
	private static Map<String, GBSocialUser> mSocialUsers = new HashMap<String, GBSocialUser>();
	/** Whether a tracking session is open: from a screen's start until the app goes to background. */
	private boolean mTracking = false;
	/** The items viewed in this run of the app, by id. */
	private final Set<String> mViewedItems = new HashSet<String>();

	/**
	 * Built once per process, at the application's start: a new process means the app was killed
	 * since the stats were last set up.
	 */
	private StatsManager() {
		// commit writes at once. The flag stays true until initStats runs in this process.
		preferences().edit().putBoolean(APP_WAS_KILLED, true).commit();
	}

	private static SharedPreferences preferences() {
		// The file name carries the sandbox prefix, so another prefix reads another file.
		return GBApplication.getAppContext().getSharedPreferences(
				GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Starts the stats of this run of the app.
	 */
	public void initStats(Activity pActivity) {
		GBLog.i(TAG, "Stats started from " + pActivity.getClass().getSimpleName());
		// Written synchronously, before the registration service starts.
		preferences().edit().putBoolean(APP_WAS_KILLED, false).commit();
		// Registers for pushes at each start of the app, as the token may have changed, unless the
		// user turned pushes off in the settings; the token comes back through setDeviceToken.
		if (!preferences().getBoolean("deviceUnregistered", false))
			pActivity.startService(new Intent(pActivity, GCMRegistrationService.class).putExtra("pingServer", true));
	}

	/** The push token of the device, that the pushes of the app are sent to. */
	public void setDeviceToken(String pDeviceToken) {
		// The token goes only to the log, as the event's label.
		trackEvent("Push", "Registered", pDeviceToken);
	}

	public void trackItemShared(String pItemId, String pSectionId, String pTitle) {
		// Section "news", item "42" and title "Hello" give the label "news/42 Hello".
		trackEvent("Item", "Shared", pSectionId + "/" + pItemId + " " + pTitle);
	}

	/**
	 * Synchronized, so a single instance is made. Its constructor writes the preferences.
	 */
	public static synchronized StatsManager getInstance() {
		if (instance == null)
			instance = new StatsManager();
		return instance;
	}

	public void trackEvent(String pCategory, String pAction, String pLabel) {
		GBLog.i(TAG, "Event " + pCategory + " / " + pAction + " / " + pLabel);
	}

	public static GBSocialUser getSocialUserWithServiceName(String pServiceType) {
		// Null when no user of that service was set.
		return mSocialUsers.get(pServiceType);
	}

	public static void setSocialUserWithServiceName(String pServiceType, GBSocialUser pUser) {
		// A later user of the same service replaces the earlier one.
		mSocialUsers.put(pServiceType, pUser);
	}

	public void trackPageView(String pPage) {
		GBLog.i(TAG, "Page view " + pPage);
	}

	public void trackItemFavorite(GBItem pItem, String pSectionId, String pThumbnail) {
		trackEvent("Item", "Favorite", pSectionId + "/" + pItem.getId() + " " + pItem.getTitle());
	}

	public void trackItemCommented(String pItemId, String pSectionId, String pTitle) {
		trackEvent("Item", "Commented", pSectionId + "/" + pItemId + " " + pTitle);
	}

	/**
	 * Counts an item viewed, once per run of the app.
	 */
	public void checkListAndAddItemForStats(GBItem pItem, String pThumbnail, String pSectionId) {
		// add is false for an id already seen, so each id counts once. The set is never cleared
		// while the process lives.
		if (mViewedItems.add(pItem.getId()))
			trackEvent("Item", "Viewed", pSectionId + "/" + pItem.getId() + " " + pItem.getTitle());
	}

	public boolean getIfStatManagerIsTracking() {
		return mTracking;
	}

	public void startTracking() {
		mTracking = true;
		GBLog.i(TAG, "Tracking started");
	}

	public void stopTracking() {
		mTracking = false;
		GBLog.i(TAG, "Tracking stopped");
	}

	/** A screen of the app shows: the outside stats services count it. */
	public void startTrackingExternStats(Activity pActivity) {
		GBLog.d(TAG, "Extern stats start " + pActivity.getClass().getSimpleName());
	}

	public void stopTrackingExternStats(Activity pActivity) {
		GBLog.d(TAG, "Extern stats stop " + pActivity.getClass().getSimpleName());
	}

	/** Whether the Facebook user's details are loaded. */
	public boolean isFbSocialUserComplete() {
		GBSocialUser user = mSocialUsers.get(GBSocialUser.SERVICE_TYPE_FACEBOOK);
		// Loaded means a non-empty id, which the Facebook constructor sets only from a /me answer
		// without error.
		return user != null && user.mUserId.length() > 0;
	}

	/** The latitude of the device's last known position; 0 when unknown. */
	public double getLatitude() {
		Location location = GBGeolocManager.getInstance().getLastLocation();
		return (location != null) ? location.getLatitude() : 0;
	}

	/** The longitude of the device's last known position; 0 when unknown. */
	public double getLongitude() {
		Location location = GBGeolocManager.getInstance().getLastLocation();
		return (location != null) ? location.getLongitude() : 0;
	}
}
