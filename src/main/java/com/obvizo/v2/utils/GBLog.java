package com.obvizo.v2.utils;

import android.util.Log;

/**
 * App-wide logging on top of android.util.Log. A null tag or message is logged as "null".
 */
public final class GBLog {

	private static final String PREFIX = "GB/";

	private GBLog() {
	}

	public static void v(String pTag, String pMessage) {
		Log.v(PREFIX + pTag, String.valueOf(pMessage));
	}

	public static void d(String pTag, String pMessage) {
		Log.d(PREFIX + pTag, String.valueOf(pMessage));
	}

	public static void i(String pTag, String pMessage) {
		Log.i(PREFIX + pTag, String.valueOf(pMessage));
	}

	/**
	 * Milestones of the app's life (start, sync steps), logged at warning level so they stand out.
	 */
	public static void important(String pTag, String pMessage) {
		Log.w(PREFIX + pTag, "!! " + pMessage);
	}

	public static void w(String pTag, String pMessage) {
		Log.w(PREFIX + pTag, String.valueOf(pMessage));
	}

	public static void e(String pTag, String pMessage) {
		Log.e(PREFIX + pTag, String.valueOf(pMessage));
	}

	public static void e(String pTag, String pMessage, Throwable pError) {
		Log.e(PREFIX + pTag, String.valueOf(pMessage), pError);
	}

	/**
	 * Logs a long text in chunks, as Log cuts long messages.
	 */
	public static void bigString(String pTag, StringBuilder pText) {
		for (int i = 0; i < pText.length(); i += 3000) {
			d(pTag, pText.substring(i, Math.min(pText.length(), i + 3000)));
		}
	}
}
