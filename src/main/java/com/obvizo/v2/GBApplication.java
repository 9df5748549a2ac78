/*
 * Stores the application context in a static field during onCreate, which the static accessors and
 * CommonConstants' initializers depend on. Also logs a Google Play services problem and creates
 * the StatsManager instance at startup. Two static counters track how many screens are active and
 * how deep navigation goes; callers must pair each increment with a decrement. The sandbox getters
 * resolve to CommonConstants values or bundled drawables because isSandboxApp returns false.
 */
package com.obvizo.v2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Application holding the global context and app-wide state
 */
public class GBApplication extends Application{

	private final static String TAG = GBApplication.class.getSimpleName();

	private static Context context;

	//Used only for monitoring background navigation
	private static int mCounterForBackground = 0;

	//Navigation depth counter
	private static int mNavigationDepth = 0;

	//HTTP credentials
	public static String httpLogin = null;
	public static String httpPassword = null;

	//Sandbox app attributes
	private static String mSandboxAppBaseUrl = null;
	/**
	 * Empty by default, so getSandboxDirPrefix adds nothing to preference file names.
	 */
	private static String mCurrentAppId = "";	//Used for files
	private static String mApiKey = null;
	private static String mApiSecret = null;
	private static String mAppName = null;
	private static Bitmap mAppIcon = null;
	private static Bitmap mAppSplashscreen = null;

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before anything touches CommonConstants, whose static fields call
		// getAppContext().
		context = getApplicationContext();

		//Log when Google Play services are unavailable
		final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// A missing or outdated Play services install is only logged, and startup continues.
		if (status != ConnectionResult.SUCCESS) {
			GBLog.e(TAG, GooglePlayServicesUtil.getErrorString(status));
		}

		// Called only for its side effect of creating the StatsManager singleton at launch.
		StatsManager.getInstance();
		GBLog.important(TAG, "false");
	}

	public static Context getAppContext() {
		return context;
	}

	public static Resources getAppResources() {
		return context.getResources();
	}

	public static AssetManager getAppAssetManager() {
		return context.getAssets();
	}

	public static void incrementCounter() {
		mCounterForBackground ++;
		GBLog.d(TAG, "counterBackground;" + String.valueOf(mCounterForBackground));
	}

	/**
	 * Reaching zero is logged as the app being in the background. Nothing stops the value from
	 * going below zero if decrements outnumber increments, and zero is then not reported again
	 * until increments bring it back.
	 */
	public static void decrementCounter() {
		mCounterForBackground --;
		GBLog.d(TAG, "counterBackground;" + String.valueOf(mCounterForBackground));

		if (mCounterForBackground == 0) {
			GBLog.d(TAG, "applicatiion is in background");
		}
	}

	public static int getCounterStateForBackground() {
		return mCounterForBackground;
	}

	public static int getNavigationDepth() {
		return mNavigationDepth;
	}

	public static void incrementNavigationDepth() {
		mNavigationDepth ++;
		GBLog.d(TAG, "navigationDepth;" + String.valueOf(mNavigationDepth));
	}

	public static void decrementNavigationDepth() {
		mNavigationDepth --;
		GBLog.d(TAG, "navigationDepth;" + String.valueOf(mNavigationDepth));
	}

	public static String getAppBaseUrl() {
		return CommonConstants.BASE_URL;
	}

	public static String getAppCustomSettingsUrl() {
		return CommonConstants.CUSTOM_SETTINGS_URL;
	}

	/**
	 * Fixed at false, so each getter below takes its non-sandbox branch.
	 */
	public static boolean isSandboxApp() {
		return false;
	}

	public static String getSandboxDirPrefix() {
		return mCurrentAppId;
	}

	public static String getApiKey() {
		return isSandboxApp() ? mApiKey : CommonConstants.WM_API_KEY;
	}

	public static String getApiSecretKey() {
		return isSandboxApp() ? mApiSecret : CommonConstants.WM_API_SECRET;
	}

	public static String getAppName() {
		return isSandboxApp() ? mAppName : CommonConstants.APP_NAME;
	}

	/**
	 * Decodes a new Bitmap from the bundled drawable on every call, with no caching.
	 */
	public static Bitmap getAppIcon() {
		return (isSandboxApp() && mAppIcon != null) ? mAppIcon : BitmapFactory.decodeResource(getAppResources(), com.obvizo.currusco.R.drawable.icon);
	}

	public static Bitmap getAppSplashscreen() {
		return (isSandboxApp() && mAppSplashscreen != null) ? mAppSplashscreen : BitmapFactory.decodeResource(getAppResources(), com.obvizo.currusco.R.drawable.splash2x);
	}
}
