/*
 * Builds the upper toolbar as a row of segmented buttons from per-section settings. initUI reads
 * the enabled button slots, keeps at most the first five, and gives each button a corner shape
 * chosen from its position and from whether its neighbours are FONTSIZE buttons, so adjacent
 * shapes join into one bar. Every button gets the same normal background color and texture. When
 * both of these are absent the toolbar counts as flat, and only then are thin separators placed
 * around the font size pair. Items go into the inherited itemsList and into the container in slot
 * order.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;

import java.util.List;

public class ArticleDetailToolbarUp extends AbstractToolbar{
	private static final String TAG = ArticleDetailToolbarUp.class.getSimpleName();
	
	/**
	 * Receives buttons and separators in the order they are created.
	 */
	private ViewGroup itemsContainer;
	
	
	/***************************************************/
	/** Constructors and initUI                    **/
	/***************************************************/

	public ArticleDetailToolbarUp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public ArticleDetailToolbarUp(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public ArticleDetailToolbarUp(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}
	
	/**
	 * Sets WRAP_CONTENT params on this view, then builds the buttons. Nothing is removed first, so
	 * a second call appends another set.
	 */
	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		
		/**
		 * Generic UI init
		 */
		mListener = pListener;
		itemsContainer = (ViewGroup)findViewById(R.id.toolbar_items);
		
		/**
		 * Create the buttons of the toolbar
		 */
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		// Caps the row at five buttons. For example, seven enabled slots leave only the first
		// five.
		indexes = indexes.subList(0, Math.min(indexes.size(), 5));
		for (int i = 0; i < indexes.size() && i < 5; i++) {
			
			// i is the button's position in the shown row and index is its settings slot.
			// Neighbour lookups use positions, while settings reads use slots.
			int index = indexes.get(i);
			// For neighbour position
			int previousIdx = i - 1;
			// Neighbour types are looked up in the shown part of the enabled list. Positions past
			// either end count as UNKNOWN, which is never FONTSIZE.
			SettingsConstants.ToolbarButtonType previousButtonType = (previousIdx >= 0 && previousIdx < indexes.size()) ? Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, indexes.get(previousIdx)) : SettingsConstants.ToolbarButtonType.UNKNOWN;
			SettingsConstants.ToolbarButtonType type = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index);
			int nextIdx = i+1;
			SettingsConstants.ToolbarButtonType nextButtonType = (nextIdx >= 0 && nextIdx < indexes.size()) ? Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, indexes.get(nextIdx)) : SettingsConstants.ToolbarButtonType.UNKNOWN;
			UpToolbarItem.Type navbarButtonType = UpToolbarItem.Type.ROUNDED;
			
			// Set the navBar Type
			
			if (indexes.size() == 1) {
				navbarButtonType = UpToolbarItem.Type.ROUNDED;
			} else {
				if (i == 0) {
					if (nextButtonType == SettingsConstants.ToolbarButtonType.FONTSIZE)
						navbarButtonType = UpToolbarItem.Type.ROUNDED;
					else
						navbarButtonType = UpToolbarItem.Type.ROUNDED_LEFT;
				} else if (i == indexes.size()-1) {
					if (previousButtonType == SettingsConstants.ToolbarButtonType.FONTSIZE)
						navbarButtonType = UpToolbarItem.Type.ROUNDED;
					else
						navbarButtonType = UpToolbarItem.Type.ROUNDED_RIGHT;
				} else {
					// The previous neighbour is checked first, so a middle button with FONTSIZE on
					// both sides gets ROUNDED_LEFT.
					if (previousButtonType == SettingsConstants.ToolbarButtonType.FONTSIZE)
						navbarButtonType = UpToolbarItem.Type.ROUNDED_LEFT;
					else if (nextButtonType == SettingsConstants.ToolbarButtonType.FONTSIZE)
						navbarButtonType = UpToolbarItem.Type.ROUNDED_RIGHT;
					else
						navbarButtonType = UpToolbarItem.Type.ROUNDED_NONE;
				}
			}
			// Option 1: Use flat button
			// Option 2: Use image-button
			int offBackgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionId);
			String imageOff = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionId);
			Bitmap offBackgroundTexture = null;
			if (imageOff != null)
				offBackgroundTexture = DataManager.instance().getSettingsBitmap(imageOff);
			
			boolean isFlatToolbarUp = true;
			// A color of 0 (fully transparent) with no texture marks the toolbar as flat, which
			// enables the separators in the FONTSIZE case.
			if (offBackgroundColor != 0 || offBackgroundTexture != null) {
				isFlatToolbarUp = false;
			}
			
			Bitmap icon = null;
			switch (type) {
				case FAVORITE:
					// The button variable is declared inside this case but is scoped to the whole
					// switch, so later cases assign it without declaring it. Moving or removing
					// this case requires moving the declaration too.
					UpToolbarItem button = new UpToolbarItem(pContext);
					// Get the icon and fill the button UI
					icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index));
					button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, icon, navbarButtonType, pListener, CommonToolbarItem.ItemType.FAVORITE);
					// Add the button in the toolbar list
					itemsList.add(button);
					itemsContainer.addView(button);
					break;
				case FONTSIZE:
					// onColor stays white unless the toolbar is flat. This does not matter,
					// because separators are drawn only when the toolbar is flat.
					Bitmap onColorTexture = null;
					int onColor = Color.WHITE;
					if (isFlatToolbarUp) {
						String imageOn = Settings.getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(pSectionId);
						if (imageOn != null)
							onColorTexture = DataManager.instance().getSettingsBitmap(imageOn);
						onColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalcolor(pSectionId);
					}
					// Add separator only if NOT the first item
					if (index != indexes.get(0) && isFlatToolbarUp) {
						View vLeft = new View(pContext);
						// applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the
						// separator is exactly 1 pixel wide on any density and as tall as its
						// parent.
						vLeft.setLayoutParams(new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics()), LayoutParams.MATCH_PARENT));
						if (onColorTexture != null)
							vLeft.setBackgroundDrawable(new BitmapDrawable(onColorTexture));
						else
							vLeft.setBackgroundColor(onColor);
						// An alpha of 75 out of 255 draws the separator at about 29% opacity over
						// the bar.
						vLeft.getBackground().setAlpha(75);
						itemsContainer.addView(vLeft);
					}
					// Add minus button
					button = new UpToolbarItem(pContext);
					icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionId, index));
					// The minus button is always ROUNDED_LEFT and the plus button ROUNDED_RIGHT,
					// so the pair forms its own closed segment. This is why the pair's neighbours
					// round the side facing it.
					button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, icon, UpToolbarItem.Type.ROUNDED_LEFT, pListener, CommonToolbarItem.ItemType.FONT_MINUS);
					// Add the button in the navigation bar list
					itemsList.add(button);
					itemsContainer.addView(button);
					// Add plus button
					button = new UpToolbarItem(pContext);
					icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionId, index));
					button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, icon, UpToolbarItem.Type.ROUNDED_RIGHT, pListener, CommonToolbarItem.ItemType.FONT_PLUS);
					// Add the button in the navigation bar list
					itemsList.add(button);
					itemsContainer.addView(button);
					// Add separator only if NOT the last item
					if (index != indexes.get(indexes.size()-1) && isFlatToolbarUp) {
						View vRight = new View(pContext);
						vRight.setLayoutParams(new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics()), LayoutParams.MATCH_PARENT));
						if (onColorTexture != null)
							vRight.setBackgroundDrawable(new BitmapDrawable(onColorTexture));
						else
							vRight.setBackgroundColor(onColor);
						vRight.getBackground().setAlpha(75);
						itemsContainer.addView(vRight);
					}
					break;
				case SHARE:
					button = new UpToolbarItem(pContext);
					// Get the icon and fill the button UI
					icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index));
					button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, icon, navbarButtonType, pListener, CommonToolbarItem.ItemType.SHARE);
					// Add the button in the toolbar list
					itemsList.add(button);
					itemsContainer.addView(button);
					break;
				case COMMENT:
					button = new UpToolbarItem(pContext);
					// Get the icon and fill the button UI
					icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index));
					button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, icon, navbarButtonType, pListener, CommonToolbarItem.ItemType.COMMENT);
					// Add the button in the toolbar list
					itemsList.add(button);
					itemsContainer.addView(button);
					break;
				case LIKE:
					/**
					 * ICON
					 * Add Facebook like button item only if a facebook id is found
					 */
					String facebookId = GBApplication.getAppResources().getString(R.string.app_id_facebook);
					// The neighbours' shapes were chosen counting this button, so when it is left
					// out, those shapes stay as if it were present.
					if (facebookId.length() != 0) {
						button = new UpToolbarItem(pContext);
						// Get the icon and fill the button UI
						icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index));
						button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, icon, navbarButtonType, pListener, CommonToolbarItem.ItemType.LIKE);
						// Add the button in the navigation bar list
						itemsList.add(button);
						itemsContainer.addView(button);
					}
					break;
				case POCKET:
					/**
					 * Add Pocket button item only if a pocket consumer key is found
					 */
					String pocketId = PocketSharer.getInstance().getPocketConsumerKey();
					// A null consumer key leaves the Pocket button out. As with LIKE, the
					// neighbours' shapes already counted it.
					if (pocketId != null) {
						icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index));
						button = new UpToolbarItem(pContext);
						button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, icon, navbarButtonType, pListener, CommonToolbarItem.ItemType.POCKET);
						itemsList.add(button);
						itemsContainer.addView(button);
					}
					break;
				// UNKNOWN and unhandled types only log a warning and add no view.
				case UNKNOWN:
					GBLog.w(TAG, "Toolbar button type unknown");
					break;
				default:
					GBLog.w(TAG, "Toolbar button type not managed");
			}
		}
	}
}
