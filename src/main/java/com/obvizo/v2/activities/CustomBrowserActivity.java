package com.obvizo.v2.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.CommonNavbarButton;

/**
 * The in-app browser: shows the page of the "url" extra, opened from the section of the
 * "sectionId" extra, under a navbar with back and share.
 */
public class CustomBrowserActivity extends GBNavbarActivity {

	protected WebView mWebView;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// The section comes from "sectionId", not "sectionIndex" as in the detail screens. It must
		// be set before initUI and the buttons use it.
		mSectionId = getIntent().getStringExtra("sectionId");
		mNavBar.initUI(mSectionId, -1);
		getLayoutInflater().inflate(R.layout.custom_browser_activity, mContent, true);
		mWebView = (WebView) findViewById(R.id.custom_browser_webview);
		// Without a WebViewClient, followed links would leave for an outside browser instead of
		// loading here.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
		mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				onBackPressed();
			}
		});
		mNavBar.addRightButton(CommonNavbarButton.createShareButton(this, mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				// Shares the page shown now, which may differ from the URL that was opened.
				IntentUtils.share(CustomBrowserActivity.this, GBApplication.getAppName(), mWebView.getUrl(), "", mSectionId);
			}
		});
	}

	/**
	 * Back goes back in the pages seen, then closes the browser.
	 */
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			super.onBackPressed();
	}
}
