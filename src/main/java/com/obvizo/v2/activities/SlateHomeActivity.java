/*
 * Builds the slate-style home screen inside the base activity's main container. It applies the
 * configured page background, menu background, title image and title text, then fills a paged menu
 * from SlateMenuPagerAdapter and sizes the pager from the number of items per page. When there is
 * more than one page, it adds one oval dot per page, and setSelection recolours the dots on every
 * page change. A posted task later stretches the menu background to the measured menu container
 * height. Finally it may jump to a section named in the launching intent, and it shows a
 * my-account shortcut when profile hooking is configured.
 */
package com.obvizo.v2.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.adapters.SlateMenuPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CustomViewPager;

/**
 * The SlateHomeActivity displays a menu with title and several icons
 */			
public class SlateHomeActivity extends HomeBaseActivity {
	
	private final static String TAG = SlateHomeActivity.class.getSimpleName();
	
	/**
	 * Default sizing: a pager of 350dp fits 6 items, and each item fewer than 6 removes 60dp.
	 */
	private final int NB_ITEMS_PER_PAGE_BIG_SCREEN = 6;
	private final int PAGER_HEIGHT_BIG_SCREEN_IN_DP = 350;
	private final int HEIGHT_TO_DECREMENT_IN_DP = 60;
	
	/**
	 * Custom sizing, used when a home menu item count is configured: 410dp fits 10 items, and each
	 * item fewer removes 40dp.
	 */
	private final int CUSTOM_NB_ITEMS_PER_PAGE_BIG_SCREEN = 10;
	private final int CUSTOM_PAGER_HEIGHT_BIG_SCREEN_IN_DP = 410;
	private final int CUSTOM_HEIGHT_TO_DECREMENT_IN_DP = 40;
	
	private CustomViewPager mPager;
	private SlateMenuPagerAdapter mPagerAdapter;
	private LinearLayout mDotsContainer;
	private RelativeLayout slateMenuContainer;
	private ImageView menubackground;
	private int mDotSpacing;
	private int mDotDiameter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Inflating into mMainContainer must come first so that the findViewById calls below can
		// resolve the slate views.
		getLayoutInflater().inflate(R.layout.slate_home_activity, mMainContainer, true);
		mDotsContainer = (LinearLayout) findViewById(R.id.slate_menu_dots_container);
		TextView menuTitle = (TextView) findViewById(R.id.slate_menu_title);
		ImageView menuImage = (ImageView) findViewById(R.id.slate_menu_title_image);
		mPager = (CustomViewPager) findViewById(R.id.slate_menu_pager);
		slateMenuContainer = (RelativeLayout) findViewById(R.id.slate_menu_container);
		
