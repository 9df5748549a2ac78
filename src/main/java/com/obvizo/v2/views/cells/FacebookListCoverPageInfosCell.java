/*
 * Draws a page header made of a cover image, a second copy of the cover for blurring, a page icon,
 * the page name and its categories. The class extends FrameLayout directly and inflates its layout
 * straight into itself, with no base cell. initUI binds the views and styles the two texts.
 * refresh fills them and loads the three images. setAlphaBlurImage changes the blurred copy's
 * opacity, and the getters return the inner views to callers. All view fields stay null until
 * initUI, so refresh, the getters and any alpha change must come after it.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.nineoldandroids.view.ViewHelper;

public class FacebookListCoverPageInfosCell extends FrameLayout {

	public ImageView								mFacebookCover;
	private RelativeLayout							mainContainer;
	private RelativeLayout							container2;
	private LinearLayout							textContainer;

	public FacebookListCoverPageInfosCell(Context context) {
		super(context);

		// With attachToRoot true, the inflated layout becomes a child of this frame.
		LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell, this, true);
	}

	public FacebookListCoverPageInfosCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell, this, true);
	}

	public FacebookListCoverPageInfosCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell, this, true);
	}

	/**
	 * Declared after the constructors but assigned only in initUI.
	 */
	public ImageView				mFacebookThumb;
	public ImageView				mFacebookCoverBlur;

	private TextView				mAuthor;

	private TextView				mCategories;
	
	/**
	 * Text sizes here come from dimension resources, not from parameters. The name and categories
	 * both use titleColor.
	 */
	public void initUI(Context c, Bitmap icon, Typeface titleTypeface, int titleSize, int titleColor, 
			Typeface categoriesTypeface, 
			int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, boolean isRtl) 
	{
		mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
		mFacebookCover = (ImageView) findViewById(R.id.facebook_cover);
		mFacebookCoverBlur =  (ImageView) findViewById(R.id.facebook_cover_blur);

		mAuthor = (TextView) findViewById(R.id.facebook_pageinfos_author);
		mCategories =  (TextView) findViewById(R.id.facebook_pageinfos_categories);
		mainContainer =  (RelativeLayout) findViewById(R.id.mainContainer);
		textContainer = (LinearLayout) findViewById(R.id.textContainer);
		container2 = (RelativeLayout) findViewById(R.id.container2);
		
		// Keeps the children of mainContainer from drawing outside its bounds.
		mainContainer.setClipChildren(true);

		mAuthor.setTextColor(titleColor);
		// The BOLD style is requested on top of titleTypeface, so the page name is bold whatever
		// face is passed.
		mAuthor.setTypeface(titleTypeface, Typeface.BOLD);
		// getDimensionPixelSize already returns pixels, so the unit is given as px. Without it the
		// value would be read as scaled pixels and scaled a second time.
		mAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.facebook_cell_pageinfo_textname_size));

		mCategories.setTextColor(titleColor);
		mCategories.setTypeface(categoriesTypeface);
		mCategories.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.facebook_cell_pageinfo_textcategorie_size));
	}

	public void refresh(GBFacebookPageinfo infos, String facebookThumbUrl, String facebookCoverUrl) {
		// With null infos the name and categories keep whatever text they showed before, but the
		// images below are still loaded.
		if (infos != null) {
			mAuthor.setText(infos.getTitle());
			mCategories.setText(infos.getCategories());
		}

		DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, null);
		DataManager.instance().loadItemImage(facebookCoverUrl, mFacebookCover, null);
		// The same cover URL is loaded a second time into the blur view, through the longer
		// loadItemImage overload with three extra boolean flags.
		DataManager.instance().loadItemImage(facebookCoverUrl, mFacebookCoverBlur, null, false, true, true);
		// Each refresh resets the blurred copy to fully transparent, so only the sharp cover shows
		// until a caller raises the opacity.
		setAlphaBlurImage(0.0f);
	}

	/**
	 * opacity runs from 0.0 for invisible to 1.0 for opaque. For example, 0.5 lets half of the
	 * sharp cover show through.
	 */
	public void setAlphaBlurImage(float opacity) {
		// The null check makes the call do nothing before initUI has assigned the view.
		if (mFacebookCoverBlur != null) {
			// NineOldAndroids' ViewHelper sets alpha in a way that also works on older Android
			// versions without the native view alpha property.
			ViewHelper.setAlpha(mFacebookCoverBlur, opacity); 
		}
	}

	/**
	 * Returns the sharp cover, not the blurred copy. It is null before initUI.
	 */
	public View getBackgroundImage() {
		return mFacebookCover;
	}
	
	public View getBackgroundImageBlur() {
		return mFacebookCoverBlur;
	}
	
	public View getMainContainer() {
		return mainContainer;
	}
	
	public View getTextContainer() {
		return textContainer;
	}
	
	public View getIcon() {
		return mFacebookThumb;
	}
	
	public View getContainer2() {
		return container2;
	}

}
