package com.obvizo.v2.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvizo.currusco.R;

/**
 * The in-app browser: shows the page of the "url" extra, opened from the section of the
 * "sectionId" extra.
 */
public class CustomBrowserActivity extends Activity {

	protected WebView mWebView;
	protected String mSectionId;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.custom_browser_activity);
		mSectionId = getIntent().getStringExtra("sectionId");
		mWebView = (WebView) findViewById(R.id.custom_browser_webview);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
