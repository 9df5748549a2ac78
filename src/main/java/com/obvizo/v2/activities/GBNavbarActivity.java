package com.obvizo.v2.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.obvizo.currusco.R;
import com.obvizo.v2.views.CommonNavbar;

/**
 * Base of the screens made of a navbar over a content view (mContent), into which the subclass
 * inflates its layout. The intent's "sectionIndex" extra is the section whose navbar shows.
 */
public class GBNavbarActivity extends Activity {

	protected String mSectionId;
	protected ViewGroup mContent;
	protected CommonNavbar mNavBar;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Null when the intent has no "sectionIndex" extra.
		mSectionId = getIntent().getStringExtra("sectionIndex");
		// Subclasses may use mContent and mNavBar only after this onCreate, since both come from
		// this layout.
		setContentView(R.layout.gb_navbar_activity);
		mContent = (ViewGroup) findViewById(R.id.navbar_activity_content);
		mNavBar = (CommonNavbar) findViewById(R.id.navbar);
		mNavBar.initUI(mSectionId, -1);
	}
}
