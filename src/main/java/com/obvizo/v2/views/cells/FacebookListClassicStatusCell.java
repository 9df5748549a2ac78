/*
 * Shows a text status post in a spaced list cell: author, age text, content and a page thumbnail.
 * Constructors inflate the layout into cell_content. initUI finds and styles the views, and
 * refresh writes the texts and starts the thumbnail load. refresh relies on the fields initUI
 * sets, so the two must be called in that order.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBStatus;

public class FacebookListClassicStatusCell extends CommonSpacedCell
{
	public ImageView					mFacebookThumb;

	private TextView					mAuthor;

	private TextView					mAgo;

	private TextView					mContent;

	public FacebookListClassicStatusCell(Context context)
	{
		super(context);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_status, vg, true);
	}

	public FacebookListClassicStatusCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_status, vg, true);
	}

	public FacebookListClassicStatusCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_status, vg, true);
	}

	public void initUI(Context c, Bitmap icon, Typeface titleTypeface, int titleSize, int titleColor, 
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor, 
			Typeface textTypeface, int textSize, int textColor, 
			int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int spaceHeight,
			String sectionId, boolean isRtl) 
	{
		// Background color and space height are handled by CommonSpacedCell. The three text views
		// are styled below.
		super.initUI(c, borderColor, divider, separatorColor, backgroundColor, spaceHeight);

		mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
		
		mAuthor = (TextView) findViewById(R.id.facebook_status_author);
		mAgo = (TextView) findViewById(R.id.facebook_status_ago);
		mContent = (TextView) findViewById(R.id.facebook_status_content);

		mAuthor.setTextColor(titleColor);
		mAuthor.setTypeface(titleTypeface);
		mAuthor.setTextSize(titleSize);

		mAgo.setTextColor(subtitleColor);
		mAgo.setTypeface(subtitleTypeface);
		mAgo.setTextSize(subtitleSize);

		mContent.setTextColor(textColor);
		mContent.setTypeface(textTypeface);
		mContent.setTextSize(textSize);
		
		// Right-to-left text right-aligns only the content body. Author and age keep the gravity
		// from the layout.
		if(isRtl)
			mContent.setGravity(Gravity.RIGHT);
	}

	/**
	 * Called every time the cell is bound. All three texts are overwritten, so nothing from the
	 * previous status remains.
	 */
	public void refresh(GBStatus status, String facebookThumbUrl)
	{
		mAuthor.setText(status.getAuthor());
		mAgo.setText(status.getAgoString());
		mContent.setText(status.getContent());
		
		// The only image in this cell is the page thumbnail. A status has no media view here.
		DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, null);
	}
}
