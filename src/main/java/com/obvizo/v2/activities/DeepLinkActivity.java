package com.obvizo.v2.activities;

import android.app.Activity;
import android.os.Bundle;

import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.utils.GBLog;

/**
 * Opens a link from outside the app (the "externalLinkIntentData" extra) through the links
 * manager; a link that leads nowhere opens the root instead.
 */
public class DeepLinkActivity extends Activity implements GBLinksManager.DeepLinkListener {

	private static final String TAG = DeepLinkActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		String link = getIntent().getStringExtra("externalLinkIntentData");
		boolean handled = false;
		// Any exception is logged and handled as an unhandled link, so the root still opens.
		try {
			handled = GBLinksManager.instance().launchInternalLinkChecking(this, this, link, null, true);
		} catch (Exception e) {
			GBLog.e(TAG, "Link impossible to read " + link, e);
		}
		if (!handled)
			onDeepLinkingFailed(link);
	}

	@Override
	public void onDeepLinkingFailed(String pUrl) {
		// Opens the root with no section.
		startActivity(NavigationAndDetailsFactory.getNavigationIntent(this, null));
		// This screen is finished so Back from the root does not return to it.
		finish();
	}

	/**
	 * The link's screen is on top: this one is no longer needed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
}
