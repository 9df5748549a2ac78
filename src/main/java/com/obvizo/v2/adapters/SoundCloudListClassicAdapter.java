/*
 * Backs a SoundCloud list whose leading rows depend on whether the fragment has page infos.
 * headerRows works this out again on every call, so getCount, getItem and getItemViewType always
 * agree with the fragment's current state. getView dispatches on three row types. Track rows are
 * inflated from a layout and filled by bindTrack, which reads the section's font settings on each
 * bind and asks SoundManager whether the track's stream is playing.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.sound.SoundCloudListClassic;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.cells.SoundCloudListClassicCell1;

/**
 * The rows of a SoundCloud list: the fragment's first row (mFirstCell, as high as the bars over
 * the list), the page infos' row (SoundCloudListClassicCell1) when the list has page infos, then
 * a row per track: its cover, title and length, and the playing mark while the SoundManager
 * plays it.
 */
public class SoundCloudListClassicAdapter extends BaseAdapter {

	/**
	 * These types run from 0 to 2 and must stay below the 3 returned by getViewTypeCount.
	 */
	private static final int TYPE_FIRST = 0;
	private static final int TYPE_INFOS = 1;
	private static final int TYPE_TRACK = 2;

	private final SoundCloudListClassic mFragment;
	private final Activity mActivity;
	private final String mSectionId;
	private final Typeface mTitleTypeface;
	private final Bitmap mDefaultThumb;
	private final Bitmap mPlayingIcon;

	public SoundCloudListClassicAdapter(SoundCloudListClassic pFragment, Activity pActivity, String pSectionId) {
		mFragment = pFragment;
		mActivity = pActivity;
		mSectionId = pSectionId;
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId));
		// This bundled image is the fallback passed to loadItemImage for every track cover.
		mDefaultThumb = DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_default);
		// The play icon is tinted once, with the section's title colour.
		mPlayingIcon = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_playdetail),
				Settings.getGbsettingsSectionsTitlefontColor(pSectionId));
	}

	/** The number of rows before the tracks. */
	private int headerRows() {
		// The result is 2 when page infos exist (the first row plus the infos row) and 1
		// otherwise.
		return mFragment.getPageInfos() != null ? 2 : 1;
	}

	@Override
	public int getCount() {
		// With page infos and 5 tracks the list has 2 + 5 = 7 rows; without page infos it has 6.
		return headerRows() + mFragment.getListItems().size();
	}

	/** The track of a row; null for the rows before the tracks. */
	@Override
	public Object getItem(int pPosition) {
		// With page infos, row 2 shows track 0; without them, row 1 shows track 0.
		return pPosition < headerRows() ? null : mFragment.getListItems().get(pPosition - headerRows());
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int pPosition) {
		// Row 1 is the infos row only when page infos exist; otherwise it is already a track.
		return pPosition == 0 ? TYPE_FIRST : pPosition < headerRows() ? TYPE_INFOS : TYPE_TRACK;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		switch (getItemViewType(pPosition)) {
			case TYPE_FIRST:
				View first = mFragment.mFirstCell;
				// The height is set on every call, so the first row follows the current height of
				// mUnderNavbar.
				first.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						mFragment.mUnderNavbar.getLayoutParams().height));
				return first;
			case TYPE_INFOS:
				SoundCloudListClassicCell1 infos = (SoundCloudListClassicCell1) pConvertView;
				if (infos == null) {
					infos = new SoundCloudListClassicCell1(mActivity);
					// The infos cell is given only the section id, once; rebinding a recycled
					// infos cell changes nothing.
					infos.initUI(mSectionId);
				}
				return infos;
			default:
				// Recycled views here come only from track rows, so the layout's title, infos,
				// playing and thumb views are present.
				View row = pConvertView != null ? pConvertView
						: LayoutInflater.from(mActivity).inflate(R.layout.sound_cloud_list_classic_cell, pParent, false);
				bindTrack(row, (GBSoundCloud) getItem(pPosition));
				return row;
		}
	}

	private void bindTrack(View pRow, GBSoundCloud pSound) {
		// Unlike the title typeface, the background and text styles are read from settings again
		// on every bind.
		pRow.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)));
		TextView title = (TextView) pRow.findViewById(R.id.sound_cell_title);
		title.setText(pSound.getTitle());
		title.setTypeface(mTitleTypeface);
		title.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(mSectionId));
		title.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
		TextView infos = (TextView) pRow.findViewById(R.id.sound_cell_infos);
		// The track's duration is shown as formatted by Utils.milliSecondsToTimer.
		infos.setText(Utils.milliSecondsToTimer(pSound.getDuration()));
		infos.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId));
		infos.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
		ImageView playing = (ImageView) pRow.findViewById(R.id.sound_cell_playing);
		playing.setImageBitmap(mPlayingIcon);
		// INVISIBLE rather than GONE keeps the icon's space, so the title does not shift. The mark
		// changes only when the row is bound again.
		playing.setVisibility(SoundManager.instance().isPlaying(pSound.getStreamUrl()) ? View.VISIBLE : View.INVISIBLE);
		// The cover loads into the row's thumb view, with the bundled SoundCloud image passed as
		// the default.
		DataManager.instance().loadItemImage(pSound.getThumbnail(), (ImageView) pRow.findViewById(R.id.sound_cell_thumb), mDefaultThumb);
	}
}
