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

    public Bitmap getSettingsBitmap(String name, int sampleSizeX, int sampleSizeY);

    public Drawable getSettingsDrawable(String name);

    public Drawable getSettingsDrawable(String name, int sampleSizeX, int sampleSizeY);

    public Drawable getSettingsDrawableWithBlur(final Context c, final String url, final int roundCornerRadius, final double cropLeft,
                                                final double cropRight, final double cropTop, final double cropBottom);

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

    public GBItem getItemByIdInCache(String id);

    /**
     * Datas call related callback interfaces declaration
     */
    public static interface ItemsListener
    {
        public void itemsRetrieved(ItemsContainer itemContainer);

        public void itemsNotRetrieved();
    }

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

    public void loadItemImage(String url, ImageView view, Bitmap defaultPictoBitmap, boolean isFavorite, boolean isPlayable, boolean isRTL);

    /**
     * Items URLs operations
     */
    public String getItemsAbsoluteUrl(String url);

    public String getPluginsBaseUrl(String sectionId);

    public String getPluginsBasePathWithSectionId(String sectionId);

    public String getPluginAbsoluteMediaPath(String mediaId);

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
    public void savePluginDataRequest(String module, String content);

    public void savePluginDataMedia(InputStream istream, String destinationUri);

    public String getPluginDataRequest(String module);

    /**
     * Data loader
     */

    public static class ItemsContainer
    {
        public GBPageinfos infos;
        public List<GBItem> items;
        public boolean     isRTLM;
        public String nextPage;
    }

    public void getItems(ItemsListener listener, String sectionId, int nbrPage, boolean forceRefresh);

    /*
     * Get items, filtered by keywords, pagination, pagination size and sort order.
     */
    public void getItems(ItemsListener listener, String sectionId, String keywords, int page, String sortKey, boolean isSortReverted,
                         boolean isAlphatical, boolean isCaseSensitive, boolean forceRefresh);
    
    /*
     * Get items by geoloc located around userLocation (if no userLocation, then around defaultLocation), with a maxDistance from that location, if sectionId is null, get all items around (of every sections)
     */
    public void getItemsByGeoloc(ItemsListener listener, String sectionId, String keywords, int page, String sortKey, boolean isMultisection, boolean forceRefresh, boolean isAlphatical);

    /**
     * Specific items data call for Twitter and comments
     */
    public void getComments(ItemsListener listener, String itemUrl, boolean forceRefresh);

    public void getItemById(OneItemListener listener, String sectionId, String itemId, String url);
    
    public void getItemByUrl(OneItemListener listener, String sectionId, String url);

    public void getItemPhoto(String sectionId, String photoId, ImageListener imageListener, int sampleSizeX, int sampleSizeY);


    /*
     * Comments data caching for details screen, usage only.
     */
    public List<GBItem> getItemsFromCacheForDetails(ArrayList<String> ids);
    
    public String getHTML(String url);
    
    public GeoJSONObject getGeojson(String url);
}
