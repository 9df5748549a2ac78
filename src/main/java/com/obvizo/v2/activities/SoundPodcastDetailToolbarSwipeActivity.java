/*
 * Shows a swipeable pager of podcast sounds with a mini player, with the per-sound actions
 * (favorite, comments, like, purchase) kept in a toolbar view that is mounted as a right-side
 * sliding menu rather than in the navbar. Fields such as mSounds, mPager, mPagerAdapter,
 * mMiniPlayer and shouldAutoplay come from SoundPodcastNewDetailActivity. onCreate lets the
 * superclass run first, then inflates this layout and wires the navbar, background, mini player,
 * pager and menu. The initial sound and every later page selection go through setCurrentSound,
 * which syncs the mini player and toolbar to that sound. The like callbacks update the current
 * item's liked flag and the toolbar button.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundPodcastDetailToolbarSwipe;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;

import java.util.ArrayList;

public class SoundPodcastDetailToolbarSwipeActivity extends SoundPodcastNewDetailActivity {

	/**
	 * Toolbar holding the per-sound buttons; it must be built in onCreate before setCurrentSound
	 * runs, because setCurrentSound dereferences it.
	 */
	private SoundPodcastDetailToolbarSwipe mTb;
	/**
	 * Assigned near the end of onCreate; the overflow button's listener reads it only when tapped,
	 * after onCreate has finished.
	 */
	private SlidingMenu mToolbarSwipeSliding;
	
	/**
	 * The extra "sectionIndex" carries the section id string, not an index; the right-to-left
	 * swipe transition is applied to the calling activity.
	 */
	public static void startActivity(Activity from, ArrayList<GBItem> sounds, int selectedSound, String sectionId) {
		Intent i = new Intent(from, SoundPodcastDetailToolbarSwipeActivity.class);
		i.putParcelableArrayListExtra("items", sounds);
		i.putExtra("selectedItem", selectedSound);
		i.putExtra("sectionIndex", sectionId);
		from.startActivity(i);
		from.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Attaches into mRootContainer, so it must come before the findViewById calls below, which
    	// look up views from this layout.
    	getLayoutInflater().inflate(R.layout.sound_podcast_detail_toolbar_android_activity, mRootContainer, true);
    	
    	//Top Navigation bar
    	mNavbar = (CommonNavbar) findViewById(R.id.navbar);
    	mNavbar.initUI(mSectionId, -1);
    	
        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(backButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // Swipe menu
        
        CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
        // The overflow button opens the sliding menu in code, as well as by the touch mode set
        // further down.
        mNavbar.addRightButton(more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mToolbarSwipeSliding.showMenu();
			}
		});
        
        
        mTb = new SoundPodcastDetailToolbarSwipe(this);
        // The activity is passed twice, once as the context and once as the toolbar's listener.
        mTb.initUI(this, mSectionId, this);
        // Like state is only initialised when the section shows the like button.
        if (mTb.isLikeButtonVisible()) {
			launchLikeInit();
		}
        
        //Background
        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings
                .getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);
        
        mPodcastUnderNavbar = findViewById(R.id.podcast_undernavbar);
        mPodcastUnderNavbar.setBackgroundColor(Settings.getGbsettingsSectionDetailMiniplayerbackgroundcolor(mSectionId));
        
        
        //Mini player view
        mMiniPlayer = (SoundPodcastMiniPlayer) findViewById(R.id.sound_miniplayer);
        mMiniPlayer.initUI(this, Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId), Settings
                .getGbsettingsSectionDetailMiniplayerbackgroundcolor(mSectionId));
        mMiniPlayer.setListener(this);
        
        //Detail view
        mPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set before setCurrentItem so that mSelectedIndex maps onto existing
        // pages.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();
        

    	// Keeps the first displayed sound from autoplaying when the screen opens.
    	shouldAutoplay = false;
        setCurrentSound(mSelectedIndex);
        
        // The page listener is attached only afterwards, so the initially selected item is
        // recorded for stats here.
        StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()),
			         mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A swipe syncs player and toolbar, logs a "PodcastDetail" page view and item
                // stats, then calls simulateScroll.
                setCurrentSound(position);
                StatsManager.getInstance().trackPageView("PodcastDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()),
			         mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
                simulateScroll();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        
       
		 // Swipe menu
        
        mToolbarSwipeSliding = new SlidingMenu(this);
        // Menu slides from the right, opens by touch only in the edge margin, casts a shadow and
        // fades the content by 0.35 while it opens.
        mToolbarSwipeSliding.setMode(SlidingMenu.RIGHT);
        mToolbarSwipeSliding.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mToolbarSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
        mToolbarSwipeSliding.setShadowDrawable(R.drawable.facebook_cover_gradient);
        mToolbarSwipeSliding.setBehindWidthRes(R.dimen.article_detail_toolbar_swipe_width);
        mToolbarSwipeSliding.setFadeDegree(0.35f);
        // SLIDING_CONTENT wraps the activity's content view, so this comes after the layout is
        // fully built.
        mToolbarSwipeSliding.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        
        // The toolbar becomes the menu panel instead of being added to the navbar.
        mToolbarSwipeSliding.setMenu(mTb);
        
    }
	
	/**
	 * position must lie in 0..mSounds.size()-1. shouldAutoplay is handed to the mini player and
	 * then cleared, so a true value set elsewhere affects only the next sound change.
	 */
	public void setCurrentSound(int position) {
		currentPosition = position;
		GBSound sound = mSounds.get(position);
		if (sound != null) {
			mMiniPlayer.songChanged(sound, shouldAutoplay);
		}
		shouldAutoplay = false;
		// Example with 3 sounds: position 0 disables rewind, position 2 disables forward, and
		// position 1 enables both. With a single sound, both are disabled.
		mMiniPlayer.setRewindEnabled(position != 0);
		mMiniPlayer.setForwardEnabled(position != mSounds.size() - 1);
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(sound));
		mTb.showCommentButtonUsingVisibilityGone(sound.isCommentsEnabled(), 0);
		// The liked flag comes from the per-position list that the like callbacks below update.
		mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);
		mTb.showPurchaseButtonUsingVisibilityGone(Utils.isStringValid(sound.getPurchaseUrl()));
	}

	@Override
	public void onLikeSuccess() {
		// Uses the pager's current item, which matches the position last passed to
		// setCurrentSound.
		setItemLikedOnList(mPager.getCurrentItem(), true);
		mTb.refreshLikeButton(true, -1);
		showLikeStatus(SoundPodcastDetailToolbarSwipeActivity.this, true);
	}

	@Override
	public void onLikeError() {
		// Failures leave the list and the button unchanged and only show the status.
		showLikeStatus(SoundPodcastDetailToolbarSwipeActivity.this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		showUnlikeStatus(SoundPodcastDetailToolbarSwipeActivity.this, true);
	}

	@Override
	public void onUnlikeError() {
		showUnlikeStatus(SoundPodcastDetailToolbarSwipeActivity.this, false);
	}
	
}
