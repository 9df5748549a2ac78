/*
 * Shows a swipeable list of SoundCloud items, with SoundCloudNewDetailFragment pages and a
 * SoundCloudNewPlayer that also receives the whole playlist. Page selection goes through
 * setCurrentSound, which passes the item and the one-shot shouldAutoplay flag to the player.
 * clickOnPrevious and clickOnNext set that flag before moving the pager, so songs changed from the
 * player controls start playing. Player start and stop callbacks drive an optional equalizer view,
 * and while the activity is resumed a broadcast receiver advances the pager when it is told to
 * play the next item automatically.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.sound.SoundCloudNewDetailFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.EqualizatorLayout;
import com.obvizo.v2.views.SoundCloudNewPlayer;

import java.util.ArrayList;
import java.util.List;

public class SoundCloudNewDetailActivity extends DetailSwipeActivity implements SoundCloudNewPlayer.SoundCloudNewPlayerListener {

	protected String mSectionId;
	protected List<GBSoundCloud> mSounds;
	protected int mSelectedIndex;
	private SoundCloudNewPlayer mPlayer;
	private boolean shouldAutoplay;
	private boolean shouldStart;

	private EqualizatorLayout equalizatorLayout;
	private LinearLayout llMainContainerEqualizator;

	private int currentPosition;

	/**
	 * Reads the "action" extra; an "auto_next" action moves one page forward only when the player
	 * reports the next page's item as its current one and a next page exists. For example, with 5
	 * pages at position 4, 4 + 1 < 5 fails and the pager stays put.
	 */
	private BroadcastReceiver mMusicChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = (String) intent.getExtras().get("action");
			GBLog.e("Activity received : ", action);
			switch (action) {
			case "auto_next":
				if (mPlayer.isCurrentItem(mPager.getCurrentItem() + 1) && 
						currentPosition + 1 < mPagerAdapter.getCount()) {
					mPager.setCurrentItem(currentPosition + 1);
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Puts the list, index and section id under the keys that onCreate reads back, then plays a
	 * right-to-left slide transition.
	 */
	public static void startActivity(Activity from,
			ArrayList<GBSoundCloud> sounds, int selectedSound, String sectionId) {
		Intent i = new Intent(from, SoundCloudNewDetailActivity.class);
		i.putParcelableArrayListExtra("items", sounds);
		i.putExtra("selectedItem", selectedSound);
		i.putExtra("sectionIndex", sectionId);
		from.startActivity(i);
		from.overridePendingTransition(R.anim.swipe_in_right_to_left,
				R.anim.swipe_out_right_to_left);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		mSectionId = bundle.getString("sectionIndex");

		mSelectedIndex = bundle
				.getInt("selectedItem");

		mSounds = getIntent().getParcelableArrayListExtra("items");

		getLayoutInflater().inflate(
				R.layout.sound_cloud_new_detail_classic_activity,
				mRootContainer, true);

		mNavbar = (CommonNavbar) findViewById(R.id.souncloud_navbar);
		mNavbar.initUI(mSectionId, -1);

		CommonNavbarButton back = CommonNavbarButton.createBackButton(this,
				mSectionId);
		mNavbar.addLeftButton(back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		CommonNavbarButton share = CommonNavbarButton.createShareButton(this,
				mSectionId);
		mNavbar.addRightButton(share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOnShare();
			}
		});

		mPlayer = (SoundCloudNewPlayer) findViewById(R.id.souncloud_player);
		mPlayer.setListener(this);
		mPlayer.initUI(this, Settings
				.getGbsettingsSectionDetailPlayertintcolor(mSectionId));
		// The player receives the full list, which is what isCurrentItem is checked against when
		// auto_next arrives.
		mPlayer.setPlayList(mSounds);

		mPager = (ViewPager) findViewById(R.id.souncloud_viewpager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();

		shouldAutoplay = false;
		setCurrentSound(mSelectedIndex);
		// The initial item is recorded for stats here, since the page listener is attached
		// afterwards.
		StatsManager.getInstance().checkListAndAddItemForStats(
				mSounds.get(mPager.getCurrentItem()),
				mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrentSound(position);
				StatsManager.getInstance().trackPageView(
						"SoundCloudDetail");
				StatsManager.getInstance().checkListAndAddItemForStats(
						mSounds.get(mPager.getCurrentItem()),
						mSounds.get(mPager.getCurrentItem()).getThumbnail(),
						mSectionId);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		llMainContainerEqualizator = (LinearLayout) findViewById(R.id.llMainContainerEqualizator);
		// The equalizer is always created but only added to the layout when it is enabled, so the
		// start and stop calls below always have a target.
		equalizatorLayout = new EqualizatorLayout(this);
		int equalizerColor = Settings
				.getGbsettingsSectionDetailEqualizerColor(mSectionId);
		float equalizerOpacity = Settings
				.getGbsettingsSectionDetailEqualizerOpacity(mSectionId);
		// The configured colour is combined with the configured opacity through
		// UiUtils.addOpacity.
		equalizatorLayout.setColorEqualizator(UiUtils.addOpacity(
				equalizerColor, equalizerOpacity));

		boolean equalizerEnabled = Settings
				.getGbsettingsSectionDetailEqualizerEnabled(mSectionId);
		if (equalizerEnabled) {
			llMainContainerEqualizator.addView(equalizatorLayout);
		}
		// shouldStart changes only in clickOnStart and clickOnStop, so this starts the equalizer
		// only if the player reported a start before this point.
		if (shouldStart && equalizatorLayout != null) {
			equalizatorLayout.start();
		}
	}

	public void setCurrentSound(int position) {
		currentPosition = position;
		// The null check guards only the lookup; mSounds.size() below still needs a list.
		if(mSounds != null)
		{
			GBSoundCloud sound = mSounds.get(position);
			if (sound != null) {
				mPlayer.songChanged(sound, shouldAutoplay);
			}
		}
		// The flag is reset after each song change, so autoplay applies only to the change that a
		// previous or next click caused.
		shouldAutoplay = false;
		mPlayer.setRewindEnabled(position == 0 ? false : true);
		mPlayer.setForwardEnabled(position == (mSounds.size() - 1) ? false
				: true);
	}

	@Override
	protected Fragment newFragment(int position) {
		return new SoundCloudNewDetailFragment(mSectionId, mSounds.get(position));
	}

	@Override
	protected int nbFragments() {
		return mSounds.size();
	}

	@Override
	public void clickOnPrevious() {
		if (currentPosition > 0) {
			// Setting the flag before moving the pager makes the resulting setCurrentSound pass
			// autoplay to the player.
			shouldAutoplay = true;
			mPager.setCurrentItem(currentPosition - 1, true);
		}
	}

	@Override
	public void clickOnNext() {
		if (currentPosition <= mSounds.size() - 1) {
			shouldAutoplay = true;
			mPager.setCurrentItem(currentPosition + 1, true);
		}
	}

	public void clickOnShare() {
		GBSoundCloud currentSound = mSounds.get(mPager.getCurrentItem());
		IntentUtils.share(this, currentSound.getTitle(),
				currentSound.getUrl(), currentSound.getId(), mSectionId);
		
	}

	@Override
	public void clickOnStart() {
		if (equalizatorLayout != null) {
			equalizatorLayout.start();
		}
		// The flag remembers the playing state for the equalizer check in onCreate.
		shouldStart = true;
	}

	@Override
	public void clickOnStop() {
		if (equalizatorLayout != null) {
			equalizatorLayout.stop();
		}
		shouldStart = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The receiver is registered in onResume and unregistered here on the same application
		// context, so auto-next works only while the activity is in the foreground. These calls
		// must stay paired, because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		getApplicationContext().unregisterReceiver(mMusicChangeReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		getApplicationContext().registerReceiver(
				mMusicChangeReceiver,
				new IntentFilter(
						"com.obvizo.v2.utils.media.soundmanager.action"));
		// The player redraws its state each time the activity returns to the foreground.
		mPlayer.refreshUI();
	}

}
