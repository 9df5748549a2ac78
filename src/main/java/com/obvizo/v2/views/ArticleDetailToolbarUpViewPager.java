/*
 * Draws a row of page indicator dots. initUI paints the background with the section's color and
 * opacity, adds nbItems circle image views, and leaves all of them in the off color. setSelection
 * then colors the dot at the given page index with the on color and every other dot with the off
 * color. When the off, on and background colors are all 0, the bar collapses to zero height and
 * setSelection does nothing. initUI must run before setSelection, since it sets mContainer.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.Settings;
import com.nineoldandroids.view.ViewHelper;

public class ArticleDetailToolbarUpViewPager extends RelativeLayout{

	/**
	 * The layout inflated by all three constructors.
	 */
	private static int ID = R.layout.article_detail_toolbarup_pager;
	private ViewGroup mContainer;
	private int mOffColor;
	private int mOnColor;
	private int mBackgroundcolor;
	
	@SuppressLint("NewApi")
	public ArticleDetailToolbarUpViewPager(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(ID, this, true);
	}
	public ArticleDetailToolbarUpViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(ID, this, true);
	}

	public ArticleDetailToolbarUpViewPager(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ID, this, true);
	}
	
	/**
	 * Adds one dot per item; with nbItems of 0 the row stays empty. Each dot is diameter by
	 * diameter with spacing on its right, so the last dot also carries trailing space.
	 */
	public void initUI(Context context, String pSectionId, int nbItems) {
		View background = findViewById(R.id.pager_background);
		mBackgroundcolor = Settings.getGbsettingsSectionDetailToolbarPagerBackgroundcolor(pSectionId);
		float backgroundOpacity = Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId);
		background.setBackgroundColor(mBackgroundcolor);
		ViewHelper.setAlpha(background, backgroundOpacity);
		
		mContainer = (LinearLayout) findViewById(R.id.pager_container);
		mOffColor = Settings.getGbsettingsSectionDetailToolbarPagerOffcolor(pSectionId);
		mOnColor = Settings.getGbsettingsSectionDetailToolbarPagerOncolor(pSectionId);
		for(int i=0;i<nbItems;i++) {
			int diameter = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_diameter);
			int space = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_spacing);
			// Each dot gets its own ShapeDrawable, so setSelection can recolor each dot's paint
			// independently.
			ShapeDrawable circle = new ShapeDrawable (new OvalShape());
			circle.setIntrinsicHeight(diameter);
			circle.setIntrinsicWidth(diameter);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(diameter,diameter);			
			lp.setMargins(0, 0, space, 0);
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(lp);
			iv.setImageDrawable(circle);
			mContainer.addView(iv);
		}
		if(hasToBeHidden()) {
			// The cast requires this view to already have RelativeLayout params from its parent
			// when initUI runs.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
			params.height = 0;
			setLayoutParams(params);
		}
		// An index of -1 matches no dot, so every dot starts in the off color.
		setSelection(-1);
	}
	
	private boolean hasToBeHidden() {
		// All three colors must be 0 for the bar to hide; any one nonzero color keeps it visible.
		return mOffColor == 0 && mOnColor == 0 && mBackgroundcolor == 0;
	}

	public void setSelection(int pageIndex) {
		if(!hasToBeHidden()) {
			for(int i=0; i<mContainer.getChildCount(); i++) {
				ImageView iv = (ImageView) mContainer.getChildAt(i);
				ShapeDrawable circle = (ShapeDrawable) iv.getDrawable();
				// With four dots and pageIndex 2, the third dot gets the on color. An index
				// outside 0 to count-1 leaves every dot off.
				int color = i==pageIndex?mOnColor:mOffColor;
				circle.getPaint().setColor(color);
				// Redraws the dot so the new paint color shows.
				iv.invalidate();
			}
		}
	}
}
