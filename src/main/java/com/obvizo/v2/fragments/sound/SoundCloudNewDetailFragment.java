/*
 * Shows a richer detail screen for one SoundCloud track. It draws a section background, the track
 * cover behind a tinted overlay, a rounded cover thumbnail and the title. Below these sits a row
 * of play count, likes, duration and age, split by separator labels and shown with recoloured play
 * and like icons. The section id and the track are kept only in the argument Bundle: the
 * two-argument constructor writes them and onCreate reads them back. Title styling comes from
 * Settings, the info row uses the subtitle colour and font at a fixed size, and the overlay colour
 * combines a section colour with a section opacity.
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
import com.obvizo.v2.views.RoundedImageView;

public class SoundCloudNewDetailFragment extends Fragment {
    
    static final String          TAG       = SoundCloudNewDetailFragment.class.getSimpleName();

    /**
     * Track shown by the view; it must be non-null once onCreateView runs, since every count, text
     * and image there is read from it.
     */
    private GBSoundCloud                    mSound;
    /**
     * Key for every Settings lookup; it stays null if no arguments were set.
     */
    private String                               mSectionId;

    /**
     * With a null Bundle nothing changes and both fields keep their current values.
     */
    private void recoverBundle(Bundle args) {
        if (args != null) {
            mSectionId = args.getString("section_id");
            mSound = args.getParcelable("sound");
        }
    }

    public SoundCloudNewDetailFragment() {
        // No arguments are attached at construction, so this normally sets nothing; the fields are
        // filled in onCreate.
        recoverBundle(getArguments());
    }

    public SoundCloudNewDetailFragment(String pSectionId, GBSoundCloud pSound) {
        Bundle args = new Bundle();
        args.putString("section_id", pSectionId);
        args.putParcelable("sound", pSound);
        // Keeping the values in the arguments lets them survive re-creation through the
        // no-argument constructor.
        this.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By this point the arguments are attached, so the fields are set before onCreateView uses
        // them.
        recoverBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.sound_cloud_new_detail_classic_fragment, container, false);

        ImageView mainBackground = (ImageView) v.findViewById(R.id.souncloud_main_background);
        ImageView backgroundImage = (ImageView) v.findViewById(R.id.souncloud_cover_background);
        
        TextView titleLabel = (TextView) v.findViewById(R.id.soundcloud_title);
        RoundedImageView imageView = (RoundedImageView) v.findViewById(R.id.soundcloud_thumb);
        
        View containerBackgroundColor = v.findViewById(R.id.souncloud_cover_overlay);
        
        TextView playCount = (TextView) v.findViewById(R.id.soundcloud_play_count);
        TextView dot1 = (TextView) v.findViewById(R.id.soundcloud_separator1);
        TextView likesCount = (TextView) v.findViewById(R.id.soundcloud_like_count);
        TextView dot2 = (TextView) v.findViewById(R.id.soundcloud_separator2);
       
        TextView duration = (TextView) v.findViewById(R.id.soundcloud_duration);
        TextView dot3 = (TextView) v.findViewById(R.id.soundcloud_separator3);
        TextView ago = (TextView) v.findViewById(R.id.soundcloud_ago);

        ImageView playIcon = (ImageView) v.findViewById(R.id.soundcloud_play_icon);
        ImageView likeIcon = (ImageView) v.findViewById(R.id.soundcloud_like_icon);

        int infosColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        Typeface infosTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));

        int titleColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
        int titleSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
        Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId));

        // The info size is fixed at 14 rather than read from Settings, and setTextSize reads it as
        // scaled pixels.
        int infosSize = 14;
        
        // All seven info labels, separators included, get the same colour, font and size, so the
        // row reads as one line.
        dot1.setTextColor(infosColor);
        dot1.setTypeface(infosTypeface);
        dot1.setTextSize(infosSize);
        dot2.setTextColor(infosColor);
        dot2.setTypeface(infosTypeface);
        dot2.setTextSize(infosSize);
        dot3.setTextColor(infosColor);
        dot3.setTypeface(infosTypeface);
        dot3.setTextSize(infosSize);
        playCount.setTextColor(infosColor);
        playCount.setTypeface(infosTypeface);
        playCount.setTextSize(infosSize);
        likesCount.setTextColor(infosColor);
        likesCount.setTypeface(infosTypeface);
        likesCount.setTextSize(infosSize);
        duration.setTextColor(infosColor);
        duration.setTypeface(infosTypeface);
        duration.setTextSize(infosSize);
        ago.setTextColor(infosColor);
        ago.setTypeface(infosTypeface);
        ago.setTextSize(infosSize);
        
        
        // Counts are shown as plain integers, so 1520 plays shows as "1520" with no grouping.
        playCount.setText(Integer.toString(mSound.getPlaybackCount()));
        likesCount.setText(Integer.toString(mSound.getNbFavoritings()));
        duration.setText(Utils.milliSecondsToTimer(mSound.getDuration()));
        ago.setText(mSound.getAgoString());
        
        Bitmap nblikes = DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_favbutton);
        Bitmap nbPlaybacks = DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_playdetail);
        // Both icons are tinted with the info colour so they match the text next to them.
        playIcon.setImageBitmap(UiUtils.createColoredBitmap(nbPlaybacks, infosColor));
        likeIcon.setImageBitmap(UiUtils.createColoredBitmap(nblikes, infosColor));

        Drawable backgroundDrawable;
        backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
                                        Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        // Main background
        mainBackground.setImageDrawable(backgroundDrawable);

        // Background
        String backgroundUrl = mSound.getCover300();
        // The background uses the same 300-size cover as the thumbnail, with no default bitmap and
        // three extra boolean flags.
        DataManager.instance().loadItemImage(backgroundUrl, backgroundImage, null, false, true, true);
        
        float opacity = Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId);
        int backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
        
        // The overlay colour is the section list background colour with the section opacity
        // applied through UiUtils.addOpacity.
        containerBackgroundColor.setBackgroundColor(UiUtils.addOpacity(backgroundColor, opacity));

        String coverURL = mSound.getCover300();
        imageView.setImageRadius(1);
        // Cover thumbnail
        Bitmap defaultBmp = DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_default);
        // Unlike the background load, this one passes the soundcloud_default bitmap.
        DataManager.instance().loadItemImage(coverURL, imageView, defaultBmp);

        titleLabel.setTextSize(titleSize);
        titleLabel.setTypeface(titleTypeface);
        titleLabel.setTextColor(titleColor);
        titleLabel.setText(mSound.getTitle());

        return v;
    }

}
