/*
 * Shows a swipeable set of articles, one pager page per article, and handles the toolbar, banner
 * ads, text size, Facebook likes and navbar behaviour for concrete subclasses. onCreate reads the
 * section, starting index and article list from the launching intent, and resolves the text size
 * and the section-level content template. newFragment then builds each page, choosing its layout
 * from the article's own template or from the section one. Toolbar clicks act on the article at
 * the pager's current position, and font changes are pushed to every live page fragment and saved
 * to preferences. Like states live in a list indexed by pager position, which Facebook callbacks
 * fill after login.
 */
package com.obvizo.v2.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.ads.NativeAd;
import com.obvizo.currusco.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ContentTemplateType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.FacebookSharer.FacebookSharerLikesListener;
import com.obvizo.v2.data.sharing.FacebookSharer.FacebookSharerListener;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerInfosFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerNoNavbarFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar.CommonToolbarListener;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays an article
 * 
 */
public abstract class ArticleDetailActivity extends DetailSwipeActivity implements AdsManagerListener, FacebookSharerLikesListener, FacebookSharerListener, CommonToolbarListener {

    private static final String TAG = ArticleDetailActivity.class.getSimpleName();

    /**
     * Font changes step by 3 and are clamped to the range 12 to 25; for example, from 24 one plus
     * press gives 27, which is clamped to 25 and disables the plus button.
     */
    protected static int FONT_SIZE_GAP = 3;
    protected static int FONT_SIZE_MIN = 12;
    protected static int FONT_SIZE_MAX = 25;
    /**
     * Used when neither the saved preference nor the section setting gives a size; a section value
     * of 0 counts as unset.
     */
    private static int FONT_SIZE_DEFAULT = 15;

    /**
     * A fixed-size list built by Arrays.asList, so adding or removing entries at runtime throws;
     * only set() works on it.
     */
    public static List<String> servicesNotSupported = Arrays.asList("rss",
                                                                    "custom",
                                                                    "wordpressdotcom");

    // For LIKE
    private ArrayList<Boolean> mArticlesLikedByUser = new ArrayList<Boolean>();
    private ArrayList<Integer> mArticlesNbLikes = new ArrayList<Integer>();
    /**
     * Set to true by launchLikeInit and never reset here. The liked-state list above holds one
     * entry per article in pager order once Facebook answers, and stays empty until then; every
     * reader treats an empty list as not liked.
     */
    protected boolean isLikeEnabled = false;

    /**
     * Extra bottom padding handed to each page fragment when it is built, so changing it later
     * affects only pages created afterwards.
     */
    protected int mWebviewAdditionnalPaddingBottom=0;

    /**
     * Created on the first onResume, refreshed on later ones and stopped in onStop.
     */
    protected AdsBannerManager bannerManager;
    /**
     * Container that receives the banner view; it must be assigned before an ad callback arrives,
     * because the callbacks use it without a null check.
     */
    protected ViewGroup mAdView;

    /**
     * The font button pressed last. It is re-enabled on the next font press, so a button greyed
     * out at a limit becomes usable again once the size moves the other way.
     */
    protected CommonToolbarItem mLastFontItem;
    protected List<GBArticle> mArticles;
    /**
     * Current article text size, shared by all pages and persisted under the key textSize.
     */
    protected int mArticleTextSize;
    private SharedPreferences mSharedPreferences;

    /**
     * App-indexing client and item used by onRestart when enableAppIndexing is true; both must be
     * non-null by then.
     */
    protected GoogleApiClient mClient = null;
    protected GBItem mCurrent = null;
    protected boolean enableAppIndexing = false;

