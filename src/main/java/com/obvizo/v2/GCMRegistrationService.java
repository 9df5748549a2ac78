/*
 * Runs GCM token registration or removal on the IntentService worker thread and records the result
 * in the stats preference file. The "register" extra defaults to true. Registration fetches an
 * InstanceID token for the configured sender id, stores it, and may pass it to StatsManager.
 * Unregistration deletes the token and stores an empty one. A static lock keeps the two flows from
 * overlapping.
 */
package com.obvizo.v2;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Service to handle registration/unregistration to GCM in the background thread
 */
public class GCMRegistrationService extends IntentService {

	public static final String TAG = GCMRegistrationService.class.getSimpleName();
	private static final Object lock = new Object();

	public GCMRegistrationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences preferences = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);

		synchronized(lock) {
			if(intent.getBooleanExtra("register", true)) {
				// Starts empty, so a failed fetch still stores "" and marks the device as
				// registered.
				String token = "";
				try {
					InstanceID instanceID = InstanceID.getInstance(this);
					token = instanceID.getToken(GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
					GBLog.d(TAG, "GCM Registration Token received");
				}
				catch(Exception exception) {
					GBLog.d(TAG, "Failed to complete token refresh");
				}

				preferences.edit().putString("deviceToken", token).putBoolean("deviceUnregistered", false).apply();

				// StatsManager receives the token only when "pingServer" is true and "offline" is
				// not set.
				if(!intent.getBooleanExtra("offline", false) && intent.getBooleanExtra("pingServer", false)) {
					StatsManager.getInstance().setDeviceToken(token);
				}

			}
			else {
				try {
					InstanceID.getInstance(GBApplication.getAppContext()).deleteToken(GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
				} catch (IOException e) {
					GBLog.d("error unregistering", e.toString());
				}

				// Runs even if deleteToken failed, so local state always shows the device as
				// unregistered.
				preferences.edit().putString("deviceToken", "").putBoolean("deviceUnregistered", true).apply();
			}
		}
	}
}
