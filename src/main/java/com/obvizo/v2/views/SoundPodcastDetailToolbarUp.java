/*
 * Builds a compact detail toolbar for a sound podcast section, made of shaped UpToolbarItem
 * buttons. Each constructor inflates the same layout, and initUI must follow it. initUI first adds
 * a stand-alone fully rounded purchase button. It then takes at most the first five enabled button
 * indexes and picks a corner shape for each from its position and its neighbours' types. Supported
 * types become items that share one normal-state background color and texture from the section
 * settings. Items go into the inherited itemsList and the row in the same order, purchase first.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ToolbarButtonType;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;
import com.obvizo.v2.views.UpToolbarItem.Type;

import java.util.List;

public class SoundPodcastDetailToolbarUp extends AbstractToolbar {

	/**
	 * Button row looked up by initUI; null until initUI runs.
	 */
	private ViewGroup itemsContainer;
	
	private static final String TAG = SoundPodcastDetailToolbarUp.class.getSimpleName();
	
	public SoundPodcastDetailToolbarUp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attaching the layout to this view is what makes toolbar_items reachable through
		// findViewById.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public SoundPodcastDetailToolbarUp(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public SoundPodcastDetailToolbarUp(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	@Override
	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
		
		// Replacing the layout params with WRAP_CONTENT in both directions lets the toolbar size
		// itself to its buttons, discarding any params set before initUI.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		mListener = pListener;
		
		itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items);
		
		// The purchase button uses the same section-level normal background color and optional
		// texture as the other buttons, fetched here separately.
		int purchaseBackgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionId);
		Bitmap purchaseBackgroundTexture = null;
		String purchaseImageOff = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionId);
		// With no image URL the texture stays null and only the color is passed on.
		if (purchaseImageOff != null) {
			purchaseBackgroundTexture = DataManager.instance().getSettingsBitmap(purchaseImageOff);
		}
		UpToolbarItem purchaseButton = new UpToolbarItem(pContext);
		Bitmap purchaseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.liveplayerplus_buy);
		// Always ROUNDED and added before the loop, so it is the first child regardless of
		// settings.
		purchaseButton.initUI(
				pContext,
				pSectionId,
				purchaseBackgroundTexture,
				purchaseBackgroundColor,
				purchaseIcon,
				Type.ROUNDED,
				pListener,
				ItemType.PURCHASE);
		
		// Add the purchase button
		itemsList.add(purchaseButton);
		itemsContainer.addView(purchaseButton);
		
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		
		// Caps the configured buttons at five, so with eight indexes only the first five are
		// considered and the toolbar holds at most six items.
		indexes = indexes.subList(0, Math.min(indexes.size(), 5));
		for(int j =0 ; j < indexes.size() && j < 5 ; j++) { // working on a maximum of 5 items (we also have the purchase)

			int i = indexes.get(j);

			// Neighbour types are looked up in the shown index list; positions outside it count
			// as UNKNOWN. For example, with three indexes and j = 0, prevtype is UNKNOWN and
			// nexttype is the type at indexes.get(1).
			ToolbarButtonType prevtype;
			int prev = j-1;
			// The bounds test only fails when j is 0, because j never exceeds the last position.
			if (prev >= 0 && prev < indexes.size()) {
				prevtype = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, indexes.get(prev));
			} else {
				prevtype = ToolbarButtonType.UNKNOWN;
			}
			// Switching on this enum below dereferences it, so a null type would throw
			// NullPointerException.
			ToolbarButtonType buttontype = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
			ToolbarButtonType nexttype;
			int next = j+1;
			if (next >= 0 && next < indexes.size()) {
				nexttype = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, indexes.get(next));
			} else {
				nexttype = ToolbarButtonType.UNKNOWN;
			}

			// Shapes follow positions in the index list, not the items actually added. A LIKE or
			// POCKET that is skipped, or a FONTSIZE, which the switch below does not handle, still
			// counts as a neighbour. A FONTSIZE neighbour rounds the adjacent side as if the group
			// ended there. For example, with types SHARE, FONTSIZE, COMMENT, SHARE gets ROUNDED
			// because its next is FONTSIZE. FONTSIZE only logs, and COMMENT, last with a FONTSIZE
			// previous, also gets ROUNDED.
			Type navbarButtonType;
			// A single configured button is rounded on all sides.
			if (indexes.size() == 1) {
				navbarButtonType = Type.ROUNDED;
			} else if (j == 0) {
				if (nexttype == ToolbarButtonType.FONTSIZE) {
					navbarButtonType = Type.ROUNDED;
				} else {
					navbarButtonType = Type.ROUNDED_LEFT;
				}
			} else if (j == indexes.size() - 1) {
				if (prevtype == ToolbarButtonType.FONTSIZE) {
					navbarButtonType = Type.ROUNDED;
				} else {
					navbarButtonType = Type.ROUNDED_RIGHT;
				}
			} else { 
				// Middle buttons are rounded only on a side facing a FONTSIZE neighbour, checking
				// the previous one first. If both neighbours are FONTSIZE the result is
				// ROUNDED_LEFT.
				if (prevtype == ToolbarButtonType.FONTSIZE) {
					navbarButtonType = Type.ROUNDED_LEFT;
				} else if (nexttype == ToolbarButtonType.FONTSIZE) {
					navbarButtonType = Type.ROUNDED_RIGHT;
				} else {
					navbarButtonType = Type.ROUNDED_NONE;
				}
			}

			// These normal-state background settings are per section, not per button, so every
			// button in the loop gets the same color and texture.
			int offBackgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionId);
			Bitmap offBackgroundTexture = null;
			String imageOff = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionId);
			if (imageOff != null) {
				offBackgroundTexture = DataManager.instance().getSettingsBitmap(imageOff);
			}

			switch (buttontype) {
				case FAVORITE:
					UpToolbarItem favoriteButton = new UpToolbarItem(pContext);
					String imageFavoriteOn = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
					Bitmap iconFavorite = DataManager.instance().getSettingsBitmap(imageFavoriteOn);
					favoriteButton.initUI(
							pContext,
							pSectionId,
							offBackgroundTexture,
							offBackgroundColor,
							iconFavorite,
							navbarButtonType,
							pListener,
							ItemType.FAVORITE);
					itemsList.add(favoriteButton);
					itemsContainer.addView(favoriteButton);
					break;

				case LIKE:
					// LIKE is created only when the app_id_facebook string resource is non-empty;
					// otherwise nothing is added, yet its position still shaped its neighbours.
					if (GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
						String imageLike = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
						Bitmap iconLike = DataManager.instance().getSettingsBitmap(imageLike);
						UpToolbarItem likeButton = new UpToolbarItem(pContext);
						likeButton.initUI(
								pContext,
								pSectionId,
								offBackgroundTexture,
								offBackgroundColor,
								iconLike,
								navbarButtonType,
								pListener,
								ItemType.LIKE);
						itemsList.add(likeButton);
						itemsContainer.addView(likeButton);
					}
					break;

				case COMMENT:
					UpToolbarItem commentButton = new UpToolbarItem(pContext);
					String imageComment = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
					Bitmap iconComment = DataManager.instance().getSettingsBitmap(imageComment);
					commentButton.initUI(
							pContext,
							pSectionId,
							offBackgroundTexture,
							offBackgroundColor,
							iconComment,
							navbarButtonType,
							pListener,
							ItemType.COMMENT);
					itemsList.add(commentButton);
					itemsContainer.addView(commentButton);
					break;

				case SHARE:
					UpToolbarItem shareButton = new UpToolbarItem(pContext);
					String imageShare = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
					Bitmap iconShare = DataManager.instance().getSettingsBitmap(imageShare);
					shareButton.initUI(
							pContext,
							pSectionId,
							offBackgroundTexture,
							offBackgroundColor,
							iconShare,
							navbarButtonType,
							pListener,
							ItemType.SHARE);
					itemsList.add(shareButton);
					itemsContainer.addView(shareButton);
					break;

				case POCKET:
					// POCKET is created only when PocketSharer has a consumer key; like a skipped
					// LIKE, it still counted when shaping its neighbours.
					if (PocketSharer.getInstance().getPocketConsumerKey() != null) {
						String imagePocket = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId,i);
						Bitmap iconPocket = DataManager.instance().getSettingsBitmap(imagePocket);
						UpToolbarItem pocketButton = new UpToolbarItem(pContext);
						pocketButton.initUI(
								pContext,
								pSectionId,
								offBackgroundTexture,
								offBackgroundColor,
								iconPocket,
								navbarButtonType,
								pListener,
								ItemType.POCKET);
						itemsList.add(pocketButton);
						itemsContainer.addView(pocketButton);
					}
					break;

				// UNKNOWN, FONTSIZE and any other unlisted type only log a warning and add no
				// button.
				case UNKNOWN:
					GBLog.w(TAG, "Toolbar button type unknown");
					break;

				default:
					GBLog.w(TAG, "Toolbar button type not managed");
					break;
			}
		}
	}
}
