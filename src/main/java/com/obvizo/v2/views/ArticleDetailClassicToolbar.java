/*
 * Builds the article-detail toolbar from per-section settings. The constructors inflate
 * article_detail_toolbar into this view, and initUI must then be called to find the background and
 * container views, paint the background and create one ClassicToolbarItem per enabled button
 * index, keeping at most four indexes. Each item receives the section id, its icon bitmap, the
 * listener and an item type, and goes into both the inherited itemsList and the container. A
 * font-size button becomes a minus/plus pair in one weighted row. Like and Pocket buttons appear
 * only when a Facebook app id or a Pocket consumer key exists.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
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
import com.obvizo.v2.utils.UiUtils;

import java.util.List;

public class ArticleDetailClassicToolbar extends AbstractToolbar {

    private static final String TAG = ArticleDetailClassicToolbar.class.getSimpleName();

    /**
     * Every constructor inflates the same layout with attachToRoot true, so the child views exist
     * before initUI looks them up by id.
     */
    public ArticleDetailClassicToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar, this, true);
    }

    public ArticleDetailClassicToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar, this, true);
    }

    public ArticleDetailClassicToolbar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar, this, true);
    }

    /**
     * Both fields stay null until initUI runs. background shows the colored or image backdrop, and
     * itemsContainer receives every button view.
     */
    private ImageView background;
    private ViewGroup itemsContainer;

    /**
     * Call once after construction. Each call appends items, and nothing here clears
     * itemsContainer or itemsList first.
     */
    public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
        // The listener is kept in the inherited mListener and is also handed to each item.
        mListener = pListener;
        background = (ImageView) findViewById(R.id.toolbar_background);
        itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items);

        int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
        // The configured opacity for the section is blended into the color before it is passed,
        // together with the background image URL, to DataManager.getDefaultDrawable.
        backgroundColor = UiUtils.addOpacity(backgroundColor, Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId));
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
        background.setImageDrawable(backgroundDrawable);

        // Init items
        List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
        //a toolbar only accept 4 buttons
        while(indexes.size() > 4 ){
            // Removing from the end keeps the first four configured indexes: [0,2,3,5,6] becomes
            // [0,2,3,5]. The list returned by Settings is shortened in place. A FONTSIZE index
            // uses one of the four slots even though it produces two items.
            indexes.remove(indexes.size() - 1);
        }
        // Each index i selects that slot's settings, namely its button type and icon URLs.
        for (int i : indexes) {
            SettingsConstants.ToolbarButtonType buttonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
            switch (buttonType) {
                case FONTSIZE: {
                    LinearLayout ll = new LinearLayout(pContext);
                    // The row fills its parent and gets a layout weight of 1, so the minus and
                    // plus items sit side by side within a single slot.
                    ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    // The minus and plus icons come from separate settings read at the same index
                    // i.
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionId, i);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    ClassicToolbarItem item = new ClassicToolbarItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_MINUS);
                    // Items are registered in itemsList as well as added as views, so the list
                    // follows button order, with minus before plus.
                    itemsList.add(item);
                    ll.addView(item);
                    iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionId, i);
                    icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    ClassicToolbarItem item1 = new ClassicToolbarItem(pContext);
                    item1.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_PLUS);
                    itemsList.add(item1);
                    ll.addView(item1);
                    itemsContainer.addView(ll);
                    break;
                }
                // SHARE, COMMENT and FAVORITE all read the single icon setting for index i and
                // differ only in the item type passed to initUI.
                case SHARE: {
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    ClassicToolbarItem item = new ClassicToolbarItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.SHARE);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                }
                case COMMENT: {
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    ClassicToolbarItem item = new ClassicToolbarItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.COMMENT);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                }
                case FAVORITE: {
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    ClassicToolbarItem item = new ClassicToolbarItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FAVORITE);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                }
                case LIKE: {
                    // Like is added only when the app_id_facebook string resource is non-empty.
                    // Otherwise the slot is skipped, so fewer than four buttons may be shown.
                    if(GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
                        String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                        Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                        ClassicToolbarItem item = new ClassicToolbarItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.LIKE);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
                }
                case POCKET: {
                    // Pocket is added only when PocketSharer has a non-null consumer key;
                    // otherwise the slot stays empty.
                    if(PocketSharer.getInstance().getPocketConsumerKey() != null) {
                        String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                        Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                        ClassicToolbarItem item = new ClassicToolbarItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.POCKET);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
                }
                // Unknown or unhandled types are only logged, and no view is added for that index.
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