		//MAIN BACKGROUND COLOR AND IMAGE
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsRootSlatePagebackgroundimageImageUrl(), Color.TRANSPARENT);
		// The configured colour is the ImageView background, so it shows behind any transparent
		// parts of the image set next.
		background.setBackgroundColor(Settings.getGbsettingsRootSlatePagebackgroundcolor());
		background.setImageDrawable(backgroundDrawable);
		
		//MENU BACKGROUND COLOR AND IMAGE
		menubackground = (ImageView) findViewById(R.id.slate_menu_container_background);
		backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsRootSlateMenubackgroundimageImageUrl(), Settings.getGbsettingsRootSlateMenubackgroundcolor());
		menubackground.setImageDrawable((backgroundDrawable));
		
		//MENU IMAGE
		String titleImageUrl = Settings.getGbsettingsRootSlateTitleimageImageurl();
		// A null or empty URL hides the image with INVISIBLE, which keeps its space in the layout.
		if(titleImageUrl == null || "".equals(titleImageUrl))
		{		
			menuImage.setVisibility(View.INVISIBLE);
		}
		else
		{
			menuImage.setVisibility(View.VISIBLE);
			menuImage.setImageDrawable(DataManager.instance().getSettingsDrawable(titleImageUrl));
		}
		
		//MENU TITLE color, font size and typeface
		String titleString = Settings.getGbsettingsRootSlateTitle();
		if(titleString == null || titleString.length() <= 0)
		{		
			menuTitle.setVisibility(View.INVISIBLE);
		}
		else
		{
			menuTitle.setVisibility(View.VISIBLE);
			menuTitle.setText(titleString);
			menuTitle.setTextColor(Settings.getGbsettingsRootSlateTitlefontColor());
			menuTitle.setTextSize(Settings.getGbsettingsRootSlateTitlefontSize());
			menuTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootSlateTitlefontUrl()));
		}
			
		// calculatePagerHeight and the dot loop both read this adapter, so it must exist before
		// either runs.
		mPagerAdapter = new SlateMenuPagerAdapter(this);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelection(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
		// calculatePagerHeight returns dp, and this converts the value to pixels for the layout
		// params.
		params.height = UiUtils.convertDpToPixel(calculatePagerHeight(), this);
		mPager.setLayoutParams(params);
		
		// With a single page the dot row is removed with GONE, and no dots are created.
		if (mPagerAdapter.getCount() > 1) {
			
			mDotSpacing = getResources().getDimensionPixelOffset(R.dimen.slate_menu_dots_pager_spacing);
			mDotDiameter = getResources().getDimensionPixelOffset(R.dimen.slate_menu_dots_pager_diameter);
			// Each dot is a square ImageView of mDotDiameter with a right margin of mDotSpacing,
			// and child index i stands for page i, which setSelection relies on.
			for (int i = 0; i < mPagerAdapter.getCount(); i++) {

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDotDiameter, mDotDiameter);
				lp.setMargins(0, 0, mDotSpacing, 0);
				
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(lp);
				
				// Each dot gets its own ShapeDrawable, so its paint colour can be changed without
				// affecting the others.
				ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());
				dotDrawable.setIntrinsicHeight(mDotDiameter);
				dotDrawable.setIntrinsicWidth(mDotDiameter);
				iv.setImageDrawable(dotDrawable);
				
				mDotsContainer.addView(iv);
			}
			mDotsContainer.setGravity(Gravity.CENTER);
			// This highlights the first dot to match setCurrentItem(0).
			setSelection(0);	
		} else {
			mDotsContainer.setVisibility(View.GONE);
		}
		
		// This is deferred with post so that the container has been measured; read directly in
		// onCreate, the measured height would still be zero.
		slateMenuContainer.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) menubackground.getLayoutParams();
				menuParams.height = slateMenuContainer.getMeasuredHeight();
				menubackground.setLayoutParams(menuParams);
			}
		});
		
		// When a "sectionId" extra is present, navigation to that section starts before the
		// account button is set up.
		String sectionIdToGo = getIntent().getStringExtra("sectionId");
		if(sectionIdToGo != null)
		{
			goToSection(sectionIdToGo);
		}
		initMyAccountButton();
    }
    
	/**
	 * Highlights the dot of the selected page
	 */			
	public void setSelection(int newIndex) {
        // colour each dot, the selected one with the highlight colour
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // Dot i is read as the child at index i, matching the order in which onCreate added
            // them.
            ImageView iv = (ImageView) mDotsContainer.getChildAt(i);
            ShapeDrawable circle = ((ShapeDrawable) iv.getDrawable());
            // The selected dot takes the sections text font colour, and every other dot takes the
            // root title font colour.
            int color = (i == newIndex) ? Settings.getGbsettingsSectionsSlateTextfontColor(null) : Settings.getGbsettingsRootSlateTitlefontColor();
            circle.getPaint().setColor(color);
            iv.invalidate();
        }
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Logs the measured pager height in dp.
		GBLog.d(TAG, "pager measured height = " + String.valueOf(UiUtils.convertPixelsToDp(mPager.getMeasuredHeight(), this)));

	}
	
	/**
	 * @return The slate menu height according to the number of items per page
	 */
	public int calculatePagerHeight()
	{
		// A configured item count of -1 selects the default branch. For example, with 4 items per
		// page the height is 350 - (6 - 4) * 60 = 230dp, and on the custom branch with 8 items it
		// is 410 - (10 - 8) * 40 = 330dp.
		return Settings.getGbsettingsRootHomemenunbitems() == -1
		? PAGER_HEIGHT_BIG_SCREEN_IN_DP - (NB_ITEMS_PER_PAGE_BIG_SCREEN - mPagerAdapter.getNbItemsPerPage()) * HEIGHT_TO_DECREMENT_IN_DP
		: CUSTOM_PAGER_HEIGHT_BIG_SCREEN_IN_DP - (CUSTOM_NB_ITEMS_PER_PAGE_BIG_SCREEN - mPagerAdapter.getNbItemsPerPage()) * CUSTOM_HEIGHT_TO_DECREMENT_IN_DP;
	  }
	
	private void initMyAccountButton()
	{
		// The account container is made visible only when profile hooking is on and the profile
		// section id is valid; otherwise it keeps the visibility set in the layout.
		if(Settings.getGbsettingsLoginHookuserprofile())
		{
			final String profileSectionId = Settings.getProfileSectionId();
			if(Utils.isStringValid(profileSectionId))
			{
				LinearLayout myAccountContainer = (LinearLayout) findViewById(R.id.my_account_container);
				myAccountContainer.setVisibility(View.VISIBLE);
				myAccountContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The tap opens the profile section id captured when the button was set
						// up.
						goToSection(profileSectionId);
					}
				});
				TextView myAccountText = (TextView) findViewById(R.id.my_account_text);
				// The text and the icon tint both use the root grid text font colour.
				myAccountText.setTextColor(Settings.getGbsettingsRootGridTextfontColor());
				myAccountText.setText(Languages.getMyAccount());
				
				ImageView myAccountIcon = (ImageView) findViewById(R.id.my_account_icon);
				myAccountIcon.setColorFilter(Settings.getGbsettingsRootGridTextfontColor());
			}
		}
	}
}
