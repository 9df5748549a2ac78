/*
 * Shows a video post in a spaced list cell: author, age text, content, a preview image and a page
 * thumbnail. initUI binds and styles the views and installs one click listener on the preview.
 * refresh fills the texts, loads both images and stores the video URL in urlVideo. The listener
 * reads urlVideo only when tapped, so a reused cell opens the video from its latest refresh, and a
 * tap before any refresh does nothing.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.AspectRatioImageView;

public class FacebookListClassicVideoCell extends CommonSpacedCell
{
	public ImageView					mFacebookThumb;

	private TextView					mAuthor;

	private TextView					mAgo;

	public AspectRatioImageView		mImage;

	private TextView					mContent;
	
	/**
	 * Written by refresh and read by the preview's click listener. It is null until the first
	 * refresh.
	 */
	private String						urlVideo;

	public FacebookListClassicVideoCell(Context context)
	{
		super(context);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, vg, true);
	}

	public FacebookListClassicVideoCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, vg, true);
	}

	public FacebookListClassicVideoCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, vg, true);
	}

	public void initUI(final Context c, Bitmap icon, Typeface titleTypeface, int titleSize, int titleColor, 
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor, 
			Typeface textTypeface, int textSize, int textColor, 
			int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int spaceHeight,
			String sectionId, boolean isRtl) 
	{
		super.initUI(c, borderColor, divider, separatorColor, backgroundColor, spaceHeight);

		mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
		mAuthor = (TextView) findViewById(R.id.facebook_video_author);
		mAgo = (TextView) findViewById(R.id.facebook_video_ago);
		mImage = (AspectRatioImageView) findViewById(R.id.facebook_video_image);
		mContent = (TextView) findViewById(R.id.facebook_video_content);

		// Turns stretching off and sets a minimum width taken in pixels from the
		// facebook_cell_video_w dimension resource.
		mImage.setAllowStretch(false);
		mImage.setMinWidth(GBApplication.getAppResources().getDimensionPixelSize(R.dimen.facebook_cell_video_w));
		// The listener is installed once. It reads the field at click time rather than a captured
		// value, so rebinding the cell needs no new listener.
		mImage.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(urlVideo != null && urlVideo.length() > 0 && (urlVideo.startsWith("http://") || urlVideo.startsWith("https://")))
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlVideo)); 
					// Starts a generic ACTION_VIEW intent with the Context passed to initUI, which
					// is why that parameter is final. The system picks the app that handles the
					// URL.
					c.startActivity(browserIntent);
				}
			}
		});

		mAuthor.setTextColor(titleColor);
		mAuthor.setTypeface(titleTypeface);
		mAuthor.setTextSize(titleSize);

		mAgo.setTextColor(subtitleColor);
		mAgo.setTypeface(subtitleTypeface);
		mAgo.setTextSize(subtitleSize);

		mContent.setTextColor(textColor);
		mContent.setTypeface(textTypeface);
		mContent.setTextSize(textSize);
		
		if(isRtl)
			mContent.setGravity(Gravity.RIGHT);
	}

	public void refresh(GBVideo video, Bitmap defaultImage, String facebookThumbUrl)
	{
		mAuthor.setText(video.getAuthor());
		mAgo.setText(video.getAgoString());
		mContent.setText(video.getContent());
		
		DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, null);
		// The preview falls back to defaultImage, while the thumbnail passes null.
		DataManager.instance().loadItemImage(video.getImage(), mImage, defaultImage);
		// Stored after the image loads start. From now on a tap on the preview uses this URL.
		urlVideo = video.getVideoUrl();
	}
}
