/*
 * Shows the tweets passed in the launching intent as swipeable detail pages, one fragment per
 * tweet, opened on the chosen tweet, under a navbar set up for the section.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.obvizo.currusco.R;
import com.obvizo.v2.fragments.twitter.TweetDetailFragment;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.CommonNavbar;

import java.util.ArrayList;

/**
 * The tweets of a section, one page each, opened at the "selectedItem" of the "items" extra.
 */
public class TweetDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.tweet_detail_activity);
		final String sectionId = getIntent().getStringExtra("sectionIndex");
		// The adapter reads this list for its page count and for every page, so the intent has to
		// carry the "items" extra.
		final ArrayList<GBTwitter> tweets = getIntent().getParcelableArrayListExtra("items");
		((CommonNavbar) findViewById(R.id.navbar)).initUI(sectionId, -1);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int pPosition) {
				// FragmentStatePagerAdapter may destroy pages the user has swiped away and call
				// getItem again for the same position, so each call builds a new fragment.
				return new TweetDetailFragment(sectionId, tweets.get(pPosition));
			}

			@Override
			public int getCount() {
				return tweets.size();
			}
		});
		// This runs after the adapter is set, so the position exists; for example, selectedItem 3
		// opens the fourth tweet, and a missing extra opens the first.
		pager.setCurrentItem(getIntent().getIntExtra("selectedItem", 0));
	}
}
