package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.views.AbstractToolbar.CommonToolbarListener;

/**
 * A segment of the toolbar in the navbar. Joined segments round only their outer corners; a
 * segment without background colour or texture is flat.
 */
public class UpToolbarItem extends CommonToolbarItem {

	/** Which corners are rounded: all, the left ones, the right ones or none. */
	public enum Type {
		ROUNDED, ROUNDED_LEFT, ROUNDED_RIGHT, ROUNDED_NONE
	}

	public UpToolbarItem(Context pContext) {
		super(pContext);
	}

	public void initUI(Context pContext, String pSectionId, Bitmap pOffBackgroundTexture, int pOffBackgroundColor, Bitmap pIcon,
			Type pType, CommonToolbarListener pListener, ItemType pItemType) {
		// Every segment has the same fixed width and the navbar's full height.
		setLayoutParams(new LinearLayout.LayoutParams(pContext.getResources().getDimensionPixelSize(R.dimen.toolbar_up_item_width),
				LinearLayout.LayoutParams.MATCH_PARENT));
		// A texture wins over a colour and is drawn with square corners. Colour 0 (transparent)
		// sets no background, so the segment stays flat.
		if (pOffBackgroundTexture != null) {
			setBackgroundDrawable(new BitmapDrawable(pContext.getResources(), pOffBackgroundTexture));
		} else if (pOffBackgroundColor != 0) {
			float r = pContext.getResources().getDimension(R.dimen.toolbar_up_item_radius);
			boolean left = pType == Type.ROUNDED || pType == Type.ROUNDED_LEFT;
			boolean right = pType == Type.ROUNDED || pType == Type.ROUNDED_RIGHT;
			GradientDrawable background = new GradientDrawable();
			background.setColor(pOffBackgroundColor);
			// top-left, top-right, bottom-right, bottom-left
			background.setCornerRadii(new float[] { left ? r : 0, left ? r : 0, right ? r : 0, right ? r : 0,
					right ? r : 0, right ? r : 0, left ? r : 0, left ? r : 0 });
			setBackgroundDrawable(background);
		}
		initItem(pIcon, pListener, pItemType);
	}
}
