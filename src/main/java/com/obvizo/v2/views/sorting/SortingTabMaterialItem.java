/*
 * Renders a sorting tab whose selected state is marked by a line along its bottom edge in the
 * selected color. The normal state is a plain background color. initUI also prepares the one
 * drawable reused for selection, and refreshItemColor switches between the two and sets the title
 * color.
 */
package com.obvizo.v2.views.sorting;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import com.obvizo.currusco.R;
import com.obvizo.v2.utils.Utils;

public class SortingTabMaterialItem extends SortingTabItem{
	LayerDrawable mSelectedDrawable;
	
	public SortingTabMaterialItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public SortingTabMaterialItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	public SortingTabMaterialItem(Context context) {
		super(context);
	}
	
    public void initUI(String title, int backgroundColorOn, int backgroundColorOff, 
    		int titleColorOn, int titleColorOff, 
    		int titleSize, Typeface titleTypeface) {
    	
    	super.initUI(backgroundColorOn, backgroundColorOff, titleColorOn, titleColorOff);

		setText(title);
		setTypeface(titleTypeface);
		setTextSize(titleSize);
		setLines(1);
		
		// The tab starts in the normal look until refreshItemColor is called.
		setBackgroundColor(mBackgroundOffColor);
		
		int materialSelectedStrokeSize = getResources().getDimensionPixelSize(R.dimen.sorting_tab_material_selected_stroke_size);
		GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // The stroke is drawn on every side. With a 3 pixel stroke, the inset below pushes the
        // left, top and right strokes 3 pixels past the view, leaving only a 3 pixel bottom line.
        gd.setStroke(materialSelectedStrokeSize, mBackgroundOnColor);
        // The fill matches the normal background, so the selected tab differs only by its line.
        gd.setColor(mBackgroundOffColor);
        Drawable[] backgrounds = { gd };
        mSelectedDrawable = new LayerDrawable(backgrounds);
        // Push the stroke outside on left, top and right so only the bottom line shows
        mSelectedDrawable.setLayerInset(0, -materialSelectedStrokeSize, -materialSelectedStrokeSize, -materialSelectedStrokeSize, 0);
        
        
        setGravity(Gravity.CENTER);

		int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
        setPadding(padding, padding, padding, padding);
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public void refreshItemColor(boolean selected) {
		if (selected) {
			if (Utils.hasJellyBean_API16()) setBackground(mSelectedDrawable);
			else setBackgroundDrawable(mSelectedDrawable);
		}
		else {
			// Unselecting drops the drawable and goes back to the plain color.
			setBackgroundColor(mBackgroundOffColor);
		}

        setTextColor(selected ? mTitleOnColor : mTitleOffColor);
	}

}