    /**
     * Screen height in pixels, read when the activity object is constructed.
     */
    protected final int mDeviceHeight = UiUtils.getScreenDimensions(GBApplication.getAppContext()).y;
    /**
     * Navbar height in pixels from the dimension resource; onScroll caps the upward shift of the
     * navbar at this value.
     */
    private int mNavbarHeight = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.navbar_height);

    /**
     * Layout params reused by onScroll to move the navbar; they must be set before scrolling
     * starts with the HIDE effect.
     */
    protected RelativeLayout.LayoutParams mParams;
    protected int mSelectedIndex; // default: first item;
    /**
     * Section-level template. It stays UNKNOWN until onCreate, which replaces it with a subclass
     * default when the section has none.
     */
    protected ContentTemplateType mContentTemplateType = ContentTemplateType.UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle aBundle = getIntent().getExtras();

        // The extras are required: a launch without extras fails here.
        mSectionId = aBundle.getString("sectionIndex");
        // Pager position of the article to open; getInt yields 0 when the key is absent.
        mSelectedIndex = aBundle.getInt("selectedItem"); // default: first item

        // Getting list of article from list if not set with parcel
        mArticles = getIntent().getParcelableArrayListExtra("items_parcel");
        // With no parcelled list in the intent, the articles are looked up by id in the data cache
        // instead.
        if (mArticles == null) {
            ArrayList<String> ids = aBundle.getStringArrayList("items");
            mArticles = (List<GBArticle>) (List<?>) DataManager.instance().getItemsFromCacheForDetails(ids);
        }

        // The preference file name is prefixed with the value of getSandboxDirPrefix.
        mSharedPreferences = getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_TEXT_FONT_SIZE", MODE_PRIVATE);
        // A value of -1 means no size has been saved yet.
        mArticleTextSize = mSharedPreferences.getInt("textSize", -1);
        // On the first run, take the section's configured size, treat 0 as unset and use 15, then
        // save it so later opens read the preference instead of the setting.
        if (mArticleTextSize == -1) {
            mArticleTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
            mArticleTextSize = (mArticleTextSize == 0) ? FONT_SIZE_DEFAULT : mArticleTextSize;

            final Editor e = mSharedPreferences.edit();
            e.putInt("textSize", mArticleTextSize);
            e.commit();
        }

        // Set detail view type
        mContentTemplateType = Settings.getGbsettingsSectionDetailContenttemplate(mSectionId);
        // A section without a template gets one chosen from the concrete subclass type by
        // getContentTypeByDefault.
        if(mContentTemplateType == ContentTemplateType.UNKNOWN)
            mContentTemplateType= getContentTypeByDefault();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps up to two pages on either side of the visible one built and held in memory.
        mPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts again the app-index view of the page shown, which the screen's onStop ended.
        if (enableAppIndexing) {
            AppIndex.AppIndexApi.view(mClient, this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner manager is created once per activity instance; later resumes only ask it to
        // refresh, after onStop has stopped it.
        if(bannerManager==null){
            bannerManager = new AdsBannerManager(this, this, true);
        }
        else{
            bannerManager.refreshBanner(this);
        }
    }

    @Override
    public void onAdExists(View v) {
    	// Cleared first so that a refreshed banner replaces the previous one instead of stacking
    	// beneath it.
    	mAdView.removeAllViews();
        mAdView.addView(v);
        mAdView.setVisibility(LinearLayout.VISIBLE);

    }

    @Override
    public void onAdFailed() {
        // Hiding the container frees its space when no ad can be shown.
        mAdView.setVisibility(LinearLayout.GONE);
    }

    /**
     * Native ads are ignored here; only banner views are displayed.
     */
    @Override
    public void onAdExists(NativeAd ad) {

    }

    public void onCloseAd() {
        if (bannerManager != null) {
            bannerManager.stopBanner();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the banner whenever the screen leaves the foreground; onResume refreshes it.
        onCloseAd();
    }

    // //////////////////////////////////
    // Pager setup
    // //////////////////////////////////
    @Override
    protected Fragment newFragment(int position) {
        Fragment fragment = null;
        // A position outside the list yields a null fragment.
        if (position < mArticles.size() && position > -1) {
            ContentTemplateType articleContentType;
            // An article's own template wins over the section template. Its string is mapped by
            // getArticleContentTemplateType, which never yields BANNER_NO_NAVBAR, so that layout
            // comes only from the section setting or the subclass default.
            if(mArticles.get(position).getContentTemplate()!=null)
                articleContentType = getArticleContentTemplateType(mArticles.get(position).getContentTemplate());
            else
                articleContentType = mContentTemplateType;

            switch (articleContentType) {
                case BANNER:
                    fragment =  new ArticleDetailBannerFragment(mSectionId, mArticles.get(position), mArticleTextSize,
                            mWebviewAdditionnalPaddingBottom, null);
                    break;
                case BANNER_INFOS:
                    fragment =  new ArticleDetailBannerInfosFragment(mSectionId, mArticles.get(position), mArticleTextSize,
                            mWebviewAdditionnalPaddingBottom);
                    break;
                case BANNER_NO_NAVBAR:
                    fragment =  new ArticleDetailBannerNoNavbarFragment(mSectionId, mArticles.get(position), mArticleTextSize,
                            mWebviewAdditionnalPaddingBottom);
                    break;
                // CLASSIC and UNKNOWN both land here and get the classic fragment, with the
                // warning logged in either case.
                default:
                    GBLog.w(TAG, "Cannot instanciate contentTemplate fragment for section" + mSectionId);
                    fragment =  new ArticleDetailClassicFragment(mSectionId, mArticles.get(position), mArticleTextSize,
                            mWebviewAdditionnalPaddingBottom);
                    break;
            }
        }
        return fragment;
    }


    @Override
    protected int nbFragments() {
        // Zero pages until the article list is loaded.
        return mArticles != null ? mArticles.size() : 0;
    }

    // //////////////////////////////////
    // Toolbar Items callbacks (base)
    // //////////////////////////////////
    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem item) {
        // Every button acts on the article at the pager's current position, looked up once before
        // the switch.
        final GBArticle currentArticle = mArticles.get(mPager.getCurrentItem());

        switch (item.getType()) {
            case FONT_MINUS: {
                // Re-enabling last pressed font button (+ or -)
                if (mLastFontItem != null) {
                    mLastFontItem.setEnabled(true);
                }

                mLastFontItem = item;
                // Example: a size of 15 drops to 12 and reaches the minimum, so it is pinned at 12
                // and the minus button is disabled; a size of 13 would also end at 12.
                mArticleTextSize -= FONT_SIZE_GAP;
                if (mArticleTextSize <= FONT_SIZE_MIN) {
                    mArticleTextSize = FONT_SIZE_MIN;
                    item.setEnabled(false);
                }
                else {
                    item.setEnabled(true);
                }

                StatsManager.getInstance().trackEvent("Article font", "Decreased", currentArticle.getTitle());

                // Pushes the new size to the live pages and saves it.
                setFontSizeInFragments();
                GBLog.d(TAG, "New font size is " + mArticleTextSize);
                break;
            }

            case FONT_PLUS: {
                // Re-enabling last pressed font button (+ or -)
                if (mLastFontItem != null) {
                    mLastFontItem.setEnabled(true);
                }

                mLastFontItem = item;
                // Example: from 15, repeated presses give 18, 21, 24 and then 27, which is pinned
                // at 25 with the plus button disabled.
                mArticleTextSize += FONT_SIZE_GAP;
                if (mArticleTextSize >= FONT_SIZE_MAX) {
                    mArticleTextSize = FONT_SIZE_MAX;
                    item.setEnabled(false);
                }
                else {
                    item.setEnabled(true);
                }

                StatsManager.getInstance().trackEvent("Article font", "Increased", currentArticle.getTitle());

                setFontSizeInFragments();
                GBLog.d(TAG, "New font size is " + mArticleTextSize);
                break;
            }

            case FAVORITE: {
                // The selected state shows whether the article is already a favourite, so a press
                // toggles it; only additions are tracked in stats.
                if (item.isSelected()) {
                    DataManager.instance().deleteFavorite(currentArticle);
                } else {
                    DataManager.instance().addFavorite(currentArticle, mSectionId);
                    StatsManager.getInstance().trackItemFavorite(currentArticle, mSectionId, currentArticle.getThumbnail());
                }

                // The state is read back from DataManager rather than flipped, so the button
                // matches storage even if the add or delete changed nothing.
                item.setSelected(DataManager.instance().isFavorite(currentArticle));
                break;
            }

            case SHARE: {
                IntentUtils.share(this, currentArticle.getTitle(), currentArticle.getUrl(), currentArticle.getId(), mSectionId);
                break;
            }

            case COMMENT: {
                // Sections with Disqus enabled open the Disqus thread for the article URL; other
                // sections use the article's own comments and post URLs.
                if (Settings.getGbsettingsSectionsDisqusenabled(mSectionId)) {
                    DisqusCommentsActivity.startActivity(this, mSectionId, Settings.getGbsettingsSectionsDisqusshortname(mSectionId),
                        currentArticle.getUrl(), currentArticle.getTitle());
                }
                else {
                    CommentListActivity.startActivity(this, mSectionId, currentArticle.getCommentsUrl(),
                        currentArticle.getCommentsPostUrl(), currentArticle.getId(), currentArticle.getTitle());
                }

                break;
            }

            case LIKE: {
                // Facebook Like button
                if (GBApplication.isSandboxApp()) {
                    Utils.showSandboxDisableFeatureToast();
                } else if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
                    // With no like data yet (an empty list), the article counts as not liked and a
                    // press tries to like it; otherwise the entry at the current position decides
                    // between like and unlike.
                    if (mArticlesLikedByUser.size() == 0 || !mArticlesLikedByUser.get(mPager.getCurrentItem())) {
                        FacebookSharer.getInstance().doLike(this, currentArticle.getUrl(), this);
                    } else {
                        FacebookSharer.getInstance().doUnlike(this, currentArticle.getUrl(), this);
                    }
                }
                else {
                    // This activity is passed as the listener; its updateUIAfterFacebookLogin then
                    // loads the like states through launchLikeInit.
                    FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(this, this);
                }

                break;
            }

            case POCKET: {  // Pocket button
                // Sandbox builds block Pocket just as they block likes; otherwise the URL is
                // saved, or a Pocket login is started first.
                if (GBApplication.isSandboxApp()) {
                    Utils.showSandboxDisableFeatureToast();
                } else if (PocketSharer.getInstance().isLoggedWithPocket()) {
                    PocketSharer.getInstance().addItemToPocket(currentArticle.getUrl(), this);
                } else {
                    PocketSharer.getInstance().loginWithPocket(this);
                }
                break;
            }

            default:
                break;
        }
    }

    private void setFontSizeInFragments() {
        // Walks the sparse map of page fragments by index and reads each key; entries whose
        // fragment has been collected are skipped.
        for (int j = 0; j < mFragList.size(); j += 1) {
            int key = mFragList.keyAt(j);
            WeakReference<Fragment> wrf = mFragList.get(key);
            if (wrf != null && wrf.get() != null) {
                // Fragments other than the classic one are updated through
                // ArticleDetailBannerFragment's updateFontSize.
                if(wrf.get() instanceof ArticleDetailClassicFragment)
                    ((ArticleDetailClassicFragment) wrf.get()).updateFontSize(mArticleTextSize);
                else
                    ((ArticleDetailBannerFragment) wrf.get()).updateFontSize(mArticleTextSize);
            }
        }

        //Saving size in SharedPreferences
        final Editor e = mSharedPreferences.edit();
        // Saved on every change so the next article screen starts at this size.
        e.putInt("textSize", mArticleTextSize);
        e.commit();
    }

    public int getArticleTextSize() {
        return mArticleTextSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 goes only to the visible page's fragment, looked up by pager position;
        // no other handler sees it.
        if (requestCode == 101) {
            WeakReference<Fragment> wrf = mFragList.get(mPager.getCurrentItem());
            if (wrf != null && wrf.get() != null) {
                if(wrf.get() instanceof ArticleDetailClassicFragment)
                    ((ArticleDetailClassicFragment) wrf.get()).onActivityResult(requestCode, resultCode, data);
                else
                    ((ArticleDetailBannerFragment) wrf.get()).onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

            // Any exception from the Facebook session call is ignored, so the permission check
            // below still runs.
            try {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data); // Facebook
            } catch (Exception e) {
                // silent
            }

            // Request code 100 with any result other than cancelled leads to a permission check
            // when the user is logged on Facebook.
            if (requestCode == 100 && resultCode != RESULT_CANCELED) {
                // Checking permissions for Facebook
                if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
                    GBLog.d(TAG, "Reauthorizing...");
                    FacebookSharer.getInstance().checkForPermissions();
                }
            }
        }

    }

    protected void launchLikeInit() {
        // Marks likes as in use even when the user is not logged in. Like states are requested
        // only with a session, and the URLs are sent in mArticles order so the answers line up
        // with pager positions.
        isLikeEnabled = true;
        if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
            FacebookSharer.getInstance().getAreLikesItems(getUrlsListOfArticles(mArticles), this);
        }
    }

    private ArrayList<String> getUrlsListOfArticles(List<GBArticle> listOfArticles) {
        ArrayList<String> listOfUrls = new ArrayList<String>(listOfArticles.size());
        for (GBArticle article : listOfArticles) {
            listOfUrls.add(article.getUrl());
        }
        return listOfUrls;
    }

    protected boolean isItemLikedWithItsPosition(int itemPosition) {
        // An empty list means the states are unknown and counts as not liked; otherwise the index
        // must be a valid pager position.
        return (mArticlesLikedByUser.size() != 0) && mArticlesLikedByUser.get(itemPosition);
    }

    //////////////////////////////////////////
    // Facebook likes
    //////////////////////////////////////////

    @Override
    public void updateUIAfterFacebookLogin() {
        launchLikeInit();
    }

    @Override
    public void updateLikedItems(List<Boolean> areLiked) {
        // An empty answer keeps the previous states instead of wiping them.
        if (areLiked.size() != 0) {
            mArticlesLikedByUser.clear();
            mArticlesLikedByUser.addAll(areLiked);
        }
    }

    protected void setItemLikedOnList(int index, boolean isLiked) {
        // Valid only after updateLikedItems has filled the list; on an empty list, set throws
        // IndexOutOfBoundsException.
        mArticlesLikedByUser.set(index, isLiked);
    }

    protected void showLikeStatus(Context c, boolean statusSuccess) {
        // The message text comes from Languages; the dialog is built on the given context and has
        // a single OK button that closes it.
        String s = statusSuccess ? Languages.getLikeSuccess() : Languages.getLikeFailed();
        AlertDialog.Builder al = new AlertDialog.Builder(c);
        al.setMessage(s).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        al.show();
    }

    protected void showUnlikeStatus(Context c, boolean statusSuccess) {
        // Same dialog as showLikeStatus, using the unlike messages.
        String s = statusSuccess ? Languages.getUnlikeSuccess() : Languages.getUnlikeFailed();
        AlertDialog.Builder al = new AlertDialog.Builder(c);
        al.setMessage(s).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        al.show();
    }



    //////////////////////////////////////////
    // Utils
    /////////////////////////////////////////

    private ContentTemplateType getContentTypeByDefault() {
        // Maps each known subclass to its layout; for example, ArticleDetailClassicActivity gets
        // BANNER_NO_NAVBAR, while any subclass not listed gets CLASSIC.
        return this instanceof ArticleDetailClassicActivity ? ContentTemplateType.BANNER_NO_NAVBAR
                                                        : this instanceof ArticleDetailToolbarUpActivity ? ContentTemplateType.BANNER
                                                        : this instanceof ArticleDetailToolbarAndroidActivity ?  ContentTemplateType.CLASSIC
                                                        : this instanceof ArticleDetailToolbarSwipeActivity ? ContentTemplateType.BANNER_INFOS
                                                        : ContentTemplateType.CLASSIC;
    }

    //////////////////////////////////////////////
    // NAVBAR
    //////////////////////////////////////////////

    public void onScroll(float oldY, float newY) {
        // Only the HIDE effect moves the navbar; with other effects, scrolling leaves it alone.
        if (mNavbar.mNavbarEffect == NavbarEffect.HIDE) {

            // Calculating scale for animation
            final float newScaleY = 1.0f - Math.abs(newY)/CommonConstants.NAVBAR_HEIGHT;
            // Scale shrinks linearly with the absolute offset: if NAVBAR_HEIGHT were 50, an offset
            // of 25 would give 0.5 and an offset of 50 would give 0.
            final float oldScaleY = 1.0f - Math.abs(oldY)/CommonConstants.NAVBAR_HEIGHT;

            // Shifts the navbar up by the scroll offset but never by more than its height: with a
            // height of 48 px, newY 20 gives a top margin of -20 and newY 60 gives -48.
            mParams.topMargin = (int) (newY > mNavbarHeight ? - mNavbarHeight : - newY);
            mNavbar.setLayoutParams(mParams);
            mNavbar.setAspectScaleAnim(oldScaleY,newScaleY);
        }
    }

    public void manageNavbarCustomization(CommonNavbar navbar) {
        switch(mContentTemplateType) {
            // The navbar-less banner layout gets a white back arrow on a transparent navbar.
            case BANNER_NO_NAVBAR:
                final CommonNavbarButton whiteBackButton = CommonNavbarButton.createCustomColorsBackButton(this, mSectionId, Color.WHITE, Color.TRANSPARENT);
                navbar.addLeftButton(whiteBackButton, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                navbar.setNavbarTransparent();
                break;

            case BANNER:
            case BANNER_INFOS:
            case CLASSIC:
            case UNKNOWN: // DEFAULT
            default:
                // All other templates get the section's standard back button; in both branches a
                // click closes the activity.
                final CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
                navbar.addLeftButton(backButton, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
        }
    }

    private static ContentTemplateType getArticleContentTemplateType(String value) {
        try {
            // Only the two banner names are recognised. Any other string, null included, gives
            // CLASSIC, because equals is called on the literal.
            return  "GBArticleContentTemplateTypeBanner".equals(value) ? ContentTemplateType.BANNER
             : "GBArticleContentTemplateTypeBannerInfos".equals(value) ? ContentTemplateType.BANNER_INFOS
                                                                                  : ContentTemplateType.CLASSIC;
        } catch(Exception e) {
            GBLog.v(TAG, "ContentTemplate type impossible to get " + value);  return ContentTemplateType.CLASSIC;
        }
    }
}
