package com.obvizo.v2.utils;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * The app's web chrome client: logs the pages' console messages.
 */
public class CustomWebChromeClient extends WebChromeClient {

	private static final String TAG = CustomWebChromeClient.class.getSimpleName();

	@Override
	public boolean onConsoleMessage(ConsoleMessage pMessage) {
		GBLog.d(TAG, pMessage.sourceId() + ":" + pMessage.lineNumber() + " " + pMessage.message());
		return true;
	}
}
