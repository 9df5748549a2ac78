/*
 * Builds a podcast list's rows in an anonymous NewSearchListAdapter, while loading and opening
 * items stay with SearchMulticatListFragment. Each row reuses the SoundCloud track cell, filled
 * from the GBSound at its position with the section's list colours.
 */
package com.obvizo.v2.fragments.sound;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.adapters.NewSearchListAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.models.GBSound;

/**
 * A podcast section's list (SOUND_LIST_CLASSIC for sounds that are not SoundCloud tracks): a row
 * per podcast with its image, title and age, in the rows of the SoundCloud tracks. A tap opens
 * the section's podcast detail screen.
 */
public class SoundPodcastListClassic extends SearchMulticatListFragment {

	public SoundPodcastListClassic() {
	}

	public SoundPodcastListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	protected NewSearchListAdapter createAdapter() {
		return new NewSearchListAdapter(this, mSectionId) {
			@Override
			public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
				// View type 0 is the list's first cell, made by createAndParamFirstCell; a
				// recycled first cell is returned as it is, not refilled.
				if (getItemViewType(pPosition) == 0)
					return pConvertView != null ? pConvertView : createAndParamFirstCell();
				// A recycled row has every field set again below, so nothing from the sound it
				// showed before remains.
				View row = pConvertView != null ? pConvertView
						: LayoutInflater.from(mContext).inflate(R.layout.sound_cloud_list_classic_cell, pParent, false);
				GBSound sound = (GBSound) getItem(pPosition);
				TextView title = (TextView) row.findViewById(R.id.sound_cell_title);
				title.setText(sound.getTitle());
				title.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
				TextView infos = (TextView) row.findViewById(R.id.sound_cell_infos);
				infos.setText(sound.getAgoString());
				infos.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
				// The cell's playing marker is hidden on every row here.
				row.findViewById(R.id.sound_cell_playing).setVisibility(View.INVISIBLE);
				// The SoundCloud default bitmap is passed as the fallback for the podcast's
				// thumbnail.
				DataManager.instance().loadItemImage(sound.getThumbnail(), (ImageView) row.findViewById(R.id.sound_cell_thumb),
						DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_default));
				return row;
			}
		};
	}
}
