/*
 * Shows a horizontal pager of section items with a row of dot indicators below it that marks the
 * current page. initUI must run before refresh or setSelection, since it creates the adapter,
 * finds the dot container and reads the section's on and off dot colors from Settings. refresh
 * rebuilds one dot per item, hands the list to the adapter and recolors the dots. Swiping calls
 * setSelection through the page-change listener, which keeps currentIndex in step with the visible
 * page. A tap on the pager reports currentIndex to the SlideshowListener.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.adapters.ArticlesListSlideShowCellAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CustomViewPager;

import java.util.List;

public class ArticleListSlideshowCell1 extends CommonCell2 implements CustomViewPager.OnPagerListener {

	private ArticlesListSlideShowCellAdapter pageAdapter;
	/**
	 * Index of the selected page. It is kept across calls to refresh, so a reloaded list keeps
	 * highlighting the same position.
	 */
	public int currentIndex = 0;
	/**
	 * Dot colors: mOnColor marks the selected page, and mOffColor marks the rest, with the
	 * section's pager opacity applied to it.
	 */
	private int mOnColor;
	private int mOffColor;
	private ViewGroup mContainer;
	private int mDotSpacing;
	private int mDotDiameter;
	private CustomViewPager pager;
	private SlideshowListener listener;
	
	/**
	 * Receives taps on the slideshow, given as the index of the page shown when the tap happened.
	 */
	public interface SlideshowListener {
        public void onClickItem(int position);
    }
	
	public ArticleListSlideshowCell1(Context context) {
		super(context);
		final ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		// Each constructor inflates the slideshow layout into the cell_content group that
		// CommonCell2 provides, so the pager and dot container exist before initUI looks them up.
		LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_1, vg, true);
	}
	
	public ArticleListSlideshowCell1(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_1, vg, true);
	}
	
	public ArticleListSlideshowCell1(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		final ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_1, vg, true);
	}
	
	public void initUI(Context context, final String pSectionId, int borderColor,SettingsConstants.SeparatorType separatorType, int separatorColor , boolean isUne,SlideshowListener pListener, int cellBackgroundColor) {
		super.initUI(context, borderColor, separatorType, separatorColor, pSectionId, cellBackgroundColor);
		
		mDotSpacing = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_spacing);
		mDotDiameter = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_diameter);
		
		pager = (CustomViewPager)findViewById(R.id.slideshow_viewpager);
		// Registers this cell for the pager's own click, fling and scroll callbacks. Only the
		// click is acted on.
		pager.setOnPagerListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setSelection(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		listener = pListener;
		pageAdapter = new ArticlesListSlideShowCellAdapter(pSectionId);
		pager.setAdapter(pageAdapter);
		mOnColor = Settings.getGbsettingsSectionsPagercolor(pSectionId);
		mOffColor = Settings.getGbsettingsSectionsPageroffcolor(pSectionId);
		mOffColor = UiUtils.addOpacity(mOffColor, Settings.getGbsettingsSectionsPageropacity(pSectionId));
		
		mContainer = (LinearLayout) findViewById(R.id.pager_container);
		
		// At this point the container has no dots yet, so this mainly resets currentIndex to 0.
		// The dots get their colors once refresh adds them.
		setSelection(0);
	}
		
	public void refresh(List<GBItem> pItems, Bitmap defaultIcon, Activity activity) {
		// Old dots are removed first, so repeated refreshes leave exactly one dot per item instead
		// of piling them up.
		mContainer.removeAllViews();
		
		for (int i = 0; i < pItems.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDotDiameter, mDotDiameter);
			// Every dot, including the last, gets a right margin of mDotSpacing. With three items
			// the row is three diameters plus three spacings wide.
			lp.setMargins(0, 0, mDotSpacing, 0);
			ImageView iv = new ImageView(this.getContext());
			iv.setLayoutParams(lp);
			
			ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());
	    	dotDrawable.setIntrinsicHeight(mDotDiameter);
	    	dotDrawable.setIntrinsicWidth(mDotDiameter);  
			iv.setImageDrawable(dotDrawable);
			mContainer.addView(iv);
		}
		
		// The adapter is refreshed before setSelection, so that setSelection's loop, bounded by
		// the adapter count, runs over the new list's dots.
		pageAdapter.refresh(pItems);
		setSelection(currentIndex);
		pageAdapter.notifyDataSetChanged();
	}
	
	public void setSelection(int newIndex) {
		currentIndex = newIndex;
		// Colors each dot by its position. With three dots and currentIndex 1, dot 1 takes
		// mOnColor and dots 0 and 2 take mOffColor. If currentIndex is past the end of a shorter
		// list, no dot matches and all show the off color. The null check skips positions that
		// have no dot view.
		for (int i = 0; i < pageAdapter.getCount(); i++) {
			ImageView iv = (ImageView)mContainer.getChildAt(i);
			if (iv != null) {
				ShapeDrawable circle = (ShapeDrawable) iv.getDrawable();
				int color = (i == currentIndex) ? mOnColor : mOffColor;
				circle.getPaint().setColor(color); 
				// The shape's paint is changed in place, so the view must be invalidated to redraw
				// in the new color.
				iv.invalidate();
			}
		}
	}

	@Override
	public void onPagerClick() {
		// Reports the page index the cell is tracking, not a position read from the pager at tap
		// time.
		listener.onClickItem(currentIndex);
	}
	
	@Override
	public void onFling(float velocityX) {}

	@Override
	public void onScroll(float distanceX) {}
}
