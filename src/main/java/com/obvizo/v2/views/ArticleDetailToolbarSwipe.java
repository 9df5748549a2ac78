/*
 * Builds a toolbar whose buttons come from per-section settings. Each constructor inflates the
 * same layout into this view, and initUI must then be called to find the background and items
 * container, paint the background, and add one ToolbarSwipeItem per enabled button index, in list
 * order. Each item goes both into the inherited itemsList and into the container, except that a
 * FONTSIZE button yields two items wrapped in a vertical sub-layout. LIKE and POCKET buttons are
 * left out when their Facebook id or Pocket consumer key is absent.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;

import java.util.List;

public class ArticleDetailToolbarSwipe extends AbstractToolbar {
	private static final String TAG = ArticleDetailToolbarSwipe.class.getSimpleName();
	
	/**
	 * Shows the section's background drawable; it is looked up in initUI, not in the constructors.
	 */
	private ImageView background;
	/**
	 * Parent view that receives the buttons in the order of the enabled indexes.
	 */
	private ViewGroup itemsContainer;
	
	
	/***************************************************/
	/** Constructors and initUI                    **/
	/***************************************************/

	public ArticleDetailToolbarSwipe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attaching the inflated layout to this view is what lets initUI find its children with
		// findViewById; the other two constructors do the same.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}

	public ArticleDetailToolbarSwipe(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}

	public ArticleDetailToolbarSwipe(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}

	/**
	 * Stores the listener in the inherited mListener field and builds the buttons. Nothing is
	 * removed first, so each call appends another full set of items to itemsList and to the
	 * container.
	 */
	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
		mListener = pListener;
		
		/**
		 * Generic UI init
		 */
		setBackgroundColor(Color.WHITE);
		// Both lookups depend on the layout inflated by the constructor, so initUI cannot run
		// before construction has finished.
		background = (ImageView)findViewById(R.id.toolbar_background_swipe);
		itemsContainer = (ViewGroup)findViewById(R.id.toolbar_items_swipe);
		
		/**
		 * Specific UI init
		 */
		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
		// The drawable is built from the section's background image URL, with the background color
		// passed along.
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
		background.setImageDrawable(backgroundDrawable);
		
		/**
		 * Create the buttons of the toolbar
		 */
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		// Each i is a settings slot, not a position: the button type and its icon URL are both
		// read with that same slot.
		for (int i: indexes) {
			Bitmap icon = null;
			ToolbarSwipeItem item = null;
			SettingsConstants.ToolbarButtonType buttonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
			switch (buttonType) {
				case SHARE:
					/**
					 * Add ToolbarSwipeItem for share
					 */
					icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
					item = new ToolbarSwipeItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.SHARE);
					itemsList.add(item);
					itemsContainer.addView(item);
					break;
				case FAVORITE:
					/**
					 * Add ToolbarSwipeItem for favorite
					 */
					icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
					item = new ToolbarSwipeItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FAVORITE);
					itemsList.add(item);
					itemsContainer.addView(item);
					break;
				case COMMENT:
					/**
					 * Add ToolbarSwipeItem for comment
					 */
					icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
					item = new ToolbarSwipeItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.COMMENT);
					itemsList.add(item);
					itemsContainer.addView(item);
					break;
				case LIKE:
					/**
					 * Add ToolbarSwipeItem for like on facebook
					 * Add it only if a facebook id is provided
					 */
					String facebookId = GBApplication.getAppResources().getString(R.string.app_id_facebook);
					// An empty Facebook id means no LIKE item, and nothing is logged, so the
					// buttons that follow simply close up.
					if (facebookId.length() != 0) {
						icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
						item = new ToolbarSwipeItem(pContext);
						item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.LIKE);
						itemsList.add(item);
						itemsContainer.addView(item);
					}
					break;
				case FONTSIZE:
					// One FONTSIZE slot produces two items, minus then plus, stacked vertically
					// with a top margin. itemsList receives both items, while the container
					// receives only this wrapper.
					LinearLayout ll = new LinearLayout(pContext);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setGravity(Gravity.CENTER_HORIZONTAL);
					LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					llParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_swipe_icon_margin_top);
					ll.setLayoutParams(llParams);
					
					/**
					 * Add ToolbarSwipeItem for font minus
					 */
					icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionId, i));
					item = new ToolbarSwipeItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_MINUS);
					itemsList.add(item);
					ll.addView(item);
					
					/**
					 * Add ToolbarSwipeItem for font plus
					 */
					icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionId, i));
					item = new ToolbarSwipeItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_PLUS);
					itemsList.add(item);
					ll.addView(item);
					itemsContainer.addView(ll);
					break;
				case POCKET:
					/**
					 * Add ToolbarSwipeItem for share on Pocket
					 * Add it only if a pocket consumer key is provided
					 */
					String pocketId = PocketSharer.getInstance().getPocketConsumerKey();
					// A null consumer key leaves the Pocket item out entirely.
					if (pocketId != null) {
						icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
						item = new ToolbarSwipeItem(pContext);
						item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.POCKET);
						itemsList.add(item);
						itemsContainer.addView(item);
					}
					break;
				// UNKNOWN and any other unhandled type only log a warning and add no view.
				case UNKNOWN:
					GBLog.w(TAG, "Toolbar button type unknown");
					break;
				default:
					GBLog.w(TAG, "Toolbar button type not managed");
			}
		}
	}
}
