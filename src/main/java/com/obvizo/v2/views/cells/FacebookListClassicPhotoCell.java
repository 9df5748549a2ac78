/*
 * Shows a photo post inside a spaced list cell: author, age text, title, the photo itself and a
 * page thumbnail. Constructors inflate the layout into cell_content. initUI binds and styles the
 * text views and must run before refresh. refresh sets the texts and asks DataManager to load both
 * images. The photo load takes a fallback bitmap and the thumbnail load does not.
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
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.AspectRatioImageView;

public class FacebookListClassicPhotoCell extends CommonSpacedCell
{
	public ImageView							mFacebookThumb;

	private TextView							mAuthor;

	private TextView							mAgo;

	/**
	 * Public so code holding the cell can reach the photo view directly. It stays null until
	 * initUI runs.
	 */
	public AspectRatioImageView		mPhoto;

	public TextView							mTitle;

	public FacebookListClassicPhotoCell(Context context)
	{
		super(context);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_photo, vg, true);
	}

	public FacebookListClassicPhotoCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_photo, vg, true);
	}

	public FacebookListClassicPhotoCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_photo, vg, true);
	}

	public void initUI(Context c, Typeface titleTypeface, int titleSize, int titleColor, 
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor, 
			Typeface textTypeface, int textSize, int textColor, 
			int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int spaceHeight,
			String sectionId, boolean isRtl) 
	{
		// CommonSpacedCell's initUI also takes the background color and a space height, so this
		// cell does not set its background itself.
		super.initUI(c, borderColor, divider, separatorColor, backgroundColor, spaceHeight);
		mAuthor = (TextView) findViewById(R.id.facebook_photo_author);
		mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
		mAgo = (TextView) findViewById(R.id.facebook_photo_ago);
		mPhoto = (AspectRatioImageView) findViewById(R.id.facebook_photo);
		mTitle = (TextView) findViewById(R.id.facebook_photo_title);

		mAuthor.setTextColor(titleColor);
		mAuthor.setTypeface(titleTypeface);
		mAuthor.setTextSize(titleSize);

		mAgo.setTextColor(subtitleColor);
		mAgo.setTypeface(subtitleTypeface);
		mAgo.setTextSize(subtitleSize);

		mTitle.setTextColor(textColor);
		mTitle.setTypeface(textTypeface);
		mTitle.setTextSize(textSize);
		
		// Only the title is right-aligned for right-to-left text. Author and age keep their layout
		// gravity. A false value leaves the title's gravity as it was.
		if(isRtl)
			mTitle.setGravity(Gravity.RIGHT);
	}

	public void refresh(GBPhoto photo, Bitmap defaultPhotoIcon, String facebookThumbUrl)
	{
		mAuthor.setText(photo.getAuthor());
		mAgo.setText(photo.getAgoString());
		mTitle.setText(photo.getTitle());
		
		DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, null);
		
		// The photo load gets defaultPhotoIcon as its third argument, while the thumbnail above
		// gets null.
		DataManager.instance().loadItemImage(photo.getUrlPhoto(), mPhoto, defaultPhotoIcon);
		
		// Logs the photo URL at debug level with a null tag on every refresh.
		GBLog.d(null, "URL PHOTO = " + photo.getUrlPhoto());
	}
}
