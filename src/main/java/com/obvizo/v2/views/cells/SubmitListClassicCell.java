package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.SubmitDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;

/**
 * A submit service of a section (an article, a photo or a video): its icon, title and subtitle.
 * A tap opens the service's submit form.
 */
public class SubmitListClassicCell extends CommonCell {

	private String mSectionId;
	private String mServiceType;
	private int mServiceIndex;

	public SubmitListClassicCell(Context pContext) {
		super(pContext);
		// The layout goes into mContent, not the cell itself, so CommonCell's frame and separator
		// stay around it.
		LayoutInflater.from(pContext).inflate(R.layout.submit_list_classic_cell, mContent, true);
		// The content fills the cell, whose height the list shares out among its services.
		mContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Shows the service of the given type, the section's service at the given index: its title
	 * and subtitle in the given fonts, its icon filled with the texture (or else the colour).
	 */
	public void initUI(Context pContext, Typeface pTitleTypeface, int pTitleSize, int pTitleColor, Typeface pSubtitleTypeface,
			int pSubtitleSize, int pSubtitleColor, int pBackgroundColor, int pBorderColor, String pServiceType,
			SettingsConstants.SeparatorType pSeparatorType, int pSeparatorColor, String pSectionId, int pServiceIndex,
			Bitmap pIconTexture, int pIconColor, boolean pIsRtl) {
		// The base's setup comes first. Only then does mFrame take the cell's own background
		// colour.
		super.initUI(pContext, pBorderColor, pSeparatorType, pSeparatorColor);
		mFrame.setColor(pBackgroundColor);
		// Kept for the tap, which opens the form of this section's service at this index.
		mSectionId = pSectionId;
		mServiceType = pServiceType;
		mServiceIndex = pServiceIndex;

		ImageView icon = (ImageView) findViewById(R.id.submit_list_classic_cell_icon);
		icon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.submit_icon),
				pIconTexture, pIconColor));

		TextView title = (TextView) findViewById(R.id.submit_list_classic_cell_title);
		title.setText(Settings.getGbsettingsSectionsServicesTitle(pSectionId, pServiceIndex));
		title.setTypeface(pTitleTypeface);
		title.setTextSize(pTitleSize);
		title.setTextColor(pTitleColor);

		TextView subtitle = (TextView) findViewById(R.id.submit_list_classic_cell_subtitle);
		subtitle.setText(Settings.getGbsettingsSectionsServicesSubtitle(pSectionId, pServiceIndex));
		subtitle.setTypeface(pSubtitleTypeface);
		subtitle.setTextSize(pSubtitleSize);
		subtitle.setTextColor(pSubtitleColor);

		// Only right-to-left changes the gravity. Left-to-right keeps the layout's own.
		if (pIsRtl) {
			title.setGravity(Gravity.RIGHT);
			subtitle.setGravity(Gravity.RIGHT);
		}
	}

	/**
	 * Draws the border on the given sides only (left, top, right, bottom), so that stacked cells
	 * share one line.
	 */
	public void showBorders(boolean pLeft, boolean pTop, boolean pRight, boolean pBottom) {
		// A side left out is inset by minus the line width. With a 1 px line, its stroke lands 1
		// px outside the bounds and is not drawn, so only the neighbour's line shows there.
		int line = getResources().getDimensionPixelSize(R.dimen.cell_line_width);
		mContent.setBackground(new InsetDrawable(mFrame, pLeft ? 0 : -line, pTop ? 0 : -line, pRight ? 0 : -line, pBottom ? 0 : -line));
	}

	/** Shows or hides the separator under the cell. */
	public void showDivider(boolean pShow) {
		// The separator must stay the child right after mContent in the cell.
		getChildAt(indexOfChild(mContent) + 1).setVisibility(pShow ? VISIBLE : GONE);
	}

	/**
	 * A tap opens the submit form of the service.
	 */
	public void setUpTheRightOnClickListener() {
		// The fields are read at tap time, so the latest initUI decides which form opens.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				Intent intent = new Intent(getContext(), SubmitDetailClassicActivity.class);
				intent.putExtra("sectionId", mSectionId);
				intent.putExtra("submitServiceType", mServiceType);
				intent.putExtra("serviceIndex", mServiceIndex);
				getContext().startActivity(intent);
			}
		});
	}
}
