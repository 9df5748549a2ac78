/*
 * Pages through a slideshow of videos, each page showing an item's title on a tinted band and its
 * thumbnail, styled from section Settings read once in the constructor. instantiateItem builds a
 * page and records it in mViews at its position. refresh swaps the item list and rewrites the
 * title and image of pages already recorded, so pages built earlier show new data without being
 * rebuilt. destroyItem only detaches a view and leaves its mViews entry in place.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class VideosListSlideShowCellAdapter extends PagerAdapter {
	
	/**
	 * Items by page position; getCount is its size.
	 */
	List<GBItem> mItems = new ArrayList<GBItem>();
	/**
	 * Page views by position, null where a position has not been built.
	 */
	List<View> mViews = new ArrayList<View>();
	Typeface mUneTitleTypeface;
	int mUneTitleSize;
	int mUneTitleColor;
	int mBackgroundColor;
	Bitmap mDefaultIcon;
	private boolean mIsRtl;
	
	public VideosListSlideShowCellAdapter(String pSectionId)
	{
		super();
		mUneTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsUnefontUrl(pSectionId));
		mUneTitleSize = Settings.getGbsettingsSectionsUnefontSize(pSectionId);
		mUneTitleColor = Settings.getGbsettingsSectionsUnefontColor(pSectionId);
        float opacity = Settings.getGbsettingsSectionsUneopacity(pSectionId);
        int color = Settings.getGbsettingsSectionsUnebackgroundcolor(pSectionId);
		mBackgroundColor = UiUtils.addOpacity(color, opacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId));
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(pSectionId);
	}
	
	public void refresh(List<GBItem> pVideo) {
		mItems.clear();
		mItems.addAll(pVideo);
		// Only positions present in both lists are updated: 5 items and 3 recorded pages update
		// pages 0 to 2, and null entries are skipped.
		for (int i=0; i<mItems.size() && i<mViews.size(); i++)
		{
			View vSaved = mViews.get(i);
			if (vSaved == null)
				continue;
			TextView title = (TextView) vSaved.findViewById(R.id.article_title);
			title.setText(mItems.get(i).getTitle());
			ImageView image = (ImageView) vSaved.findViewById(R.id.slideshow_image);
			DataManager.instance().loadItemImage(getThumbnail(mItems.get(i)), image, mDefaultIcon);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// Inflated with no parent, then added to the container before being returned as the page
		// key.
		View v = LayoutInflater.from(container.getContext()).inflate(R.layout.article_list_slideshow_fragment, null);
		container.addView(v);

		View background = v.findViewById(R.id.rl_comment);
		background.setBackgroundColor(mBackgroundColor);
			
		TextView title = (TextView) v.findViewById(R.id.article_title);
		title.setTextColor(mUneTitleColor);
		title.setTypeface(mUneTitleTypeface);
		title.setTextSize(mUneTitleSize);
		title.setText(mItems.get(position).getTitle());
		
		if (mIsRtl)
			title.setGravity(Gravity.RIGHT);

		ImageView image = (ImageView) v.findViewById(R.id.slideshow_image);
		DataManager.instance().loadItemImage(getThumbnail(mItems.get(position)), image, mDefaultIcon);
		
		// A page reached straight (not from its neighbour) leaves the pages before it unmade
		while (mViews.size() < position)
			mViews.add(null);
		// Building position 2 while mViews is [a] pads it to [a, null], and nothing is removed;
		// rebuilding position 0 of [a, null, v] removes a and inserts the new view, so each
		// position holds one view.
		if (mViews.size() > position)
			mViews.remove(position);
		
		mViews.add(position, v);
		
		return v;
	}

	/** The image of an item's page. */
	protected String getThumbnail(GBItem pItem) {
		// The cast throws ClassCastException for any item that is not a GBVideo; subclasses can
		// override this to read another image.
		return ((GBVideo) pItem).getThumbnail();
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);		
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Pages are keyed by their own view, as instantiateItem returns it.
		return view == object;
	}


}
