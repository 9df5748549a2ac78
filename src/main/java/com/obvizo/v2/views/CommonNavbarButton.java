package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * A button of the navbar: a text or an icon, on the section's button background.
 */
public class CommonNavbarButton extends LinearLayout {

	/** ROUNDED: on a rounded background; FLAT: the icon or text alone. */
	public enum CommonNavbarButtonType {
		ROUNDED, FLAT
	}

	public CommonNavbarButton(Context pContext) {
		super(pContext);
		setGravity(Gravity.CENTER);
	}

	/**
	 * @param pText the button's text, or null for an icon button
	 * @param pIconColor colour of the text and icon
	 * @param pBackground background texture, or null for the background colour
	 * @param pIcon the icon, or null
	 * @param pWidth width in pixels, or a ViewGroup.LayoutParams size
	 * @param pIsLeft whether the button sits at the bar's left (its margin is on that side)
	 * @param pIsRight whether it sits at the bar's right
	 */
	public void initUI(Context pContext, String pText, int pIconColor, Bitmap pBackground, int pBackgroundColor, Bitmap pIcon,
			CommonNavbarButtonType pType, String pSectionId, int pWidth, boolean pIsLeft, boolean pIsRight) {
		int margin = pContext.getResources().getDimensionPixelSize(R.dimen.navbar_button_margin);
		LayoutParams params = new LayoutParams(pWidth, pContext.getResources().getDimensionPixelSize(R.dimen.navbar_button_height));
		// The outer margin sits only on the side facing the bar's edge. With both flags false
		// there is none.
		params.setMargins(pIsLeft ? margin : 0, 0, pIsRight ? margin : 0, 0);
		setLayoutParams(params);
		setPadding(margin, 0, margin, 0);

		// FLAT sets no background, so pBackground and pBackgroundColor go unused.
		if (pType == CommonNavbarButtonType.ROUNDED) {
			// A texture takes precedence over the colour.
			if (pBackground != null) {
				setBackgroundDrawable(new BitmapDrawable(pContext.getResources(), pBackground));
			} else {
				GradientDrawable background = new GradientDrawable();
				background.setColor(pBackgroundColor);
				background.setCornerRadius(pContext.getResources().getDimension(R.dimen.navbar_button_radius));
				setBackgroundDrawable(background);
			}
		}
		if (pIcon != null) {
			ImageView icon = new ImageView(pContext);
			// The icon is tinted to pIconColor, the same colour as the text.
			icon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(pIcon, null, pIconColor));
			int size = pContext.getResources().getDimensionPixelSize(R.dimen.navbar_button_icon_size);
			// The icon must be the first child, because createTwoStatesButton reads getChildAt(0)
			// as the ImageView.
			addView(icon, new LayoutParams(size, size));
		}
		// With both given, the icon shows before the text.
		if (pText != null) {
			TextView text = new TextView(pContext);
			text.setText(pText);
			text.setTextColor(pIconColor);
			text.setTextSize(16);
			addView(text);
		}
	}

	/**
	 * A back arrow on the section's navbar button background.
	 */
	public static CommonNavbarButton createBackButton(Activity pActivity, String pSectionId) {
		// Only the back button takes the left margin; share, overflow and two-state buttons take
		// the right.
		return createIconButton(pActivity, pSectionId, R.drawable.navbar_back, R.string.navbar_back, true);
	}

	/**
	 * A back arrow of the given colour on the given background colour (0: none).
	 */
	public static CommonNavbarButton createCustomColorsBackButton(Activity pActivity, String pSectionId, int pColor, int pBackgroundColor) {
		CommonNavbarButton button = new CommonNavbarButton(pActivity);
		button.initUI(pActivity, null, pColor, null, pBackgroundColor, DataManager.instance().getBitmapFromResources(R.drawable.navbar_back),
				pBackgroundColor == 0 ? CommonNavbarButtonType.FLAT : CommonNavbarButtonType.ROUNDED, pSectionId,
				ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
		// Icon buttons have no text, so this is their only label for accessibility.
		button.setContentDescription(pActivity.getString(R.string.navbar_back));
		return button;
	}

	/**
	 * The button that shares the item shown.
	 */
	public static CommonNavbarButton createShareButton(Activity pActivity, String pSectionId) {
		return createIconButton(pActivity, pSectionId, R.drawable.navbar_share, R.string.navbar_share, false);
	}

	/**
	 * The button that shows more actions (three dots).
	 */
	public static CommonNavbarButton createOverflowButton(Activity pActivity, String pSectionId) {
		return createIconButton(pActivity, pSectionId, R.drawable.navbar_overflow, R.string.navbar_more, false);
	}

	/**
	 * A button with two icons: pIconOff while it is not selected, pIconOn while it is.
	 */
	public static CommonNavbarButton createTwoStatesButton(Activity pActivity, String pSectionId, int pIconOff, int pIconOn) {
		CommonNavbarButton button = createIconButton(pActivity, pSectionId, pIconOff, R.string.navbar_switch, false);
		StateListDrawable icons = new StateListDrawable();
		// The on icon is tinted like the off icon. StateListDrawable takes the first matching
		// state, so the selected entry must come before the empty set, which matches any state.
		icons.addState(new int[] {android.R.attr.state_selected}, new BitmapDrawable(pActivity.getResources(),
				UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getBitmapFromResources(pIconOn), null, Settings.getGbsettingsNavbarButtoniconcolor())));
		// The off icon, already tinted by createIconButton.
		icons.addState(new int[0], ((ImageView) button.getChildAt(0)).getDrawable());
		((ImageView) button.getChildAt(0)).setImageDrawable(icons);
		return button;
	}

	/**
	 * An icon in the navbar buttons' colour on the section's navbar button background.
	 */
	private static CommonNavbarButton createIconButton(Activity pActivity, String pSectionId, int pIcon, int pDescription, boolean pIsLeft) {
		CommonNavbarButton button = new CommonNavbarButton(pActivity);
		// The section's button colour with its opacity setting applied.
		int backgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(pSectionId));
		button.initUI(pActivity, null, Settings.getGbsettingsNavbarButtoniconcolor(),
				DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(pSectionId)),
				backgroundColor, DataManager.instance().getBitmapFromResources(pIcon), CommonNavbarButtonType.ROUNDED, pSectionId,
				ViewGroup.LayoutParams.WRAP_CONTENT, pIsLeft, !pIsLeft);
		button.setContentDescription(pActivity.getString(pDescription));
		return button;
	}
}
