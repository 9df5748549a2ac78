/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (not served by any registry here).
 * The stand-in services (stubs/sdk) are always there, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context pContext) {
		return ConnectionResult.SUCCESS;
	}

	public static String getErrorString(int pStatus) {
		// Every nonzero code gives SERVICE_MISSING, unlike Play services.
		return (pStatus == ConnectionResult.SUCCESS) ? "SUCCESS" : "SERVICE_MISSING";
	}
}
