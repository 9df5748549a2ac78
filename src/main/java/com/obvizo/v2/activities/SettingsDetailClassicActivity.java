/*
 * Shows a settings section's credits screen: the app name, its version line and the credits text,
 * each styled from the section's settings. The section id comes in as the "sectionId" extra and is
 * the key for every style lookup. The app name takes the title font, colour and size; the version
 * and credits take the subtitle colour and size.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

/**
 * The credits screen of a settings section: the app's name and version, then the section's
 * credits text when its settings have one. In the section's fonts and colours.
 */
public class SettingsDetailClassicActivity extends Activity {

	private static final String TAG = SettingsDetailClassicActivity.class.getSimpleName();

	/**
	 * No transition animation is overridden here, so the system default applies.
	 */
	public static void startActivity(Activity pActivity, String pSectionId) {
		pActivity.startActivity(new Intent(pActivity, SettingsDetailClassicActivity.class).putExtra("sectionId", pSectionId));
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.settings_detail_classic_activity);
		String sectionId = getIntent().getStringExtra("sectionId");

		// The section's list background colour is combined with its list opacity setting through
		// UiUtils.addOpacity.
		findViewById(R.id.settings_detail_classic_root).setBackgroundColor(UiUtils.addOpacity(
				Settings.getGbsettingsSectionsListbackgroundcolor(sectionId), Settings.getGbsettingsSectionsListbackgroundopacity(sectionId)));

		TextView appName = (TextView) findViewById(R.id.settings_detail_classic_app_name);
		appName.setText(GBApplication.getAppName());
		appName.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(sectionId));
		appName.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(sectionId));
		appName.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId)));

		// Starts empty so that a failed package lookup still leaves a usable string for the
		// version line.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			GBLog.e(TAG, "No package info", e);
		}
		TextView versionView = (TextView) findViewById(R.id.settings_detail_classic_version);
		// Joins the localized label, " : " and versionName; label L with version 1.0 gives "L :
		// 1.0", and a failed lookup gives "L : ".
		versionView.setText(Languages.getAppVersion() + " : " + version);
		versionView.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(sectionId));
		versionView.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(sectionId));

		// The credits set the subtitle typeface, while the version line sets none and keeps its
		// layout's typeface.
		TextView credits = (TextView) findViewById(R.id.settings_detail_classic_credits);
		credits.setText(Settings.getGbsettingsSectionsCredits(sectionId));
		credits.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(sectionId));
		credits.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(sectionId));
		credits.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId)));
	}
}
