package com.obvizo.v2.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view client: logs the pages that fail to load.
 */
public class CustomWebViewClient extends WebViewClient {

	private static final String TAG = CustomWebViewClient.class.getSimpleName();

	@Override
	public void onReceivedError(WebView pView, int pErrorCode, String pDescription, String pFailingUrl) {
		GBLog.w(TAG, "Page " + pFailingUrl + " failed: " + pDescription);
	}
}
