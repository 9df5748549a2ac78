/*
 * Stand-in for the Facebook SDK 3.x AppEventsLogger (the SDK is not served by any registry here).
 * App events go nowhere: activating the app is only logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context pContext, String pApplicationId) {
		Log.d("AppEventsLogger", "app " + pApplicationId + " activated");
	}
}
