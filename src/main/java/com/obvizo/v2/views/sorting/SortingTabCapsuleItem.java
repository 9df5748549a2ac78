/*
 * Renders one segment of a capsule-shaped sorting control. initUI builds two rounded-rectangle
 * backgrounds up front: an outlined one for the normal state and a filled one for the selected
 * state. refreshItemColor switches between them and sets the matching title color. The edge flags
 * decide which sides of each background are stretched past the view.
 */
package com.obvizo.v2.views.sorting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import com.obvizo.currusco.R;
import com.obvizo.v2.utils.Utils;

public class SortingTabCapsuleItem extends SortingTabItem{
	LayerDrawable mOffDrawable;
	LayerDrawable mOnDrawable;
	
	public SortingTabCapsuleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public SortingTabCapsuleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	public SortingTabCapsuleItem(Context context) {
		super(context);
	}
	
    public void initUI(String title, int backgroundColorOn, int backgroundColorOff, 
    		int titleColorOn, int titleColorOff, 
    		int titleSize, Typeface titleTypeface, 
    		boolean isFirstItem, boolean isLastItem) {
    	
    	// Stores the colors first, since the drawables below read the inherited m* color fields.
    	super.initUI(backgroundColorOn, backgroundColorOff, titleColorOn, titleColorOff);

		setText(title);
		setTypeface(titleTypeface);
		setTextSize(titleSize);
		setLines(1);

		int capsuleStrokeSize = getResources().getDimensionPixelSize(R.dimen.sorting_tab_capsule_stroke_size);
		int capsuleRectangleRadius = getResources().getDimensionPixelSize(R.dimen.sorting_tab_capsule_rectangle_radius);
                // Inner items overlap their neighbours so the rounded corners only show at the capsule ends
                int capsuleDrawableInset = capsuleStrokeSize + capsuleRectangleRadius;
		
		GradientDrawable gdOff = new GradientDrawable();
        gdOff.setShape(GradientDrawable.RECTANGLE);
        gdOff.setCornerRadius(capsuleRectangleRadius);
        // The outline uses the selected color, so normal and selected segments share one border
        // color.
        gdOff.setStroke(capsuleStrokeSize, mBackgroundOnColor);
        gdOff.setColor(mBackgroundOffColor);
        Drawable[] backgroundsOff = { gdOff };
        mOffDrawable = new LayerDrawable(backgroundsOff);
        // Arguments are left, top, right, bottom. With stroke 2 and radius 10 the inset is 12, so
        // a middle item's shape reaches 12 pixels past both sides, the first item's only past its
        // right side and the last item's only past its left.
        mOffDrawable.setLayerInset(0, isFirstItem	? 0 : -capsuleDrawableInset,
        							  0, isLastItem ? 0 : -capsuleDrawableInset, 0);

		GradientDrawable gdOn = new GradientDrawable();
        gdOn.setShape(GradientDrawable.RECTANGLE);
        gdOn.setCornerRadius(capsuleRectangleRadius);
        gdOn.setStroke(capsuleStrokeSize, mBackgroundOnColor);
        // Filled with the selected color, the selected segment shows as solid.
        gdOn.setColor(mBackgroundOnColor);
        Drawable[] backgroundsOn = { gdOn };
        mOnDrawable = new LayerDrawable(backgroundsOn);
        mOnDrawable.setLayerInset(0, isFirstItem	? 0 : -capsuleDrawableInset,
                                      0, isLastItem ? 0 : -capsuleDrawableInset, 0);
        
        setGravity(Gravity.CENTER);
        final Resources res = getResources();
        final int padding = res.getDimensionPixelSize(R.dimen.common_padding);
        setPadding(padding, padding, padding, padding);
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public void refreshItemColor(boolean selected) {
		if (selected) {
			// setBackground exists from API 16; older devices use the deprecated
			// setBackgroundDrawable, which does the same.
			if (Utils.hasJellyBean_API16()) setBackground(mOnDrawable);
			else setBackgroundDrawable(mOnDrawable);
		}
		else {
			if (Utils.hasJellyBean_API16()) setBackground(mOffDrawable);
			else setBackgroundDrawable(mOffDrawable);
		}

        setTextColor(selected ? mTitleOnColor : mTitleOffColor);
	}

}
