package com.obvizo.v2.activities;

import com.obvizo.v2.NavigationAndDetailsFactory;

/**
 * The page of a push notification, shown in place of the root at a push launch; Back goes on to
 * the root, at the push's section if it names one.
 */
public class NotificationActivity extends CustomBrowserActivity {

	@Override
	public void onBackPressed() {
		// This page took the root's place, so Back starts the root; finish drops the page from the
		// stack.
		startActivity(NavigationAndDetailsFactory.getNavigationIntent(this, mSectionId));
		finish();
	}
}
