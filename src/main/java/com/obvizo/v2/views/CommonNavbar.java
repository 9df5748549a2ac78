package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;

/**
 * The title bar of a section's screen, with buttons at its left and right and, on detail
 * screens, a toolbar.
 */
public class CommonNavbar extends RelativeLayout {

	private final TextView mTitle;
	private final LinearLayout mLeftButtons;
	private final LinearLayout mRightButtons;

	/** What the bar does as the content scrolls under it (the screens apply HIDE). */
	public NavbarEffect mNavbarEffect = NavbarEffect.NONE;

	public CommonNavbar(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		setBackgroundColor(getResources().getColor(R.color.navbar_background));
		mTitle = new TextView(pContext);
		mTitle.setTextColor(getResources().getColor(R.color.navbar_text));
		mTitle.setTextSize(18);
		mTitle.setGravity(Gravity.CENTER);
		// The title spans the whole bar, so its text stays centred whatever the buttons' widths.
		// Views added later draw over it.
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// addToolbar places a toolbar by the right container's id, so the containers must exist
		// first.
		mLeftButtons = buttonsContainer(pContext, R.id.navbar_left_buttons, ALIGN_PARENT_LEFT);
		mRightButtons = buttonsContainer(pContext, R.id.navbar_right_buttons, ALIGN_PARENT_RIGHT);
	}

	private LinearLayout buttonsContainer(Context pContext, int pId, int pSide) {
		LinearLayout container = new LinearLayout(pContext);
		container.setId(pId);
		container.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(pSide);
		addView(container, params);
		return container;
	}

	/**
	 * Shows the title of a section, or of its subsection when one is given.
	 */
	public void initUI(String pSectionId, int pSubsectionIndex) {
		String subsectionTitle = Settings.getGbsettingsSectionsSubsectionsTitle(pSectionId, pSubsectionIndex);
		// A null subsection title falls back to the section's own title.
		mTitle.setText(subsectionTitle != null ? subsectionTitle : Settings.getGbsettingsSectionsTitle(pSectionId));
	}

	/**
	 * Shows the given title in place of the section's, unless it is empty.
	 */
	public void overrideNavbarTextIfAny(String pText) {
		if (pText != null && pText.length() > 0)
			mTitle.setText(pText);
	}

	/**
	 * Keeps the section's navbar effect; a TRANSPARENT bar lets the content show through.
	 */
	public void setNavbarEffect(NavbarEffect pEffect, String pSectionId) {
		mNavbarEffect = pEffect;
		if (pEffect == NavbarEffect.TRANSPARENT)
			getBackground().setAlpha(128);
	}

	/**
	 * A bar with neither background nor title: only its buttons show over the content.
	 */
	public void setNavbarTransparent() {
		setBackgroundColor(Color.TRANSPARENT);
		mTitle.setVisibility(View.INVISIBLE);
	}

	public void addLeftButton(CommonNavbarButton pButton, View.OnClickListener pListener) {
		pButton.setOnClickListener(pListener);
		mLeftButtons.addView(pButton);
	}

	public void addRightButton(CommonNavbarButton pButton, View.OnClickListener pListener) {
		pButton.setOnClickListener(pListener);
		mRightButtons.addView(pButton);
	}

	/**
	 * Puts a toolbar in the bar: at its right, before the right buttons, or in its middle.
	 */
	public void addToolbar(AbstractToolbar pToolbar, boolean pShowTitle, boolean pAlignRight) {
		// INVISIBLE rather than GONE, so the title's layout does not change.
		mTitle.setVisibility(pShowTitle ? View.VISIBLE : View.INVISIBLE);
		int margin = getResources().getDimensionPixelSize(R.dimen.navbar_toolbar_margin);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.setMargins(margin, margin, margin, margin);
		if (pAlignRight)
			params.addRule(LEFT_OF, R.id.navbar_right_buttons);
		else
			params.addRule(CENTER_HORIZONTAL);
		addView(pToolbar, params);
	}

	/**
	 * Squeezes the bar's content as the bar slides away, from one vertical scale to the next.
	 */
	public void setAspectScaleAnim(float pOldScaleY, float pNewScaleY) {
		// Clamped to 0..1, so content never flips or grows. Alpha follows the scale: 0.5 gives
		// half height at half opacity. pOldScaleY is not read.
		float scale = Math.max(0f, Math.min(1f, pNewScaleY));
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setScaleY(scale);
			getChildAt(i).setAlpha(scale);
		}
	}

	/**
	 * The view that holds the bar's content, which a screen lays out where the bar slides to.
	 */
	public View getContainer() {
		// Both getters return the bar itself, so moving or fading either moves or fades the whole
		// bar.
		return this;
	}

	/**
	 * The view that draws the bar's background (the bar itself).
	 */
	public View getBackgroundImage() {
		return this;
	}

	/**
	 * Shows the bar's content while some of the bar is on the screen (its bottom below the
	 * screen's top), hides it once the bar has slid away.
	 */
	public void checkNavBarLayout(int pBottom) {
		// INVISIBLE keeps the bar's size, so layouts that depend on it do not jump.
		setVisibility(pBottom > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
