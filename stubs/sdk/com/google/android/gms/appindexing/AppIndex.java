/*
 * Stand-in for Google Play services' app indexing (not served by any registry here): the service
 * to add to a GoogleApiClient and its API, which records what the user views.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

	public static final Api API = new Api("AppIndex.API");

	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	private AppIndex() {
	}
}
