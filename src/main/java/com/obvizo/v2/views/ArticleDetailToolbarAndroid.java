/*
 * Builds the Android-style article-detail toolbar from per-section settings. The constructors
 * inflate article_detail_toolbar_android, and initUI must then be called to find the items
 * container, paint its background and create one ToolbarAndroidItem per enabled button index.
 * There is no limit on how many indexes are used. Each item gets the section id, its icon bitmap,
 * the listener and an item type, and is added both to the inherited itemsList and to the
 * container. A font-size button becomes a vertical minus-over-plus column. Like and Pocket buttons
 * appear only when a Facebook app id or a Pocket consumer key exists.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

import java.util.List;

public class ArticleDetailToolbarAndroid extends AbstractToolbar {

    private static final String TAG = ArticleDetailToolbarAndroid.class.getSimpleName();

    /**
     * All three constructors inflate the same layout with attachToRoot true, so
     * toolbar_items_swipe can be found by id in initUI.
     */
    public ArticleDetailToolbarAndroid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
    }

    public ArticleDetailToolbarAndroid(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
    }

    public ArticleDetailToolbarAndroid(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
    }

    /**
     * Null until initUI runs. It both holds the button views and carries the toolbar background.
     */
    private ViewGroup itemsContainer;

    /**
     * Call once after construction. Items are appended, and nothing here clears itemsContainer or
     * itemsList beforehand.
     */
    public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
        // The listener is kept in the inherited mListener and is also passed to every item.
        mListener = pListener;
        itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);

        int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
        // The section's configured opacity is blended into the background color before the
        // drawable is built.
        backgroundColor = UiUtils.addOpacity(backgroundColor, Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId));
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
        // There is no separate background view here, so the drawable is set directly on the
        // container behind the buttons.
        itemsContainer.setBackgroundDrawable(backgroundDrawable);
        
        // Init items
        List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
        // Every enabled index is used with no cap on the count, so the container must fit however
        // many buttons the settings enable.
        for (int i : indexes) {
            // The index i selects the per-button settings: the type here and the icon URLs in each
            // case.
            SettingsConstants.ToolbarButtonType buttonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
            switch (buttonType) {
                case FONTSIZE: {
                    LinearLayout ll = new LinearLayout(pContext);
                    // The vertical orientation with horizontal centering stacks the minus item
                    // above the plus item, both centered in the column.
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setGravity(Gravity.CENTER_HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The top margin comes from a dimension resource converted to whole pixels by
                    // getDimensionPixelOffset, and applies to the whole column.
                    params.topMargin = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_android_icon_margin_top);
                    ll.setLayoutParams(params);
                    // The minus and plus icons come from separate settings read at the same index
                    // i.
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionId, i);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_MINUS);
                    // Items enter itemsList in button order, with minus before plus, in addition
                    // to being added as views.
                    itemsList.add(item);
                    ll.addView(item);
                    iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionId, i);
                    icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    ToolbarAndroidItem item1 = new ToolbarAndroidItem(pContext);
                    item1.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_PLUS);
                    itemsList.add(item1);
                    ll.addView(item1);
                    itemsContainer.addView(ll);
                    break;
                }
                // SHARE, COMMENT and FAVORITE each read the single icon setting for index i and
                // differ only in the item type passed to initUI.
                case SHARE: {
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.SHARE);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                }
                case COMMENT: {
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.COMMENT);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                }
                case FAVORITE: {
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FAVORITE);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                }
                case LIKE: {
                    // Like is added only when the app_id_facebook string resource is non-empty.
                    // Otherwise this index produces no view.
                    if(GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
                        String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                        Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                        ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.LIKE);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
                }
                case POCKET: {
                    // Pocket is added only when PocketSharer returns a non-null consumer key.
                    if(PocketSharer.getInstance().getPocketConsumerKey() != null) {
                        String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                        Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                        ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.POCKET);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
                }
                // Unknown or unhandled types are only logged, and nothing is added for that index.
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
