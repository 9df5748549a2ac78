package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

/**
 * A home root: a menu of the root targets in mMainContainer; a choice opens the section in a
 * HomeRootActivity.
 */
public class HomeBaseActivity extends Activity {

	private static final String TAG = HomeBaseActivity.class.getSimpleName();

	protected ViewGroup mMainContainer;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.home_base_activity);
		mMainContainer = (ViewGroup) findViewById(R.id.home_base_container);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Opens a section: a click-to section runs its link, any other is shown in a HomeRootActivity.
	 */
	public void goToSection(String pSectionId) {
		GBLog.d(TAG, "goToSection " + pSectionId);
		// A click-to section has no screen: its link runs in its place.
		if (Settings.getGbsettingsSectionsType(pSectionId) == SettingsConstants.ModuleType.CLICKTO) {
			GBLinksManager.instance().manageClickToCallLink(this, pSectionId);
		} else {
			startActivity(new Intent(this, HomeRootActivity.class).putExtra("sectionId", pSectionId));
			overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}

	/**
	 * Adds the list to mMainContainer, filled with the root targets' titles; a click opens the
	 * section. The section of a "sectionId" extra is opened at once.
	 * @param pTextSizeSp the titles' text size
	 * @param pTextColor the titles' colour
	 */
	protected void initTargetsList(AbsListView pList, final float pTextSizeSp, final int pTextColor) {
		String[] targets = Settings.getGbsettingsRootTargets();
		// With no root targets in the settings, the menu is empty rather than failing on a null
		// array.
		final String[] items = targets != null ? targets : new String[0];
		// Grid cells centre their title; list rows keep it left, centred vertically.
		final boolean centered = pList instanceof GridView;
		// 12 dp on every side, converted to pixels for this screen's density.
		final int padding = UiUtils.convertDpToPixel(12, this);
		pList.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.length;
			}

			@Override
			public Object getItem(int pPosition) {
				return items[pPosition];
			}

			@Override
			public long getItemId(int pPosition) {
				return pPosition;
			}

			@Override
			public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
				// A recycled view keeps its styling and only gets new text, so any styling set
				// below must be the same for every row.
				TextView item = (TextView) pConvertView;
				if (item == null) {
					item = new TextView(HomeBaseActivity.this);
					item.setPadding(padding, padding, padding, padding);
					item.setGravity(centered ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
					item.setTextSize(pTextSizeSp);
					item.setTextColor(pTextColor);
				}
				// Items hold section ids; a row shows the section's title.
				item.setText(Settings.getGbsettingsSectionsTitle(items[pPosition]));
				return item;
			}
		});
		pList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				goToSection(items[pPosition]);
			}
		});
		mMainContainer.addView(pList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The extra's section opens after the menu is built. A non-click-to section starts a
		// screen over this one, so Back returns to the menu.
		String sectionId = getIntent().getStringExtra("sectionId");
		if (sectionId != null)
			goToSection(sectionId);
	}
}
