/*
 * Builds the Android-style detail toolbar for a sound podcast section from that section's
 * settings. Each constructor inflates the same layout into this view, and initUI must be called
 * afterwards. initUI finds the button row in that layout and paints its background from the
 * section's color, opacity and optional image. It then walks the enabled button indexes in order
 * and adds one ToolbarAndroidItem for each supported type. Each item goes into both the inherited
 * itemsList and the row, so the two stay in the same order, and a purchase item with a bundled
 * icon is always appended last.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import java.util.List;

public class SoundPodcastDetailToolbarAndroid extends AbstractToolbar {

	/**
	 * The row that receives every button; it is null until initUI looks it up in the inflated
	 * layout.
	 */
	private ViewGroup itemsContainer;
	
	private static final String TAG = SoundPodcastDetailToolbarAndroid.class.getSimpleName();
	
	public SoundPodcastDetailToolbarAndroid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Passing true attaches the layout's children to this toolbar, which is what lets initUI
		// find the row with findViewById.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}

	public SoundPodcastDetailToolbarAndroid(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}

	public SoundPodcastDetailToolbarAndroid(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}

	@Override
	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
		// Kept in the inherited listener field; the same listener is also handed to every item
		// created below.
		mListener = pListener;
		itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);
		
		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
		// The section opacity is merged into the color through UiUtils.addOpacity before
		// getDefaultDrawable receives it, so the color passed in already carries that opacity.
		backgroundColor = UiUtils.addOpacity(backgroundColor, Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId));
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
		itemsContainer.setBackgroundDrawable(backgroundDrawable);
		// Buttons are added in the order of this list, so reordering the indexes reorders the
		// toolbar.
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		
		for(int i : indexes)
		{
			Bitmap icon = null;
			
			String imageurl = null;
			ItemType itemtype = null;
			// Switching on an enum dereferences it, so a null type here would throw
			// NullPointerException.
			SettingsConstants.ToolbarButtonType buttontype = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
			switch (buttontype) {
			case LIKE:
				// LIKE is added only when the app_id_facebook string resource is non-empty;
				// otherwise the index is skipped with no log.
				if(GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
					itemtype = ItemType.LIKE;
					imageurl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
					icon = DataManager.instance().getSettingsBitmap(imageurl);
					ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, itemtype);
					itemsList.add(item);
					itemsContainer.addView(item);
				} 
            	break;
            	
			case COMMENT:
				itemtype = ItemType.COMMENT;
				imageurl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
				icon = DataManager.instance().getSettingsBitmap(imageurl);
				ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, itemtype);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
				
			case FAVORITE:
				itemtype = ItemType.FAVORITE;
				imageurl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
				icon = DataManager.instance().getSettingsBitmap(imageurl);
				ToolbarAndroidItem favoriteItem = new ToolbarAndroidItem(pContext);
				favoriteItem.initUI(pSectionId, pContext, icon, pListener, itemtype);
				itemsList.add(favoriteItem);
				itemsContainer.addView(favoriteItem);
				break;
				
			case POCKET:
				// POCKET is added only when PocketSharer reports a consumer key, otherwise nothing
				// is added for this index.
				if(PocketSharer.getInstance().getPocketConsumerKey() != null ){
					itemtype = ItemType.POCKET;
					imageurl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
					icon = DataManager.instance().getSettingsBitmap(imageurl);
					ToolbarAndroidItem pocketItem = new ToolbarAndroidItem(pContext);
					pocketItem.initUI(pSectionId, pContext, icon, pListener, itemtype);
					itemsList.add(pocketItem);
					itemsContainer.addView(pocketItem);
				}
				break;
				
			case SHARE:
				itemtype = ItemType.SHARE;
				imageurl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
				icon = DataManager.instance().getSettingsBitmap(imageurl);
				ToolbarAndroidItem shareItem = new ToolbarAndroidItem(pContext);
				shareItem.initUI(pSectionId, pContext, icon, pListener, itemtype);
				itemsList.add(shareItem);
				itemsContainer.addView(shareItem);
				break;
				
			// UNKNOWN and any unlisted type only log a warning and add no view, so the following
			// buttons close up with no gap.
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
		// Built outside the loop and independent of the settings, so it is always the final child,
		// and it is the only one when indexes is empty.
		ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
		item.initUI(pSectionId, pContext, icon, pListener, ItemType.PURCHASE);
		itemsList.add(item);
		itemsContainer.addView(item);
	}
}
