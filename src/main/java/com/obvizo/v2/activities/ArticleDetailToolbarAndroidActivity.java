/*
 * Shows the same article pager as the classic screen, but with an Android-style toolbar that the
 * navbar's overflow button slides in and out, plus a second pager-style toolbar view kept in step
 * with the selected page. Here the page listener is installed before the adapter, so choosing the
 * opening page through setCurrentItem runs the listener for any page except the first, and
 * onCreate handles the first page itself. The returned page number, app-index views, banner
 * refresh, like callbacks, and the connect in onStart and disconnect in onStop work as they do in
 * ArticleDetailClassicActivity.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.views.ArticleDetailToolbarAndroid;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class ArticleDetailToolbarAndroidActivity extends ArticleDetailActivity {

    private ArticleDetailToolbarAndroid mTb;
    private ArticleDetailToolbarUpViewPager mToolbarPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.article_detail_toolbar_android_activity,
                mRootContainer, true);

        mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);
        mNavbar.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
        // This client is built on every path. It is the one that onStart connects and the listener
        // uses when the opening page is not the first; only the first-page branch further down
        // replaces it.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        manageNavbarCustomization(mNavbar);

        CommonNavbarButton more = CommonNavbarButton
                .createOverflowButton(this, mSectionId);
        mNavbar.addRightButton(more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown picks the direction of the slide. reset rewinds the freshly loaded
                // animation, and clearAnimation drops any animation left over from an earlier tap
                // before the new one starts.
                if (mTb.isShown()) {
                    Animation animation = AnimationUtils.loadAnimation(ArticleDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_out);
                    animation.reset();
                    mTb.clearAnimation();
                    mTb.startAnimation(animation);
                    mTb.setVisibility(View.GONE);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(ArticleDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_in);
                    animation.reset();
                    mTb.clearAnimation();
                    mTb.setVisibility(View.VISIBLE);
                    mTb.startAnimation(animation);
                }
            }
        });

        // mTb is assigned after the overflow listener is registered, which works because that
        // listener only reads it when the button is tapped.
        mTb = (ArticleDetailToolbarAndroid) findViewById(R.id.toolbar_android);

        mTb.initUI(this, mSectionId, this);
        if (mTb.isLikeButtonVisible()) {
            launchLikeInit();
        }

        mParams = (RelativeLayout.LayoutParams) mNavbar.getLayoutParams();
        // Draws the navbar above its sibling views in the same parent.
        mNavbar.bringToFront();

        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(
                Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
                Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));

        background.setImageDrawable(backgroundDrawable);

        // The web view bottom padding is sized to the height of the pager-style toolbar view, not
        // to the toolbar height used by the classic screen.
        mWebviewAdditionnalPaddingBottom = getResources().getDimensionPixelOffset(
                R.dimen.article_detail_pager_height);

        mPager = (ViewPager) findViewById(R.id.viewpager);

        // The launching intent must carry an extras bundle; if the flag is absent from it, the
        // flag reads as false.
        final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean(
                "pageNumberReturn", false);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (needToReturnPageNumber) {
                    // Page 0 is returned as -555 and any other page as its own index, so page 2
                    // gives result code 2.
                    setResult(position == 0 ? -555
                            : position);
                }
                mSelectedIndex = position;
                setCurrentSelection(mSelectedIndex);
                onScroll(0f, 0f);
                if(enableAppIndexing) {
                    // mCurrent is null when the listener first runs for an opening page other than
                    // the first, so no view is ended then; on later swipes it ends the previous
                    // article's view.
                    if (mCurrent != null) {
                        AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailToolbarAndroidActivity.this, mCurrent.getAppURI());
                    }
                    mCurrent = mArticles.get(mSelectedIndex);
                    mCurrent.setAppURI(mSectionId);
                    AppIndex.AppIndexApi.view(mClient, ArticleDetailToolbarAndroidActivity.this, mCurrent.getAppURI(),
                            mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
                }

                // REFRESH ADs
                if (bannerManager != null) {
                    bannerManager.refreshBanner(ArticleDetailToolbarAndroidActivity.this);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // mToolbarPager must be assigned before setCurrentSelection first runs, because that
        // method uses it without a null check. initUI is given the article count. Before the
        // adapter the pager is on the first page: setCurrentItem below tells the listener of any
        // other, so this covers a start on the first page only.
        mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
        mToolbarPager.initUI(this, mSectionId, mArticles.size());
        if (mSelectedIndex == 0)
            setCurrentSelection(mPager.getCurrentItem());

        String service = Settings.getGbsettingsSectionsServiceName(mSectionId);

        if (service != null) {
            // This runs after the listener is installed but before setCurrentItem triggers it, so
            // the listener sees the final value. With no service name, the inherited value stays
            // as it was.
            enableAppIndexing = servicesNotSupported.indexOf(service) == -1 && !Settings.getGbsettingsSectionsDisableappindexing(mSectionId);
        }

        // Starts an app-index view for the opening page when it is the first (onPageSelected
        // starts it for another). onPageSelected or onStop ends it.
        if (enableAppIndexing && mSelectedIndex == 0) {
            mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
            mCurrent = mArticles.get(mPager.getCurrentItem());
            mCurrent.setAppURI(mSectionId);
            AppIndex.AppIndexApi.view(mClient, this, mCurrent.getAppURI(),
                    mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
        }

        // The adapter goes in only now, after the listener and indexing setup. For example, with
        // mSelectedIndex 2, setCurrentItem moves from page 0 to 2 and fires onPageSelected(2),
        // which runs setCurrentSelection(2) and starts the index view for article 2. With index 0
        // no page change occurs, so nothing fires.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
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
            // onCreate or the listener always sets mCurrent when enableAppIndexing is true, so it
            // is not null here.
            AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailToolbarAndroidActivity.this, mCurrent.getAppURI());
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
        // The toolbar view follows the selection before the empty-list check, so it is updated
        // even when there are no articles. mArticles itself must be non-null, because it is not
        // checked here.
        mToolbarPager.setSelection(position);
        if (mArticles.size() != 0) {
            GBArticle article = mArticles.get(mPager.getCurrentItem());
            mTb.setFavoriteSelected(DataManager.instance().isFavorite(article));
            // The comment button is shown or removed from layout according to the article's
            // comment setting, and carries its comment count.
            mTb.showCommentButtonUsingVisibilityGone(article.isCommentsEnabled(),
                    article.getNbComments());
            mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);
            // Every call counts an ArticleDetail page view, including the direct call made for a
            // first-page start.
            StatsManager.getInstance().trackPageView("ArticleDetail");
            StatsManager.getInstance().checkListAndAddItemForStats(
                    article, article.getThumbnail(), mSectionId);
        }
    }

    @Override
    public void onLikeSuccess() {
        // The liked flag is stored for the page currently shown before the button and status are
        // updated. The error callbacks below only show a status and leave the flag unchanged.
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
