package com.obvizo.v2.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

/**
 * The home root that lists the root targets' titles as a plain list.
 */
public class FromScratchHomeActivity extends HomeBaseActivity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Titles at 18 sp in black; list rows are left-aligned and centred vertically.
		initTargetsList(new ListView(this), 18, Color.BLACK);
	}
}
