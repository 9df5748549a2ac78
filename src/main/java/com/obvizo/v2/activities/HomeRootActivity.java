package com.obvizo.v2.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.obvizo.currusco.R;

/**
 * Shows the section of the "sectionId" extra, opened from a home root's menu or a link.
 */
public class HomeRootActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		// mContent must be set before RootActivity.onCreate runs.
		setContentView(R.layout.home_root_activity);
		mContent = (ViewGroup) findViewById(R.id.home_root_content);
		super.onCreate(pSavedInstanceState);
		// On recreation, the restored fragment is left in place, not replaced.
		if (pSavedInstanceState == null)
			switchMenuEntry(getIntent().getStringExtra("sectionId"));
	}
}
