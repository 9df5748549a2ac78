/*
 * Shows a swipeable list of podcast sounds, one page per sound, with a shared SoundPodcastPlayer
 * below the pager. onCreate reads the section id, starting index and sound list from the launching
 * intent, then builds the navbar, background, player and pager, and loads the starting sound.
 * Every page change goes through setCurrentSound, whether it comes from a swipe or from the
 * player's previous/next buttons. That method hands the sound to the player and updates its rewind
 * and forward buttons. The player calls back here for favorite and share actions, and a favorite
 * change may open a dialog to download or remove a cached file.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.sound.SoundPodcastDetailFragment;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundPodcastPlayer;

import java.util.List;

public class SoundPodcastDetailActivity extends DetailSwipeActivity implements SoundPodcastPlayer.PodcastPlayerListener {

    /**
     * Sounds shown in the pager, in page order; a page index is also the list index.
     */
    protected List<GBSound> mSounds;
    protected String mSectionId;
    protected int mSelectedIndex;
    private SoundPodcastPlayer mPlayer;
    /**
     * True only when the bookmark module is present, downloads are not disabled for the section
     * and the device is API 9 or later; it gates the download offer after a sound is favorited.
     */
    private boolean mIsDownloadEnabled;

    protected int mSoundTextSize;
    /**
     * Set by previous/next clicks and reset by the next setCurrentSound call, so only
     * button-driven page changes start playback.
     */
    private boolean shouldAutoplay;
    /**
     * Index of the sound last passed to setCurrentSound; previous/next and both dialogs read it.
     */
    private int currentPosition;

    protected static int FONT_SIZE_GAP = 3;
    protected static int FONT_SIZE_MIN = 12;
    protected static int FONT_SIZE_MAX = 25;
    private static int FONT_SIZE_DEFAULT = 15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        mSectionId = bundle.getString("sectionIndex");
        mSelectedIndex = bundle.getInt("selectedItem");
        mSounds = getIntent().getParcelableArrayListExtra("items");

        //Get text size from settings, falling back to the default
        mSoundTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
        // A stored size of 0 means unset, so 0 becomes 15 while a stored 18 is kept.
        mSoundTextSize = (mSoundTextSize == 0) ? FONT_SIZE_DEFAULT : mSoundTextSize;

        if(Settings.isModulePresent(SettingsConstants.ModuleType.BOOKMARK)){
            mIsDownloadEnabled = !Settings.getGbsettingsSectionsDownloaddisabled(mSectionId) && Utils.hasGingerbread_API9();
        }else{
            mIsDownloadEnabled = false;
        }


        getLayoutInflater().inflate(R.layout.sound_podcast_detail_classic_activity, mRootContainer, true);

        mNavbar = (CommonNavbar)findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);

        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(backButton, new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                SoundPodcastDetailActivity.this.finish();
            }
        });

        // background
        ImageView background = (ImageView)findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);

        // Player
        mPlayer = (SoundPodcastPlayer)findViewById(R.id.sound_player);
        mPlayer.initUI(this,Settings.getGbsettingsSectionsPlayerMaincolor(mSectionId));
        mPlayer.setListener(this);


        // Pager
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();

        //Call the current sound
        shouldAutoplay = false;
        // The page listener is attached only further down, so the setCurrentItem call above does
        // not reach setCurrentSound; the starting sound is loaded here explicitly, with autoplay
        // off so opening the screen does not start playback.
        setCurrentSound(mSelectedIndex);

        // Registers the opening sound for stats; sounds reached by paging are registered in
        // onPageSelected.
        StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for previous/next clicks alike; the shouldAutoplay flag is
                // what tells them apart.
                setCurrentSound(position);
                StatsManager.getInstance().trackPageView("PodcastDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);

            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {  }
            @Override
            public void onPageScrollStateChanged(int arg0) {  }
        });

    }


    public void setCurrentSound(int position) {
        currentPosition = position;
        GBSound currentSound = mSounds.get(position);
        if(currentSound != null){
            // Update the UI with its data
            mPlayer.songChanged(currentSound, shouldAutoplay);
        }

        //If the position moves without listener click we do not want to autoplay test,
        //So We can turn this off
        shouldAutoplay = false;

        // Update playlist/cover controls
        mPlayer.setRewindEnabled(position != 0);
        // With 3 sounds, position 0 disables only rewind, position 2 disables only forward and
        // position 1 enables both; a single sound disables both.
        mPlayer.setForwardEnabled(position != mSounds.size()-1);
    }


    @Override
    protected Fragment newFragment(int position) {
        // Each page gets its own fragment, built from the sound at that index, the resolved text
        // size and the toolbar height.
        return new SoundPodcastDetailFragment(mSectionId, mSounds.get(position), mSoundTextSize, getResources().getDimensionPixelSize(R.dimen.toolbar_height));
    }

    @Override
    protected int nbFragments() {
        return mSounds.size();
    }




    //********* PlayerListener *********/

    @Override
    public void clickOnPrevious() {

        // update the position in the list
        if(currentPosition >0){

            // update the position in the list
            shouldAutoplay = true;
            // Raising the flag before moving the pager makes the resulting setCurrentSound call
            // start the new sound playing.
            mPager.setCurrentItem(currentPosition-1, true);
        }

    }

    @Override
    public void clickOnNext() {
        if(currentPosition <= mSounds.size() -1){
            shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition+1, true);
         }


    }

    @Override
    public void clickOnFavorite(View v) {

        // The view's selected state marks whether the current sound is already a favorite.
        final GBSound currentSound = mSounds.get(mPager.getCurrentItem());

        if(v.isSelected()){
            // When the favorite's file is downloaded or still downloading, the user is asked what
            // to delete; otherwise the favorite is removed at once.
            if (Utils.hasGingerbread_API9() && GBDownloadManager.instance().isItemDownloadedOrDownloading(currentSound)) {  // Bookmarked, ask for file deletion
                AlertDialog.Builder alertDialogBuilder = buildAlertDialogToRemovePodcast(this, v);
                alertDialogBuilder.show();
            } else {
                DataManager.instance().deleteFavorite(currentSound);
            }
        } else {
            DataManager.instance().addFavorite(currentSound, mSectionId);
            StatsManager.getInstance().trackItemFavorite(currentSound, mSectionId, currentSound.getThumbnail());

            // After a new favorite, a download is offered only when downloads are enabled and the
            // sound has a non-empty download URL.
            if(mIsDownloadEnabled && currentSound.getDownloadUrl() != null && currentSound.getDownloadUrl().length()>0){
                AlertDialog.Builder alertDialogBuilder = buildAlertDialogToDownloadPodcast(this);
                alertDialogBuilder.show();
            }


        }

        // Reflect the actual favorite state
        v.setSelected(DataManager.instance().isFavorite(currentSound));


    }

    @Override
    public void clickOnShare() {
        GBSound currentSound = mSounds.get(mPager.getCurrentItem());
        IntentUtils.share(this, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId(),mSectionId);
    }


    @SuppressLint("NewApi") // it is properly checked using Utils.hasHoneycomb_API11()
    private AlertDialog.Builder buildAlertDialogToRemovePodcast(Context c, final View v) {
        AlertDialog.Builder adb;
        if (Utils.hasHoneycomb_API11()) {
            adb = new AlertDialog.Builder(c, AlertDialog.THEME_HOLO_DARK);
        } else {
            adb = new AlertDialog.Builder(c);
        }


        // The sound is fixed when the dialog is built, so paging before a button is pressed still
        // acts on the sound that was shown.
        final GBSound currentSound = mSounds.get(currentPosition);

        adb.setMessage(Languages.getRemoveFileOrFavorite());

        // This button removes both the favorite and its downloaded file, then refreshes the
        // favorite button, which clickOnFavorite left selected while the dialog was open.
        adb.setNegativeButton(Languages.getFavorites(), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                DataManager.instance().deleteFavorite(currentSound);
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentSound);
                v.setSelected(DataManager.instance().isFavorite(currentSound));
            }
        });

        // Deletes only the cached file; the sound stays a favorite.
        adb.setPositiveButton(Languages.getFileInCache(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentSound);
            }
        });

        return adb;
    }


    @SuppressLint("NewApi") // it is properly checked using Utils.hasHoneycomb_API11()
    private AlertDialog.Builder buildAlertDialogToDownloadPodcast(final Context c) {
        AlertDialog.Builder adb;
        if (Utils.hasHoneycomb_API11()) {
            adb = new AlertDialog.Builder(c, AlertDialog.THEME_HOLO_DARK);
        } else {
            adb = new AlertDialog.Builder(c);
        }


        final GBSound currentSound = mSounds.get(currentPosition);

        adb.setMessage(Languages.getDoYouWantToDownloadFile());

        adb.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // beginDownload returning false is treated as another download being in progress,
                // and the user is asked to retry later.
                if (!GBDownloadManager.instance().beginDownload(currentSound, mSectionId)) {
                    Toast.makeText(c, "A content is already downloading, please try later", Toast.LENGTH_SHORT).show();
                }
            }
        });

        adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return adb;
    }



    public void onScroll(float fromY, float toY) {


        // Only the HIDE navbar effect moves the navbar; other effects ignore scrolling.
        if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {
            Resources res = getResources();

            final SettingsConstants.TemplateType template = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
            float navbar_height = 0;
            // The distance the navbar slides is the toolbar height for the toolbar-up detail
            // template and the navbar height otherwise.
            if (template == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
                navbar_height = res.getDimension(R.dimen.toolbar_height);
            } else {
                navbar_height =  res.getDimension(R.dimen.navbar_height);
            }

            // Scale drops linearly with the scroll offset: with a 56 px navbar and toY of 28,
            // toScaleTo is 1 - 28/56 = 0.5.
            float toScaleTo = 1 - Math.abs(toY) / navbar_height;
            float fromScaleTo = 1 - Math.abs(fromY) / navbar_height;

            int screenWidth = res.getDisplayMetrics().widthPixels;

            // Shifting the container and background up by toY keeps their height; in that example
            // they span -28 to 28, and checkNavBarLayout receives the visible bottom edge, 28.
            mNavbar.getContainer().layout(0, (int) -toY, screenWidth, (int) (-toY + navbar_height));
            mNavbar.getBackgroundImage().layout(0, (int) -toY, screenWidth, (int) (-toY + navbar_height));
            mNavbar.checkNavBarLayout((int) (-toY + navbar_height));

            // Animates from the previous scroll's scale to the new one.
            mNavbar.setAspectScaleAnim(fromScaleTo, toScaleTo);

        }



    }


}
