/*
 * Builds a swipe-style detail toolbar for a sound podcast section from that section's settings.
 * The constructors inflate the same layout into this view, and initUI must run after one of them.
 * initUI turns the whole view white, puts the section background into a dedicated ImageView, and
 * then adds one ToolbarSwipeItem per enabled, supported button index in list order. Each item is
 * recorded in the inherited itemsList and added to the button row, and a purchase item with a
 * bundled icon always closes the row.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import java.util.List;

public class SoundPodcastDetailToolbarSwipe extends AbstractToolbar {

	/**
	 * Row holding the buttons, found by initUI; null before that call.
	 */
	private ViewGroup itemsContainer;
	/**
	 * Separate image layer for the configured background, so the row itself keeps no background of
	 * its own.
	 */
	private ImageView background;
	
	private static final String TAG = SoundPodcastDetailToolbarSwipe.class.getSimpleName();
	
	public SoundPodcastDetailToolbarSwipe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The attached layout supplies both toolbar_background_swipe and toolbar_items_swipe,
		// which initUI looks up.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}

	public SoundPodcastDetailToolbarSwipe(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}

	public SoundPodcastDetailToolbarSwipe(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}

	@Override
	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
		mListener = pListener;
		
		// This white base sits under the background image view, so it shows wherever the
		// configured drawable does not cover the view.
		setBackgroundColor(Color.WHITE);
		
		background = (ImageView) findViewById(R.id.toolbar_background_swipe);
		itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);
		
		// Unlike the Android-style toolbar, no opacity setting is applied here; the raw section
		// color goes to getDefaultDrawable.
		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
		background.setImageDrawable(backgroundDrawable);
		// List order decides button order; an empty list leaves only the purchase item.
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		
		for(int i : indexes)
		{
			Bitmap icon = null;
			
			String imageurl = null;
			ItemType itemtype = null;
			// A null type would throw NullPointerException at the switch below.
			SettingsConstants.ToolbarButtonType buttontype = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
			switch (buttontype) {
			case LIKE:
				// LIKE needs a non-empty app_id_facebook string resource; without it this index
				// adds nothing.
				if(GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
					itemtype = ItemType.LIKE;
					imageurl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
					icon = DataManager.instance().getSettingsBitmap(imageurl);
					ToolbarSwipeItem item = new ToolbarSwipeItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, itemtype);
					itemsList.add(item);
					itemsContainer.addView(item);
				} 
            	break;
            	
			case COMMENT:
				itemtype = ItemType.COMMENT;
				imageurl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
				icon = DataManager.instance().getSettingsBitmap(imageurl);
				ToolbarSwipeItem item = new ToolbarSwipeItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, itemtype);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
				
			case FAVORITE:
				itemtype = ItemType.FAVORITE;
				imageurl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
				icon = DataManager.instance().getSettingsBitmap(imageurl);
				ToolbarSwipeItem favoriteItem = new ToolbarSwipeItem(pContext);
				favoriteItem.initUI(pSectionId, pContext, icon, pListener, itemtype);
				itemsList.add(favoriteItem);
				itemsContainer.addView(favoriteItem);
				break;
				
			case POCKET:
				// POCKET is skipped unless PocketSharer has a consumer key.
				if(PocketSharer.getInstance().getPocketConsumerKey() != null ){
					itemtype = ItemType.POCKET;
					imageurl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
					icon = DataManager.instance().getSettingsBitmap(imageurl);
					ToolbarSwipeItem pocketItem = new ToolbarSwipeItem(pContext);
					pocketItem.initUI(pSectionId, pContext, icon, pListener, itemtype);
					itemsList.add(pocketItem);
					itemsContainer.addView(pocketItem);
				}
				break;
				
			case SHARE:
				itemtype = ItemType.SHARE;
				imageurl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
				icon = DataManager.instance().getSettingsBitmap(imageurl);
				ToolbarSwipeItem shareItem = new ToolbarSwipeItem(pContext);
				shareItem.initUI(pSectionId, pContext, icon, pListener, itemtype);
				itemsList.add(shareItem);
				itemsContainer.addView(shareItem);
				break;
				
			// Unhandled types are logged and skipped, producing no item and no placeholder.
			case UNKNOWN:
				GBLog.w(TAG, "Toolbar button type unknown");
				break;

			default:
				GBLog.w(TAG, "Toolbar button type not managed");
				break;
			}
		}
		
		// Add the purchase
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.liveplayerplus_buy);
		// Appended after all configured buttons whatever the settings say, so it is always last in
		// both itemsList and the row.
		ToolbarSwipeItem item = new ToolbarSwipeItem(pContext);
		item.initUI(pSectionId, pContext, icon, pListener, ItemType.PURCHASE);
		itemsList.add(item);
		itemsContainer.addView(item);
	}
}
