/*
 * Shows the SoundCloud items passed in the intent as swipeable pages, with one
 * SoundCloudDetailFragment per item and a shared SoundCloudPlayer. Each page selection goes
 * through setCurrentSound, which hands the item to the player and enables or disables its rewind
 * and forward controls, and the item is then recorded for stats. The player calls back into
 * clickOnPrevious and clickOnNext, which move the pager and so start the same path again.
 * newFragment and nbFragments describe the pages by index into mSounds.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.sound.SoundCloudDetailFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundCloudPlayer;

import java.util.List;

public class SoundCloudDetailActivity extends DetailSwipeActivity implements SoundCloudPlayer.SoundCloudPlayerListener{

    protected List<GBSoundCloud> mSounds;
    protected int mSelectedIndex;
    private SoundCloudPlayer mPlayer;
    private boolean shouldAutoplay;
    private int currentPosition;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The section id is read from the "sectionIndex" key.
        mSectionId = bundle.getString("sectionIndex");

        mSelectedIndex = bundle.getInt("selectedItem");

        // The list and "selectedItem" are used below without checks, so the list must be non-null
        // and the index must be within its range.
        mSounds = getIntent().getParcelableArrayListExtra("items");

        getLayoutInflater().inflate(R.layout.sound_cloud_detail_classic_activity, mRootContainer, true);
        
        mNavbar = (CommonNavbar) findViewById(R.id.souncloud_navbar);
        mNavbar.initUI(mSectionId, -1);

        CommonNavbarButton back = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CommonNavbarButton share = CommonNavbarButton.createShareButton(this, mSectionId);
        mNavbar.addRightButton(share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing uses the pager's current item rather than currentPosition.
                GBSoundCloud currentSound = mSounds.get(mPager.getCurrentItem());
                IntentUtils.share(SoundCloudDetailActivity.this, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId(), mSectionId);
            }
        });

        
        mPlayer = (SoundCloudPlayer) findViewById(R.id.souncloud_player);
        // The player must be initialised before setCurrentSound runs, because that call passes the
        // sound to it.
        mPlayer.initUI(this, Settings.getGbsettingsSectionsPlayerMaincolor(mSectionId));
        mPlayer.setListener(this);

        mPager = (ViewPager) findViewById(R.id.souncloud_viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();

        // This keeps the first sound from autoplaying when it is loaded.
        shouldAutoplay = false;
        setCurrentSound(mSelectedIndex);
        // The first item is recorded for stats here, because the page listener is attached only
        // afterwards and does not see the initial setCurrentItem.
        StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setCurrentSound(position);
				StatsManager.getInstance().trackPageView("SoundCloudDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
    }

    public void setCurrentSound(int position)
    {
    	// currentPosition is the index that clickOnPrevious and clickOnNext step from.
    	currentPosition = position;
    	GBSoundCloud sound = mSounds.get(position);
		if(sound != null)
		{
			mPlayer.songChanged(sound, shouldAutoplay);
		}
        // The flag is reset after each use, so it affects at most one song change.
        shouldAutoplay = false;
        // Rewind is disabled on the first item and forward on the last; with 3 sounds, position 2
        // disables forward.
        mPlayer.setRewindEnabled(position == 0 ? false : true);
        mPlayer.setForwardEnabled(position == (mSounds.size() - 1) ? false : true);
    }

    @Override
    protected Fragment newFragment(int position) {
        return new SoundCloudDetailFragment(mSectionId, mSounds.get(position));
    }

    @Override
    protected int nbFragments() {
        return mSounds.size();
    }

    @Override
    public void clickOnPrevious() {
        if (currentPosition > 0) {
        	// The smooth scroll fires onPageSelected, which calls setCurrentSound for the new
        	// page.
        	mPager.setCurrentItem(currentPosition - 1, true);
        }
    }

    @Override
    public void clickOnNext() {
        if (currentPosition <= mSounds.size() - 1) {
        	mPager.setCurrentItem(currentPosition + 1, true);
        }
    }
    

}
