/*
 * Shows a section's articles in a ViewPager under a navbar and a classic bottom toolbar, placed
 * inside the root container inherited from ArticleDetailActivity. onCreate builds the views and
 * fills the toolbar for the opening article. It then installs a page listener that re-runs
 * setCurrentSelection, can return the page number as the activity result, moves the app-index view
 * to the new article and refreshes the banner. When app indexing is on, onStart connects the
 * Google API client and onStop ends the current view and disconnects. The like and unlike
 * callbacks store the liked flag for the page being shown and redraw the toolbar button.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.ArticleDetailClassicToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class ArticleDetailClassicActivity extends ArticleDetailActivity {

    private static final String TAG = ArticleDetailClassicActivity.class.getSimpleName();

    private ArticleDetailClassicToolbar mTb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GBLog.i(TAG, "onCreate ");
        // Every findViewById lookup below reads views from this layout, so this inflation has to
        // come first.
        getLayoutInflater().inflate(R.layout.article_detail_classic_activity, mRootContainer, true);

        mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);
        mNavbar.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);

        mParams = (RelativeLayout.LayoutParams) mNavbar.getLayoutParams();

        manageNavbarCustomization(mNavbar);

        mTb = (ArticleDetailClassicToolbar) findViewById(R.id.toolbar);

        mTb.initUI(this, mSectionId, this);
        if (mTb.isLikeButtonVisible()) {
            launchLikeInit();
        }

        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(
                Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
                Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));

        background.setImageDrawable(backgroundDrawable);

        // The inherited bottom padding for the article web views is set to the toolbar height.
        mWebviewAdditionnalPaddingBottom = getResources().getDimensionPixelOffset(
                R.dimen.toolbar_height);

        // The adapter and the opening page are set before any page listener exists, so no listener
        // runs for the opening page. setCurrentSelection is called directly instead, and it needs
        // mPager assigned because it reads the pager's current item.
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        setCurrentSelection(mSelectedIndex);

        String service = Settings.getGbsettingsSectionsServiceName(mSectionId);

        // With no service name, enableAppIndexing keeps the value it already had. Otherwise
        // indexing is on only when the service is not listed in servicesNotSupported and the
        // section does not disable it.
        if (service != null) {
            enableAppIndexing = servicesNotSupported.indexOf(service) == -1 && !Settings.getGbsettingsSectionsDisableappindexing(mSectionId);
        }

        if (enableAppIndexing) {
            mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
            // A view is started for whichever page the pager opened on, so mCurrent is set before
            // the listener or onStop tries to end it.
            mCurrent = mArticles.get(mPager.getCurrentItem());
            mCurrent.setAppURI(mSectionId);
            AppIndex.AppIndexApi.view(mClient, this, mCurrent.getAppURI(),
                    mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
        }

        // The launching intent must carry an extras bundle; if the flag is absent from it, the
        // flag reads as false.
        final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean(
                "pageNumberReturn", false);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (needToReturnPageNumber) {
                    // Page 0 is returned as -555 and any other page as its own index, so page 3
                    // gives result code 3.
                    setResult(position == 0 ? -555
                            : position);
                }
                mSelectedIndex = position;
                setCurrentSelection(mSelectedIndex);
                onScroll(0f, 0f);
                if (enableAppIndexing) {
                    // The view for the article being left is ended before one is started for the
                    // newly selected article, so only one view is open at a time.
                    if (mCurrent != null) {
                        AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailClassicActivity.this, mCurrent.getAppURI());
                    }
                    mCurrent = mArticles.get(mSelectedIndex);
                    mCurrent.setAppURI(mSectionId);
                    AppIndex.AppIndexApi.view(mClient, ArticleDetailClassicActivity.this, mCurrent.getAppURI(),
                            mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
                }

                // REFRESH ADs
                if (bannerManager != null) {
                    bannerManager.refreshBanner(ArticleDetailClassicActivity.this);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        mPagerAdapter.notifyDataSetChanged();

        mAdView = (ViewGroup) findViewById(R.id.ad_view);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (enableAppIndexing) {
            mClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (enableAppIndexing) {
            AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailClassicActivity.this, mCurrent.getAppURI());
            mClient.disconnect();
        }
    }

    /**
     * Manage refresh of toolbar buttons with different states <br>
     * This method have to be called when toolbar items can have different states, like favorite
     * buttons : unselected or selected state, like button : like / unlike state.
     * 
     * @param position
     */
    private void setCurrentSelection(int position) {
        // Does nothing when the list is null or empty. The article comes from the pager's current
        // item while the like state comes from position; every caller here passes the current
        // item, so both refer to the same page.
        if (mArticles != null && mArticles.size() != 0) {
            GBArticle article = mArticles.get(mPager.getCurrentItem());
            mTb.setFavoriteSelected(DataManager.instance().isFavorite(article));
            mTb.showCommentButton(article.isCommentsEnabled(), false,
                    article.getNbComments());
            mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);
            StatsManager.getInstance().trackPageView("ArticleDetail");
            StatsManager.getInstance().checkListAndAddItemForStats(
                    article, article.getThumbnail(), mSectionId);
        }
    }

    @Override
    public void onLikeSuccess() {
        // The liked flag is stored for the page currently shown before the button and status are
        // updated. The error callbacks only show a status and leave the flag unchanged.
        setItemLikedOnList(mPager.getCurrentItem(), true);
        mTb.refreshLikeButton(true, -1);
        showLikeStatus(this, true);
    }

    @Override
    public void onLikeError() {
        showLikeStatus(this, false);
    }

    @Override
    public void onUnlikeSuccess() {
        setItemLikedOnList(mPager.getCurrentItem(), false);
        mTb.refreshLikeButton(false, -1);
        showUnlikeStatus(this, true);
    }

    @Override
    public void onUnlikeError() {
        showUnlikeStatus(this, false);
    }
}
