/*
 * A podcast detail screen that uses a mini player under the navbar and a slide-in toolbar for
 * favorite, comment, like and purchase actions. The navbar's overflow button shows and hides the
 * toolbar. startActivity packs the sound list, starting index and section id under the same extra
 * keys SoundPodcastDetailActivity reads. onCreate wires the navbar, toolbar, background, mini
 * player and pager, then loads the starting sound. Each page change reloads the mini player and
 * resyncs every toolbar button to the new sound, and like or unlike callbacks update the stored
 * liked state of the page on screen.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.obvizo.v2.views.SoundPodcastDetailToolbarAndroid;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;

import java.util.ArrayList;

public class SoundPodcastDetailToolbarAndroidActivity
        extends SoundPodcastNewDetailActivity {

    private SoundPodcastDetailToolbarAndroid mTb;

    public static void startActivity(Activity from,
                                     ArrayList<GBItem> sounds,
                                     int selectedSound, String sectionId) {
        Intent i = new Intent(from, SoundPodcastDetailToolbarAndroidActivity.class);
        i.putParcelableArrayListExtra("items", sounds);
        i.putExtra("selectedItem", selectedSound);
        i.putExtra("sectionIndex", sectionId);
        from.startActivity(i);
        // Replaces the default transition with a right-to-left swipe.
        from.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.sound_podcast_detail_toolbar_android_activity, mRootContainer, true);

        mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);

        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(backButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPodcastDetailToolbarAndroidActivity.this.finish();
            }
        });
        CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
        mNavbar.addRightButton(more, new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Hiding starts the out animation before setting GONE; showing sets VISIBLE first
                // so the in animation is drawn.
                if(mTb.isShown() == true){
                    Animation anim = AnimationUtils.loadAnimation(SoundPodcastDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_out);
                    anim.reset();
                    mTb.clearAnimation();
                    mTb.startAnimation(anim);
                    mTb.setVisibility(View.GONE);

                } else{
                    Animation anim = AnimationUtils.loadAnimation(SoundPodcastDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_in);
                    anim.reset();
                    mTb.clearAnimation();
                    mTb.setVisibility(View.VISIBLE);
                    mTb.startAnimation(anim);

                }
            }
        });


        // mTb is assigned after the overflow listener is registered; that listener only runs on a
        // later click, so it finds mTb set.
        mTb = (SoundPodcastDetailToolbarAndroid)findViewById(R.id.toolbar_android);
        mTb.initUI(this, mSectionId, this);
        // Like state is set up only when the toolbar shows a like button.
        if (mTb.isLikeButtonVisible()) {
            launchLikeInit();
        }

        // Keeps the navbar drawn above the toolbar and pager that the layout adds alongside it.
        mNavbar.bringToFront();

        // background
        ImageView background = (ImageView)findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);

        //MiniPlayer under navbar
        mPodcastUnderNavbar = findViewById(R.id.podcast_undernavbar);
        mPodcastUnderNavbar.setBackgroundColor(Settings.getGbsettingsSectionDetailMiniplayerbackgroundcolor(mSectionId));

        mMiniPlayer = (SoundPodcastMiniPlayer)findViewById(R.id.sound_miniplayer);
        mMiniPlayer.initUI(this,Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId), Settings.getGbsettingsSectionDetailMiniplayerbackgroundcolor(mSectionId));
        mMiniPlayer.setListener(this);

        // Pager
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();

        //Call the current sound
        shouldAutoplay = false;
        // The page listener is attached further down, so the starting sound is loaded explicitly
        // here, without autoplay.
        setCurrentSound(mSelectedIndex);

        // Registers the opening sound for stats; sounds reached by paging are registered in
        // onPageSelected.
        StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setCurrentSound(position);
                StatsManager.getInstance().trackPageView("PodcastDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
                simulateScroll();
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {  }
            @Override
            public void onPageScrollStateChanged(int arg0) {  }
        });

    }


    /**
     * Drives the mini player and also resyncs the toolbar, which would otherwise keep the previous
     * sound's button states.
     */
    public void setCurrentSound(int position) {
        currentPosition = position;
        GBSound currentSound = mSounds.get(position);
        if(currentSound != null){
            // Update the UI with its data
            mMiniPlayer.songChanged(currentSound, shouldAutoplay);
        }

        //If the position moves without listener click we do not want to autoplay test,
        //So We can turn this off
        shouldAutoplay = false;

        // Update playlist/cover controls
        mMiniPlayer.setRewindEnabled(position != 0);
        mMiniPlayer.setForwardEnabled(position != mSounds.size()-1);

        // Favorite, comment, like and purchase controls are all reset from the new sound; for
        // example, the purchase button is hidden when the sound has no valid purchase URL.
        mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentSound));
        mTb.showCommentButtonUsingVisibilityGone(currentSound.isCommentsEnabled(), 0);
        // Like state is kept per position and read back here, so each page shows its own liked
        // state.
        mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);
        mTb.showPurchaseButtonUsingVisibilityGone(Utils.isStringValid(currentSound.getPurchaseUrl()));

    }

    public void onLikeSuccess() {
        // Stores the like against the page on screen, so swiping back to it later shows it as
        // liked.
        setItemLikedOnList(mPager.getCurrentItem(), true);
        mTb.refreshLikeButton(true, -1);
        showLikeStatus(this, true);
    }
    /**
     * On failure only a status message is shown; the stored liked state and the button stay as
     * they were.
     */
    public void onLikeError() {
        showLikeStatus(this, false);
    }

    /**
     * Mirrors onLikeSuccess: clears the stored like for the page on screen, then refreshes the
     * button and shows the status.
     */
    public void onUnlikeSuccess() {
        setItemLikedOnList(mPager.getCurrentItem(), false);
        mTb.refreshLikeButton(false, -1);
        showUnlikeStatus(this, true);
    }
    public void onUnlikeError() {
        showUnlikeStatus(this, false);
    }

}
