package com.obvizo.v2.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cocoahero.android.geojson.GeoJSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPageinfos;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Central data access. Item loading reports back through the listener interfaces below, while the
 * HTML, GeoJSON and cache lookups return their result directly.
 */
public interface IDataManager
{

    /**
     * Data manager initialization : default status and folders creation on storage, asynchronous preloading of comments translations and settings
     */
    
    public void init(InitListener initListener);
    
    interface InitListener
    {
        public void onInitDone(boolean success);
    
        public void onInitProgress(int progress);
    }
    
    /**
     * Settings accessors
     */
    public Typeface getTypeface(String name);

    public Bitmap getSettingsBitmap(String name);

    public Bitmap getSettingsBitmap(String name, int decodedWidth, int decodedHeight);

    public Drawable getSettingsDrawable(String name);

    public Drawable getSettingsDrawable(String name, int decodedWidth, int decodedHeight);

    public Drawable getSettingsDrawableWithBlur(final Context c, final String url, final int radiusBlur, final double blurXInitPerc,
                                                final double blurYInitPerc, final double blurWidthPerc, final double blurHeightPerc);

    /**
     * Comments translations accessors
     */
    public Bitmap getBitmapFromResources(int id);

    public String getStringFromResources(int id);

    /**
     * Data manager work mode
     */
    public void setPauseWork(boolean value);

    /**
     * Deactivated application checking
     */
    public boolean isAppDeactivate();

    /**
     * Favorites accessors
     */
    public boolean isFavorite(GBItem item);

    public Map<GBItem, String> getFavorites();

    public boolean addFavorite(GBItem item, String sectionId);

    public boolean deleteFavorite(GBItem item);

    /**
     * Local cache accessors
     */
    public void clearItemsCache();

    public void clearItemsCacheWithoutFavorites();

    /**
     * Cache keys are prefixed with the item type. GBLinksManager looks up articles as "article"
     * plus the id.
     */
    public GBItem getItemByIdInCache(String id);

    /**
     * Datas call related callback interfaces declaration
     */
    public static interface ItemsListener
    {
        public void itemsRetrieved(ItemsContainer itemContainer);

        public void itemsNotRetrieved();
    }

    /**
     * GBLinksManager implements this and forwards the url given to itemNotRetrieved to its
     * deep-link listener as the failed link.
     */
    public static interface OneItemListener
    {
        public void itemRetrieved(GBItem item);
        /*
         * the url param null only if the item was retrieved with GBLinksManager.launchInternalLinkChecking(...)
         */
        public void itemNotRetrieved(String url);
    }

    public static interface ImageListener
    {
        public void imageRetrieved(String url, String filePath);
    }

    /**
     * Image-loader accessor
     */
    public void loadItemImage(String url, ImageView imageView, Bitmap loaderBitmap);

    public void loadItemImage(String url, ImageView view, Bitmap defaultPictoBitmap, boolean doFading, boolean saveImageInCache, boolean applyBlur);

    /**
     * Items URLs operations
     */
    public String getItemsAbsoluteUrl(String url);

    public String getPluginsBaseUrl(String sectionId);

    public String getPluginsBasePathWithSectionId(String sectionId);

    public String getPluginAbsoluteMediaPath(String filename);

    /**
     * Settings access
     */
    public JsonNode getSettings();

    public long getSettingsTimestamp();

    public boolean setSettingsTimestamp(long timestamp);

    public JsonNode getLanguage(String languageId);

    /**
     * Datas from local storage (plugins usage)
     */
    public void savePluginDataRequest(String data, String filename);

    public void savePluginDataMedia(InputStream istream, String filename);

    public String getPluginDataRequest(String filename);

    /**
     * Data loader
     */

    public static class ItemsContainer
    {
        /**
         * A plain mutable holder: every field is public and set by whoever fills it.
         */
        public GBPageinfos infos;
        public List<GBItem> items;
        public boolean     isRTLM;
        public String nextPage;
    }

    public void getItems(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache);

    /*
     * Get items from the given url, for a section's subsection and sort order.
     */
    public void getItems(ItemsListener listener, String url, String sectionId, int subsectionIndex, String sortingName, boolean useCache,
                         boolean isRTLM, boolean saveCorrespondancyList, boolean useExtendedTimeout);
    
    /*
     * Get items by geoloc: the url's [GEOLOC] is replaced with the device's position
     */
    public void getItemsByGeoloc(ItemsListener listener, String url, String sectionId, int subsectionIndex, String sortingName, boolean useCache, boolean isRTLM, boolean saveCorrespondancyList);

    /**
     * Specific items data call for Twitter and comments
     */
    public void getComments(ItemsListener listener, String itemUrl, boolean forceRefresh);

    /**
     * GBLinksManager passes the original link as doActionUrl when resolving a link with an item
     * parameter, and null for the article indexing form.
     */
    public void getItemById(OneItemListener listener, String sectionId, String itemId, String doActionUrl);
    
    /**
     * The url is the complete request. GBLinksManager builds it as the base url plus
     * "/apiv3/getItemByUrl/", the section id, "/" and the URL-encoded link.
     */
    public void getItemByUrl(OneItemListener listener, String url, String doActionUrl);

    public void getItemPhoto(String photoId, String url, ImageListener imageListener, int decodedWidth, int decodedHeight);


    /*
     * Comments data caching for details screen, usage only.
     */
    public List<GBItem> getItemsFromCacheForDetails(ArrayList<String> ids);
    
    public String getHTML(String url);
    
    public GeoJSONObject getGeojson(String url);
}
