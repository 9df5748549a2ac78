/*
 * Concrete video detail screen that inflates the classic layout into the base's root container and
 * fills the fields the base class relies on: navbar with a back button, toolbar, background,
 * fullscreen container, pager and ad view. When a page is selected it updates the toolbar, tracks
 * statistics, resets the navbar and refreshes the banner. The Facebook like and unlike callbacks
 * mark the current page's flag and update the toolbar button.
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
import com.obvizo.v2.views.ArticleDetailClassicToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

public class VideoDetailClassicActivity extends VideoDetailActivity {

    private ArticleDetailClassicToolbar mTb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getLayoutInflater().inflate(R.layout.video_detail_classic_activity, mRootContainer, true);

	    mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);
        mNavbar.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);	
        // Stored so that onScroll can move the navbar by changing its top margin.
        mParams = (RelativeLayout.LayoutParams) mNavbar.getLayoutParams();

    	CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
    	mNavbar.addLeftButton(backButton, new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
        
        mTb = (ArticleDetailClassicToolbar)findViewById(R.id.toolbar);
        mTb.initUI(this, mSectionId, this);
        
        // The liked-status lookup starts only when the toolbar shows a like button.
        if( mTb.isLikeButtonVisible() ) {
        	launchLikeInit();
        }

        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);
        
        // The fullscreen container and padding are set before the adapter is attached, because
        // newFragment passes both to each fragment it creates.
        mFullscreenVideo = (RelativeLayout)findViewById(R.id.fullscreen_video);

        mWebviewAdditionnalPadding = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);

        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        // setCurrentSelection reads mPager.getCurrentItem(), so the pager has to be positioned
        // first.
        mPager.setCurrentItem(mSelectedIndex);
        setCurrentSelection(mSelectedIndex);
        
        
        // Read once here and captured by the listener below.
        final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {	
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				if (needToReturnPageNumber) {
					// Report the page number to the caller; the first page is sent as -555
					setResult(position == 0 ? -555 : position);
				}
				
				mSelectedIndex = position;
				setCurrentSelection(mSelectedIndex);
				// Passing zero offsets shows the full navbar again when the user moves to a new
				// page.
				onScroll(0, 0);
				
				//force the ad to reload
				if( bannerManager != null ) {
					bannerManager.refreshBanner(VideoDetailClassicActivity.this);
				}				
			}
        });
		
        mAdView = (ViewGroup)findViewById(R.id.ad_view);
    }
    
    private void setCurrentSelection(int index){
    	// With no videos there is nothing to show, and the toolbar keeps its state.
    	if( (mVideos != null) && (mVideos.size() != 0) ) {       
	        GBVideo currentVideo = mVideos.get(mPager.getCurrentItem());
	        mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentVideo));
	        mTb.showCommentButton(currentVideo.isCommentsEnabled(), false, currentVideo.getNbComments());
	        
	        //refresh like button status
	        mTb.refreshLikeButton(isItemLikedWithItsPosition(index), -1);
	        
			//Stats manager tracker
			StatsManager.getInstance().trackPageView("VideoDetail");
			// Counted each time a page becomes current, including the first page shown from
			// onCreate.
			StatsManager.getInstance().checkListAndAddItemForStats(currentVideo, currentVideo.getThumbnail(), mSectionId);
    	}
    }
    
    //******************************************//
    // Facebook sharer delegate implementation //
    //******************************************//
    
    @Override
	public void onLikeSuccess() {
    	//the current item has been liked, so we mark it as liked in our list
		setItemLikedOnList(mPager.getCurrentItem(), true);
		
		//update like title button
		mTb.refreshLikeButton(true, -1);
       	// Records the like for the visible page so that the next LIKE click sends an unlike.
       	showLikeStatus(this, true);
	}

	@Override
	public void onLikeError() {
       	showLikeStatus(this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		//we have unliked the current item, so we mark it as not liked in our list
		setItemLikedOnList(mPager.getCurrentItem(), false);
		
		//update like title
		mTb.refreshLikeButton(false, -1);
       	// Clears the flag for the visible page so that the next LIKE click sends a like again.
       	showUnlikeStatus(this, true);
	}

	@Override
	public void onUnlikeError() {
       	showUnlikeStatus(this, false);
	}
}
