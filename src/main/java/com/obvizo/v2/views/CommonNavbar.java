package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.Settings;

/**
 * The title bar of a section's screen.
 */
public class CommonNavbar extends RelativeLayout {

	private final TextView mTitle;

	public CommonNavbar(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		setBackgroundColor(getResources().getColor(R.color.navbar_background));
		mTitle = new TextView(pContext);
		mTitle.setTextColor(getResources().getColor(R.color.navbar_text));
		mTitle.setTextSize(18);
		mTitle.setGravity(Gravity.CENTER);
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the title of a section, or of its subsection when one is given.
	 */
	public void initUI(String pSectionId, int pSubsectionIndex) {
		String subsectionTitle = Settings.getGbsettingsSectionsSubsectionsTitle(pSectionId, pSubsectionIndex);
		mTitle.setText(subsectionTitle != null ? subsectionTitle : Settings.getGbsettingsSectionsTitle(pSectionId));
	}
}
