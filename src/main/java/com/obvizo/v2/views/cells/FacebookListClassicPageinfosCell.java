/*
 * Shows a page's title, link text, like count and an optional like button inside a list cell. The
 * layout is inflated into the cell_content group that CommonCell provides. Each constructor only
 * inflates. initUI then looks up the child views and styles them, and refresh fills them from a
 * GBFacebookPageinfo each time the cell is bound. refresh uses the fields that initUI assigns, so
 * initUI has to run first or refresh will dereference null views.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.utils.Utils;

public class FacebookListClassicPageinfosCell extends CommonCell
{
	public ImageView			mFacebookThumb;

	private TextView			mAuthor;
	
	private TextView			mPageLink;

	private TextView			mNbLikes;
	
	private TextView			mLikeString;
	
	private Button			mLikeButton;

	// Used to increase the font size of title and text
	private static float		TITLE_MULTIPLIER	= 1.2f;
	private static float		TEXT_MULTIPLIER	= 1.8f;

	public FacebookListClassicPageinfosCell(Context context)
	{
		super(context);

		// cell_content has to exist once super(context) returns. The page-info layout is attached
		// inside that group, not to the cell itself, so the base cell's border and separator views
		// stay around it.
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos, vg, true);
	}

	public FacebookListClassicPageinfosCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos, vg, true);
	}

	public FacebookListClassicPageinfosCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos, vg, true);
	}

	public void initUI(Context c, Bitmap icon, Typeface titleTypeface, int titleSize, int titleColor, 
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor, 
			Typeface textTypeface, int textSize, int textColor, 
			int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor) 
	{
		// Border, divider and separator settings go to CommonCell first. This cell then applies
		// the background color itself.
		super.initUI(c, borderColor, divider, separatorColor);
		setBackgroundColor(backgroundColor);

		mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);

		mAuthor = (TextView) findViewById(R.id.facebook_pageinfos_author);
		mPageLink =  (TextView) findViewById(R.id.facebook_pageinfos_link);

		mNbLikes = (TextView) findViewById(R.id.facebook_pageinfos_nblikes);
		mLikeString = (TextView) findViewById(R.id.facebook_pageinfos_likestring);
		mLikeButton = (Button) findViewById(R.id.facebook_pageinfos_like);

		mAuthor.setTextColor(titleColor);
		mAuthor.setTypeface(titleTypeface);
		// setTextSize(float) works in scaled pixels. A titleSize of 10 gives the author a size of
		// 12.0.
		mAuthor.setTextSize(titleSize*TITLE_MULTIPLIER);

		mPageLink.setTextColor(subtitleColor);
		mPageLink.setTypeface(subtitleTypeface);
		mPageLink.setTextSize(subtitleSize);

		mNbLikes.setTextColor(textColor);
		mNbLikes.setTypeface(textTypeface);
		// The like count is enlarged while its label below keeps the plain size. With textSize 10
		// the number is drawn at 18.0 and "like this" at 10.
		mNbLikes.setTextSize(textSize*TEXT_MULTIPLIER);

		mLikeString.setTextColor(textColor);
		mLikeString.setTypeface(textTypeface);
		mLikeString.setTextSize(textSize);
		// The label text is set once here and not in refresh, so it stays the same however often
		// the cell is rebound.
		mLikeString.setText(Languages.getLikeThis());

	}

	public void refresh(final GBFacebookPageinfo infos, String facebookThumbUrl)
	{
		mAuthor.setText(infos.getTitle());
		mPageLink.setText(infos.getContent());
		// The like count is shown as its decimal string, for example 1250 becomes "1250".
		mNbLikes.setText(String.valueOf(infos.getNbLikes()));
		final String likeUrl = infos.getUrlScheme();
		// The button is made visible and given a listener only for a non-null, non-empty URL
		// scheme; otherwise it is hidden.
		if (likeUrl != null && likeUrl.length() > 0)
		{
			mLikeButton.setText(Languages.getLike());
			mLikeButton.setVisibility(VISIBLE);
			// Each refresh replaces the previous listener. likeUrl is a final local, so a click
			// opens the URL from the latest refresh. In a sandbox app the click shows a toast and
			// opens nothing. Otherwise it starts CustomBrowserActivity with the URL under the
			// "url" extra.
			mLikeButton.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if(GBApplication.isSandboxApp())
					{
						Utils.showSandboxDisableFeatureToast();
					}
					else
					{
						Intent intent = new Intent(v.getContext(), CustomBrowserActivity.class);
						intent.putExtra("url", likeUrl);
						v.getContext().startActivity(intent);
					}
				}
			});
		}
		else
			mLikeButton.setVisibility(GONE);
		
		// The thumbnail is loaded on every refresh, with null as the third argument.
		DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, null);
	}
}
