/*
 * Builds a video detail screen on top of VideoDetailActivity whose toolbar is created in code and
 * placed inside the navbar. onCreate inflates its layout into the inherited mRootContainer and
 * sets up the navbar, toolbar, background, a fullscreen video container and two pagers. The main
 * ViewPager's listener sends each page change through setCurrentSelection, which syncs the toolbar
 * pager and the toolbar's favorite, comment and like state, then records stats. The like and
 * unlike callbacks store the result for the current page and refresh the toolbar's like button.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.ArticleDetailToolbarUp;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

public class VideoDetailToolbarUpActivity extends VideoDetailActivity {
    
private ArticleDetailToolbarUpViewPager mToolbarPager;
    
    private ArticleDetailToolbarUp mTb;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The inflated views join the parent's container, so every findViewById below depends on
        // this line running first.
        getLayoutInflater().inflate(R.layout.video_detail_toolbarup_activity, mRootContainer, true);
        
        // Navbar
        mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);
        mNavbar.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
        mParams = (RelativeLayout.LayoutParams) mNavbar.getLayoutParams();
        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(backButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Toolbar
        mTb = new ArticleDetailToolbarUp(this);
        // The toolbar must be initialised before it is handed to the navbar.
        mTb.initUI(this, mSectionId, this);
        // The like state is loaded only when the toolbar shows a like button.
        if(mTb.isLikeButtonVisible()) {
            launchLikeInit();
        }
        // The toolbar becomes part of the navbar, and the section settings decide whether the
        // navbar title is shown.
        mNavbar.addToolbar(mTb, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));
        
        
        // Background
        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);
        
        
        // Fullscreen container
        mFullscreenVideo = (RelativeLayout)findViewById(R.id.fullscreen_video);
        
        // Paging and webview settings
        mWebviewAdditionnalPadding = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        // getExtras() is read without a null check, so the launching intent must carry extras; the
        // flag defaults to false.
        final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                if(needToReturnPageNumber) {
                    // When the caller asked for the page number, each selected page becomes the
                    // result, with page 0 sent as -555 instead of 0. Example: position 4 gives
                    // result 4.
                    setResult((position == 0 ? -555 : position));
                }
                mSelectedIndex = position;
                setCurrentSelection(mSelectedIndex);
                onScroll(0, 0);
                
                // The banner is refreshed only when a banner manager exists.
                if (bannerManager != null) {
                bannerManager.refreshBanner(VideoDetailToolbarUpActivity.this);
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }
            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });
        
        
        // Second viewpager
        mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
        // Sizing the toolbar pager reads mVideos.size(), so mVideos must be non-null here.
        mToolbarPager.initUI(this, mSectionId, mVideos.size());
        // The toolbar pager is synced with the main pager before any adapter is set.
        mToolbarPager.setSelection(mPager.getCurrentItem());
        
        // The adapter is set before setCurrentItem, so that there are pages to move to.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        // This runs after setCurrentItem, so getCurrentItem already equals mSelectedIndex. When
        // that index is not 0, the listener has run this already.
        if (mSelectedIndex == 0)
            setCurrentSelection(mSelectedIndex);
         
        mPagerAdapter.notifyDataSetChanged();
        
        mAdView = (ViewGroup) findViewById(R.id.ad_view); 
    }
    
    
    /**
     * Returns without doing anything when there are no videos. The video comes from
     * mPager.getCurrentItem(), while the toolbar pager and the like lookup use position; in every
     * call shown, these match.
     */
    private void setCurrentSelection(int position) {
        if(mVideos == null || mVideos.size() == 0) {
            return;
        }
        
        mToolbarPager.setSelection(position);
        
        GBVideo item = mVideos.get(mPager.getCurrentItem());
        mTb.setFavoriteSelected(DataManager.instance().isFavorite(item));
        // This toolbar type takes an extra flag, passed as true here, alongside the
        // comments-enabled state and the comment count.
        mTb.showCommentButton(item.isCommentsEnabled(), true, item.getNbComments());
        mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);
        
        // Statistics
        StatsManager.getInstance().trackPageView("VideoDetail");
        // Every selection records a page view and passes the current video, its thumbnail and the
        // section to stats.
        StatsManager.getInstance().checkListAndAddItemForStats(item, item.getThumbnail(), mSectionId);
    }


    @Override
    public void onLikeSuccess() {
        // The current page is stored as liked before the button is refreshed; on error, only a
        // failure status is shown.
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
        // Mirrors onLikeSuccess: the current page is stored as not liked.
        setItemLikedOnList(mPager.getCurrentItem(), false);
        mTb.refreshLikeButton(false, -1);
        showUnlikeStatus(this, true);     
    }
    
    @Override
    public void onUnlikeError() {
        showUnlikeStatus(this, false);  
    }
}
