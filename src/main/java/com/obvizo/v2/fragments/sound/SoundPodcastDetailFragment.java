package com.obvizo.v2.fragments.sound;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBSound;

/**
 * A podcast's page: its image, its title in the detail text size and its age, below the room that
 * the screen's bars take at the top (pToolbarHeight pixels). Its state lives in its arguments, so
 * it survives the system recreating it.
 */
public class SoundPodcastDetailFragment extends Fragment {

	public SoundPodcastDetailFragment() {
	}

	/**
	 * State goes into the arguments, since the system recreates the fragment with the empty
	 * constructor.
	 */
	public SoundPodcastDetailFragment(String pSectionId, GBSound pSound, int pTextSize, int pToolbarHeight) {
		Bundle args = new Bundle();
		args.putString("section_id", pSectionId);
		args.putParcelable("sound", pSound);
		args.putInt("text_size", pTextSize);
		args.putInt("toolbar_height", pToolbarHeight);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// Not attached here; the fragment manager adds the returned view.
		View v = pInflater.inflate(R.layout.sound_podcast_detail_fragment, pContainer, false);
		String sectionId = getArguments().getString("section_id");
		GBSound sound = getArguments().getParcelable("sound");
		// Top padding keeps the content below the bars.
		v.setPadding(0, getArguments().getInt("toolbar_height"), 0, 0);

		TextView title = (TextView) v.findViewById(R.id.sound_podcast_title);
		title.setText(sound.getTitle());
		// TextView.setTextSize takes this number as sp.
		title.setTextSize(getArguments().getInt("text_size"));
		title.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(sectionId));
		// The title uses the section's detail title font; the date only gets its colour.
		title.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(sectionId)));
		TextView date = (TextView) v.findViewById(R.id.sound_podcast_date);
		date.setText(sound.getAgoString());
		date.setTextColor(Settings.getGbsettingsSectionDetailSubtitlefontColor(sectionId));
		// soundcloud_default is the bitmap given for a sound without a loaded image.
		DataManager.instance().loadItemImage(sound.getThumbnail(), (ImageView) v.findViewById(R.id.sound_podcast_image),
				DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_default));
		return v;
	}
}
