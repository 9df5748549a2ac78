package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.AspectRatioImageView;

/**
 * Visuels cell of a video list: the video's large image (16:9) with the section's mark over it
 * (play or camera), above its title, set apart by CommonSpacedCell's space.
 */
public class VideoListVisuelsCell extends CommonSpacedCell {

	public AspectRatioImageView mIcon;
	private ImageView mMark;
	private TextView mTitle;

	public VideoListVisuelsCell(Context pContext) {
		super(pContext);
		LayoutInflater.from(pContext).inflate(R.layout.video_list_visuels_cell, mContent, true);
	}

	/**
	 * Sets the cell's fonts and colours. The mark over the image follows pVideoItem: PLAY and
	 * CAMERA show theirs; DURATION shows none, as the videos carry no duration. The list's own
	 * padding already keeps pMarginLeft.
	 */
	public void initUI(Context pContext, Typeface pTitleTypeface, int pTitleSize, int pTitleColor, int pBackgroundColor, int pBorderColor,
			SettingsConstants.SeparatorType pSeparatorType, int pSeparatorColor, SettingsConstants.VideoItem pVideoItem, int pMarginLeft,
			String pSectionId, boolean pIsRtl, int pSpacing) {
		// The base sets spacing, background, border and separator. The layout was inflated into
		// mContent in the constructor, so the views found below exist.
		super.initUI(pContext, pBorderColor, pSeparatorType, pSeparatorColor, pBackgroundColor, pSpacing);
		mIcon = (AspectRatioImageView) findViewById(R.id.video_icon);
		// The image's height follows its width at 16:9; a 320 px wide image is 180 px high.
		mIcon.setIs169(true);
		mMark = (ImageView) findViewById(R.id.video_mark);
		// Any other value, DURATION included, hides the mark. Nothing here shows it again.
		if (pVideoItem == SettingsConstants.VideoItem.PLAY)
			mMark.setImageResource(R.drawable.video_play);
		else if (pVideoItem == SettingsConstants.VideoItem.CAMERA)
			mMark.setImageResource(R.drawable.video_camera);
		else
			mMark.setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.video_title);
		mTitle.setTypeface(pTitleTypeface);
		mTitle.setTextSize(pTitleSize);
		mTitle.setTextColor(pTitleColor);
		if (pIsRtl)
			mTitle.setGravity(Gravity.RIGHT);
	}

	/** Shows the video: its title, and its large image (else its thumbnail) once loaded. */
	public void refresh(GBItem pItem, Bitmap pDefaultIcon) {
		// The item must be a GBVideo; any other GBItem throws a ClassCastException.
		GBVideo video = (GBVideo) pItem;
		mTitle.setText(video.getTitle());
		// The thumbnail is used only when the large image is null.
		DataManager.instance().loadItemImage(video.getLargeThumbnail() != null ? video.getLargeThumbnail() : video.getThumbnail(), mIcon,
				pDefaultIcon);
	}

	/**
	 * Draws the border on the given sides only (left, top, right, bottom).
	 */
	public void showBorders(boolean pLeft, boolean pTop, boolean pRight, boolean pBottom) {
		int line = getResources().getDimensionPixelSize(R.dimen.cell_line_width);
		// A side left out is inset by minus the line width, so its stroke falls outside the drawn
		// area.
		mContent.setBackground(new InsetDrawable(mFrame, pLeft ? 0 : -line, pTop ? 0 : -line, pRight ? 0 : -line, pBottom ? 0 : -line));
	}
}
