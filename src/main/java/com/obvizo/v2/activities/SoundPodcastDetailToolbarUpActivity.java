/*
 * Same pager-plus-mini-player podcast detail as the swipe variant, but the per-sound toolbar is
 * placed directly in the navbar through addToolbar, with no sliding menu or overflow button.
 * Shared state such as mSounds, mPager, mPagerAdapter, mMiniPlayer, currentPosition and
 * shouldAutoplay comes from SoundPodcastNewDetailActivity. onCreate runs the superclass first,
 * then builds the views. setCurrentSound keeps the mini player and toolbar in step with the
 * selected page, and the like/unlike callbacks write the result back to the current item.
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
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundPodcastDetailToolbarUp;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;

import java.util.ArrayList;

public class SoundPodcastDetailToolbarUpActivity extends SoundPodcastNewDetailActivity {

	/**
	 * Package-visible toolbar; it must exist before setCurrentSound, which reads it on every page
	 * change.
	 */
	SoundPodcastDetailToolbarUp mTb;
	/**
	 * "sectionIndex" holds the section id string; the swipe transition plays on the calling
	 * activity.
	 */
	public static void startActivity(Activity from, ArrayList<GBItem> sounds, int selectedSound, String sectionId) {
		Intent i = new Intent(from, SoundPodcastDetailToolbarUpActivity.class);
		i.putParcelableArrayListExtra("items", sounds);
		i.putExtra("selectedItem", selectedSound);
		i.putExtra("sectionIndex", sectionId);
		from.startActivity(i);
		from.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Inflated into mRootContainer first, because every findViewById below depends on this
    	// layout.
    	getLayoutInflater().inflate(R.layout.sound_podcast_detail_toolbarup_activity, mRootContainer, true);
    	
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
        
        
        
        mTb = new SoundPodcastDetailToolbarUp(this);
        mTb.initUI(this, mSectionId, this);
        // The same navbar-title setting is passed for both boolean arguments.
        mNavbar.addToolbar(mTb, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), 
            			Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));
    	
        // Like state is only loaded when the like button is shown.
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
        // The adapter is set before selecting mSelectedIndex, so that the index refers to a real
        // page.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();
        

    	// Opening the screen never autoplays; setCurrentSound also clears the flag after use.
    	shouldAutoplay = false;
        setCurrentSound(mSelectedIndex);
        
        // The listener below is registered afterwards, so the first item's stats are recorded
        // explicitly here.
        StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()),
			         mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each selection syncs the UI, tracks a "PodcastDetail" page view and item stats,
                // then calls simulateScroll.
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
    }
	
	/**
	 * position must be within mSounds. shouldAutoplay applies only to this one change and is reset
	 * afterwards.
	 */
	public void setCurrentSound(int position) {
		currentPosition = position;
		GBSound sound = mSounds.get(position);
		if (sound != null) {
			mMiniPlayer.songChanged(sound, shouldAutoplay);
		}
		shouldAutoplay = false;
		// Example with 4 sounds: rewind is off at 0, forward is off at 3, and both are on at 1 and
		// 2.
		mMiniPlayer.setRewindEnabled(position != 0);
		mMiniPlayer.setForwardEnabled(position != mSounds.size() - 1);
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(sound));
		mTb.showCommentButtonUsingVisibilityGone(sound.isCommentsEnabled(), 0);
		// Reads the per-position liked list that the callbacks below update.
		mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);
		mTb.showPurchaseButtonUsingVisibilityGone(Utils.isStringValid(sound.getPurchaseUrl()));
	}

	@Override
	public void onLikeSuccess() {
		// Marks the pager's current item liked before refreshing the button, so a later return to
		// this page shows the new state.
		setItemLikedOnList(mPager.getCurrentItem(), true);
		mTb.refreshLikeButton(true, -1);
		showLikeStatus(SoundPodcastDetailToolbarUpActivity.this, true);
	}

	@Override
	public void onLikeError() {
		// On failure, only the status is shown; the liked flag and button stay as they were.
		showLikeStatus(SoundPodcastDetailToolbarUpActivity.this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		showUnlikeStatus(SoundPodcastDetailToolbarUpActivity.this, true);
	}

	@Override
	public void onUnlikeError() {
		showUnlikeStatus(SoundPodcastDetailToolbarUpActivity.this, false);
	}
	
}
