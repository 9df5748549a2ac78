package com.obvizo.v2.activities;

import android.os.Bundle;
import android.widget.GridView;

import com.obvizo.v2.data.Settings;

/**
 * The home root that shows the root targets' titles in a grid of 3 columns.
 */
public class GridHomeActivity extends HomeBaseActivity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		GridView grid = new GridView(this);
		// Grid cells centre their title; the colour comes from the grid setting, not the list
		// roots' black.
		grid.setNumColumns(3);
		initTargetsList(grid, 16, Settings.getGbsettingsRootGridTextfontColor());
	}
}
