/*
 * Builds a video detail screen on top of VideoDetailActivity, using a toolbar defined in the
 * layout that the navbar's overflow button shows and hides with an animation. Once super.onCreate
 * returns, it inflates its layout into the inherited mRootContainer and wires up the navbar,
 * toolbar, background and two pagers. It reads inherited state such as mVideos, mPagerAdapter and
 * mSelectedIndex straight away, so that state must already be ready. Each page change on the main
 * ViewPager goes through setCurrentSelection, which syncs the small toolbar pager and the
 * toolbar's favorite, comment and like state, then records stats. The like and unlike callbacks
 * update the stored liked flag for the current page and the toolbar's like button.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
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
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.ArticleDetailToolbarAndroid;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

public class VideoDetailToolbarAndroidActivity extends VideoDetailActivity {

    private ArticleDetailToolbarUpViewPager mToolbarPager;
    private ArticleDetailToolbarAndroid mTb;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // With attachToRoot set to true, this layout's views become children of the parent's
        // container, so the findViewById calls below can only find them after this line.
        getLayoutInflater().inflate(R.layout.article_detail_toolbar_android_activity, mRootContainer, true);
        
        // Navbar

        // Create Navbar and toolbtn BACK
        mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);
        mNavbar.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
        // The navbar's layout params are kept in an inherited field for code outside this class.
        mParams = (RelativeLayout.LayoutParams) mNavbar.getLayoutParams();
        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(backButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Navbarbutton overflow button
        CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
        
        mNavbar.addRightButton(more, new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			//click on the overflow button to open or close the toolbar
    			
    			if(mTb.isShown()){
    				// The toolbar is hiding: reset and clearAnimation drop any animation left over
    				// from an earlier tap, so repeated taps always start the out animation fresh.
    				Animation animation = AnimationUtils.loadAnimation(VideoDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_out);
					animation.reset();
					mTb.clearAnimation();
					mTb.startAnimation(animation);
					
					mTb.setVisibility(View.GONE);
    			}else{
	    			// The toolbar is showing: here the view is made visible before the in
	    			// animation starts, which is the reverse of the hide branch's order.
	    			Animation animation = AnimationUtils.loadAnimation(VideoDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_in);
					animation.reset();
					mTb.clearAnimation();
					
					mTb.setVisibility(View.VISIBLE);
					mTb.startAnimation(animation);
    			}
    		}
    	});
        
        // Toolbar
        mTb = (ArticleDetailToolbarAndroid) findViewById(R.id.toolbar_android);
        mTb.initUI(this, mSectionId, this);
        // The like state is loaded only when the toolbar actually shows a like button.
        if(mTb.isLikeButtonVisible()) {
            launchLikeInit();
        }
 
        
        // Raises the navbar above its siblings, so the toolbar and pager inflated into the same
        // container do not cover it.
        mNavbar.bringToFront();
        
        // Background
        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);
        
        
        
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
                    // activity result, with page 0 sent as -555. Example: selecting position 3
                    // sets result 3, while returning to position 0 sets -555.
                    setResult((position == 0 ? -555 : position));
                }
                mSelectedIndex = position;
                setCurrentSelection(mSelectedIndex);
                onScroll(0, 0);
                
                // The banner is refreshed on every page change, but only when a banner manager
                // exists.
                if (bannerManager != null) {
                bannerManager.refreshBanner(VideoDetailToolbarAndroidActivity.this);
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }
            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });
        
        
        // Second viewpager
        mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
        // The toolbar pager is sized from mVideos here, so mVideos must be non-null at this point,
        // even though setCurrentSelection allows null.
        mToolbarPager.initUI(this, mSectionId, mVideos.size());
        // A fresh pager moved to index 0 reports no page change, so the toolbar state is synced by
        // hand here; for any other start index, setCurrentItem below fires onPageSelected, which
        // does the sync.
        if (mSelectedIndex == 0)
            setCurrentSelection(mPager.getCurrentItem());
        
        // The adapter must be set before setCurrentItem, so that the pager has pages to move to.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
         
        mPagerAdapter.notifyDataSetChanged();
        
        
        
        mAdView = (ViewGroup) findViewById(R.id.ad_view); 
    }
    
    
    /**
     * Returns without doing anything when there are no videos. The toolbar pager follows position,
     * but the video is read from mPager.getCurrentItem(); in every call shown, these two are the
     * same index.
     */
    private void setCurrentSelection(int position) {
        if(mVideos == null || mVideos.size() == 0) {
            return;
        }
        
        mToolbarPager.setSelection(position);
        
        GBVideo item = mVideos.get(mPager.getCurrentItem());
        mTb.setFavoriteSelected(DataManager.instance().isFavorite(item));
        mTb.showCommentButtonUsingVisibilityGone(item.isCommentsEnabled(), item.getNbComments());
        // The liked flag is looked up by page position from the inherited per-item list.
        mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);
        
        // Statistics
        StatsManager.getInstance().trackPageView("VideoDetail");
        // Every selection records one page view and passes the current video, its thumbnail and
        // the section to stats.
        StatsManager.getInstance().checkListAndAddItemForStats(item, item.getThumbnail(), mSectionId);
    }


    /**
     * The current page is marked liked in the list before the button is refreshed, so later
     * selections of this page read the new state; the error path changes neither the list nor the
     * button.
     */
    @Override
    public void onLikeSuccess() {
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
        // Mirrors onLikeSuccess: the current page is stored as not liked, then the button and the
        // status message are updated.
        setItemLikedOnList(mPager.getCurrentItem(), false);
        mTb.refreshLikeButton(false, -1);
        showUnlikeStatus(this, true);       
    }
    
    @Override
    public void onUnlikeError() {
        showUnlikeStatus(this, false);  
    }
    
}
