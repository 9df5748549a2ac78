package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A list cell of a section (CommonCell) with its content on a background colour, and, when
 * asked, a padding around its content.
 */
public class CommonCell2 extends CommonCell {

	public CommonCell2(Context pContext) {
		super(pContext);
	}

	public CommonCell2(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public CommonCell2(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	/**
	 * As CommonCell's, for a cell of section pSectionId, with the content's background colour.
	 */
	public void initUI(Context pContext, int pBorderColor, SettingsConstants.SeparatorType pSeparatorType, int pSeparatorColor,
			String pSectionId, int pBackgroundColor) {
		super.initUI(pContext, pBorderColor, pSeparatorType, pSeparatorColor);
		// Fills the same drawable that carries the border, so the colour sits inside the stroke.
		mFrame.setColor(pBackgroundColor);
	}

	/**
	 * Sets the content apart from the cell's border by the cells' padding.
	 */
	public void addCommonPadding() {
		int padding = getResources().getDimensionPixelSize(R.dimen.cell_line_width) + getResources().getDimensionPixelSize(R.dimen.cell_common_padding);
		mContent.setPadding(padding, padding, padding, padding);
	}
}
