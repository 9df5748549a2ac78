package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A list cell: its content (R.id.cell_content, which subclasses inflate their layout into) framed
 * by a border, above a separator line.
 */
public class CommonCell extends LinearLayout {

	protected ViewGroup mContent;
	/** The content's background: the border, and the fill that subclasses give it. */
	protected GradientDrawable mFrame = new GradientDrawable();
	private View mSeparator;

	public CommonCell(Context pContext) {
		super(pContext);
		createViews(pContext);
	}

	public CommonCell(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		createViews(pContext);
	}

	public CommonCell(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		createViews(pContext);
	}

	private void createViews(Context pContext) {
		setOrientation(VERTICAL);
		mContent = new FrameLayout(pContext);
		// The id lets subclasses find the content by R.id.cell_content.
		mContent.setId(R.id.cell_content);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mSeparator = new View(pContext);
		// The separator is one line width tall, the same as the border's stroke.
		addView(mSeparator, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.cell_line_width)));
	}

	/**
	 * Draws the border around the content and the separator under it: a plain line, dashes or
	 * points.
	 */
	public void initUI(Context pContext, int pBorderColor, SettingsConstants.SeparatorType pSeparatorType, int pSeparatorColor) {
		int line = getResources().getDimensionPixelSize(R.dimen.cell_line_width);
		mFrame.setStroke(line, pBorderColor);
		mContent.setBackground(mFrame);
		// A padding of one line width keeps the content off the border stroke. addCommonPadding
		// replaces it and must run after this.
		mContent.setPadding(line, line, line, line);

		GradientDrawable separator = new GradientDrawable();
		// A LINE shape draws a horizontal stroke through the view's middle.
		separator.setShape(GradientDrawable.LINE);
		if (pSeparatorType == SettingsConstants.SeparatorType.DASHED)
			separator.setStroke(line, pSeparatorColor, 6 * line, 3 * line);
		else if (pSeparatorType == SettingsConstants.SeparatorType.POINT)
			separator.setStroke(line, pSeparatorColor, line, 2 * line);
		else
			separator.setStroke(line, pSeparatorColor);
		mSeparator.setBackground(separator);
	}
}
