package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obvizo.v2.data.SettingsConstants;

/**
 * A list cell set apart from the one above it by a space, with its content on a background
 * colour.
 */
public class CommonSpacedCell extends CommonCell {

	private View mSpace;

	public CommonSpacedCell(Context pContext) {
		super(pContext);
		// Runs after CommonCell has built the content and separator.
		createSpace(pContext);
	}

	public CommonSpacedCell(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		createSpace(pContext);
	}

	public CommonSpacedCell(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		createSpace(pContext);
	}

	private void createSpace(Context pContext) {
		mSpace = new View(pContext);
		// Index 0 puts the space above the content and separator. Its height is 0 until initUI.
		addView(mSpace, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * As CommonCell's, with the content's background colour and the height of the space above
	 * the cell, in pixels.
	 */
	public void initUI(Context pContext, int pBorderColor, SettingsConstants.SeparatorType pSeparatorType, int pSeparatorColor,
			int pBackgroundColor, int pSpaceHeight) {
		super.initUI(pContext, pBorderColor, pSeparatorType, pSeparatorColor);
		mFrame.setColor(pBackgroundColor);
		// The params are changed in place; requestLayout is what applies the new height.
		mSpace.getLayoutParams().height = pSpaceHeight;
		mSpace.requestLayout();
	}

	/**
	 * Shows the space above the cell; the first cell of a list goes without.
	 */
	public void showTopSpace(boolean pShow) {
		// GONE takes no room, where INVISIBLE would keep the gap.
		mSpace.setVisibility(pShow ? VISIBLE : GONE);
	}
}
