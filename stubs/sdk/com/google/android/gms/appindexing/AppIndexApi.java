/*
 * Stand-in for Google Play services' AppIndexApi (not served by any registry here): it keeps the
 * app pages that are being viewed, from view() to viewEnd(), as the index would learn them.
 */
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppIndexApi {

	private static final String TAG = "AppIndexApi";

	/** The app URIs being viewed, with their titles. */
	private final Map<Uri, String> mViewed = new LinkedHashMap<Uri, String>();

	/** The user starts viewing an app page, which is also the web page pWebUrl. */
	public synchronized void view(GoogleApiClient pClient, Activity pActivity, Uri pAppUri, String pTitle, Uri pWebUrl, List<?> pOutLinks) {
		// Unlike Play services, no PendingResult; the client is ignored.
		mViewed.put(pAppUri, pTitle);
		Log.i(TAG, "view " + pAppUri + " (" + pTitle + ", " + pWebUrl + ")");
	}

	/** The user stops viewing an app page. */
	public synchronized void viewEnd(GoogleApiClient pClient, Activity pActivity, Uri pAppUri) {
		mViewed.remove(pAppUri);
		Log.i(TAG, "view end " + pAppUri);
	}
}
