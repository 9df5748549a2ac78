package com.obvizo.v2.views.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * The row of a SoundCloud list's page infos, over its tracks: the section's title, in its title
 * font, on the rows' background. A tap on it opens nothing.
 */
public class SoundCloudListClassicCell1 extends TextView {

	public SoundCloudListClassicCell1(Context pContext) {
		super(pContext);
	}

	/**
	 * Takes every style from the section's settings, so it must run before the row is shown.
	 * Calling it again re-reads them all.
	 */
	public void initUI(String pSectionId) {
		int padding = getResources().getDimensionPixelSize(R.dimen.sound_cell_padding);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
		// The section's colour and its opacity setting make one background value together.
		setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId)));
		setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId)));
		setTextSize(Settings.getGbsettingsSectionsTitlefontSize(pSectionId));
		setTextColor(Settings.getGbsettingsSectionsTitlefontColor(pSectionId));
		setText(Settings.getGbsettingsSectionsTitle(pSectionId));
	}
}
