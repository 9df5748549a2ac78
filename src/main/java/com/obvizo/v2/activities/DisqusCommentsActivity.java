/*
 * Opens a section's Disqus comment thread in a WebView under the navbar of GBNavbarActivity. The
 * static starter packs the section, Disqus shortname, page URL and title into intent extras, and
 * onCreate reads them back. A bundled HTML template has its placeholders replaced with these
 * values before it is loaded.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.views.CommonNavbarButton;

import org.json.JSONObject;

/**
 * The Disqus thread of a page: Disqus's embed script for the site's shortname, in a WebView.
 */
public class DisqusCommentsActivity extends GBNavbarActivity {

	/**
	 * The "sectionIndex" key is the extra GBNavbarActivity reads to pick the navbar's section. The
	 * slide animation is set right after startActivity so that it applies to this transition.
	 */
	public static void startActivity(Activity pFrom, String pSectionId, String pDisqusShortname, String pUrl, String pTitle) {
		Intent intent = new Intent(pFrom, DisqusCommentsActivity.class);
		intent.putExtra("sectionIndex", pSectionId);
		intent.putExtra("shortname", pDisqusShortname);
		intent.putExtra("url", pUrl);
		intent.putExtra("title", pTitle);
		pFrom.startActivity(intent);
		pFrom.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		String shortname = getIntent().getStringExtra("shortname");
		getLayoutInflater().inflate(R.layout.disqus_comments_activity, mContent, true);
		mNavBar.overrideNavbarTextIfAny(Languages.getCommentsTitle());
		mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.disqus_webview);
		// The embed is a script, so the thread never renders with JavaScript off.
		webView.getSettings().setJavaScriptEnabled(true);
		// JSONObject.quote wraps the value in double quotes and escapes it, so [URL] and [TITLE]
		// become JavaScript string literals; a title a"b goes in as "a\"b". The shortname goes in
		// unquoted, and must not be null because String.replace throws on a null replacement.
		String html = DataManager.instance().getStringFromResources(R.raw.disqus_html)
				.replace("[SHORTNAME]", shortname)
				.replace("[URL]", JSONObject.quote(getIntent().getStringExtra("url")))
				.replace("[TITLE]", JSONObject.quote(getIntent().getStringExtra("title")));
		// The embed script takes the thread of the page's URL on the site that the shortname names.
		webView.loadDataWithBaseURL("https://" + shortname + ".disqus.com/", html, "text/html", "UTF-8", null);
	}
}
