package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.obvizo.v2.views.AbstractToolbar.CommonToolbarListener;

/**
 * A button of the classic bottom toolbar, sharing the bar's width evenly with the others (as the
 * font buttons' pair does).
 */
public class ClassicToolbarItem extends CommonToolbarItem {

	public ClassicToolbarItem(Context pContext) {
		super(pContext);
	}

	public void initUI(String pSectionId, Context pContext, Bitmap pIcon, CommonToolbarListener pListener, ItemType pType) {
		// Weight 1 on every item makes the bar split its width evenly. pSectionId and pContext are
		// not read.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		initItem(pIcon, pListener, pType);
	}
}
