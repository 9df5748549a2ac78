/*
 * Shows the detail screen for one SoundCloud track. It draws a section-styled main background, a
 * faded copy of the track's large thumbnail, a tinted play icon with the formatted duration, the
 * 300-size cover and the title. The section id and the track are kept only in the fragment's
 * argument Bundle: the two-argument constructor writes them and onCreate reads them back, so
 * onCreateView can still use them after a system re-creation. Every colour, font and size is
 * looked up per section from Settings.
 */
package com.obvizo.v2.fragments.sound;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.nineoldandroids.view.ViewHelper;

public class SoundCloudDetailFragment extends Fragment {
    
    static final String          TAG       = SoundCloudDetailFragment.class.getSimpleName();

    /**
     * Track shown by the view, read from the "sound" argument; it must be non-null by the time
     * onCreateView runs, since every text and every image there is read from it.
     */
    private GBSoundCloud                    mSound;
    /**
     * Key for every Settings lookup in onCreateView; it stays null if no arguments were ever set.
     */
    private String                               mSectionId;

    /**
     * Copies both values out of the Bundle; with a null Bundle the fields keep whatever they
     * already hold.
     */
    private void recoverBundle(Bundle args) {
        if (args != null) {
            mSectionId = args.getString("section_id");
            mSound = args.getParcelable("sound");
        }
    }

    public SoundCloudDetailFragment() {
        // A freshly constructed fragment has no arguments attached yet, so this call normally
        // leaves both fields unset; onCreate is where they get filled.
        recoverBundle(getArguments());
    }

    public SoundCloudDetailFragment(String pSectionId, GBSoundCloud pSound) {
        Bundle args = new Bundle();
        args.putString("section_id", pSectionId);
        args.putParcelable("sound", pSound);
        // The values go into the arguments rather than straight into fields, so they survive the
        // system re-creating the fragment through the no-argument constructor.
        this.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are attached by the time onCreate runs, so this is where mSectionId and mSound
        // are reliably set before onCreateView needs them.
        recoverBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.sound_cloud_detail_classic_fragment, container, false);

        ImageView mainBackground = (ImageView) v.findViewById(R.id.souncloud_main_background);
        ImageView backgroundImage = (ImageView) v.findViewById(R.id.souncloud_cover_background);
        ImageView playIcon = (ImageView) v.findViewById(R.id.soundcloud_play_icon);
        TextView totalDuration = (TextView) v.findViewById(R.id.soundcloud_total_duration);
        TextView titleLabel = (TextView) v.findViewById(R.id.soundcloud_title);
        ImageView imageView = (ImageView) v.findViewById(R.id.soundcloud_thumb);

        // The subtitle colour and font are shared by the duration text and by the tint of the play
        // icon.
        int infosColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        Typeface infosTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));

        int titleColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
        int titleSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
        Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId));

        Drawable backgroundDrawable;
        backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
                                        Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        // Main background
        mainBackground.setImageDrawable(backgroundDrawable);

        // Background
        String backgroundUrl = mSound.getLargeThumbnail();
        // Passes null in the slot where the cover load below passes a default bitmap.
        DataManager.instance().loadItemImage(backgroundUrl, backgroundImage, null);
        // The faded thumbnail is drawn at an alpha of 0.15, that is 15% opaque.
        ViewHelper.setAlpha(backgroundImage, 0.15f);

        // Play icon
        Bitmap icon = DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_playdetail);
        // The resource bitmap is recoloured with the subtitle colour before it is shown.
        playIcon.setImageBitmap(UiUtils.createColoredBitmap(icon, infosColor));

        totalDuration.setTypeface(infosTypeface);
        totalDuration.setTextColor(infosColor);
        // The track's duration value goes through Utils.milliSecondsToTimer to produce the
        // displayed text.
        totalDuration.setText(Utils.milliSecondsToTimer(mSound.getDuration()));

        String coverURL = mSound.getCover300();
        // Cover thumbnail
        Bitmap defaultBmp = DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_default);
        DataManager.instance().loadItemImage(coverURL, imageView, defaultBmp);

        // TextView.setTextSize reads this value in scaled pixels, so the section title size is
        // treated as an sp value.
        titleLabel.setTextSize(titleSize);
        titleLabel.setTypeface(titleTypeface);
        titleLabel.setTextColor(titleColor);
        titleLabel.setText(mSound.getTitle());

        return v;
    }

}
