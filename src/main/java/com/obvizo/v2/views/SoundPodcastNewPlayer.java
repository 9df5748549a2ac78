/*
 * Drives a podcast player bar over the shared SoundManager singleton: play, previous and next
 * buttons, a seek bar, elapsed and total time labels, a loading spinner and an optional equalizer
 * animation. initUI must run first, since it inflates the layout, binds the views, tints them with
 * one color and wires the buttons. songChanged sets which sound is shown. play, pause and the seek
 * bar act on the manager, whose callbacks (onReadyToPlay, onError) come back to this view. Each
 * change ends in refreshUI, which compares the manager's data source with the shown sound's and
 * only then posts the repeating task that moves the bar and time labels.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class SoundPodcastNewPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener {

    private static final String TAG = SoundPodcastNewPlayer.class.getSimpleName();
    /**
     * Shared singleton: every player view talks to the same manager, so the play state seen here
     * may have been set from another screen.
     */
    private SoundManager mp = SoundManager.instance();
    /**
     * The progress task is posted and removed only through this handler, so removeCallbacks
     * reaches only runs queued here.
     */
    private Handler mHandler = new Handler();

    private ImageButton btnPlay;
    private TextView mTotalDuration;
    private TextView mCurrentDuration;
    private SeekBar songProgressBar;
    private ImageButton btnForward;
    private ImageButton btnBackward;

    private ProgressBar loadingIndicator;

    private GBSound currentlyShownSound;
    private PodcastNewPlayerListener listener;

    /**
     * Kept as given; the manager gets its own list of stream URLs, built in setPlayList.
     */
    private List<GBSound> mPlayList;
    private EqualizatorLayout equalizatorLayout;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this layout, so touches do not fall through to the
        // views behind the player bar.
        return true;
    }

    /**
     * The screen is gone: its progress updates stop and the manager lets go of this view (it starts
     * the next sound of its playlist itself).
     */
    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mp.removeMediaPlayerListener(this);
        super.onDetachedFromWindow();
    }


    public void setListener(PodcastNewPlayerListener listener) {
        this.listener = listener;
    }

    public SoundPodcastNewPlayer(Context context) {
        super(context);
    }

    public SoundPodcastNewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundPodcastNewPlayer(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before any method that uses the buttons, bar or labels, because those fields
     * stay null until the layout is inflated here. equalizatorLayout may be null; every use of it
     * is null-checked.
     */
    public void initUI(Context c, int mainColor, EqualizatorLayout equalizatorLayout) {

        this.equalizatorLayout = equalizatorLayout;
        
        LayoutInflater.from(c).inflate(R.layout.sound_podcast_new_player, this,
                true);

        btnPlay = (ImageButton) findViewById(R.id.player_play_btn);
        btnForward = (ImageButton) findViewById(R.id.player_forward_btn);
        btnBackward = (ImageButton) findViewById(R.id.player_rewind_btn);
        songProgressBar = (SeekBar) findViewById(R.id.player_seekbar);
        loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);
        mTotalDuration = (TextView) findViewById(R.id.player_right_duration);
        mCurrentDuration = (TextView) findViewById(R.id.player_left_duration);
        
        mTotalDuration.setTextColor(mainColor);
        mCurrentDuration.setTextColor(mainColor);

        songProgressBar.setOnSeekBarChangeListener(SoundPodcastNewPlayer.this);

        manageButtonsColor(c, mainColor);

        // mutate gives this spinner its own drawable state, so the tint does not spread to other
        // progress bars that share the same resource.
        loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(
                mainColor, PorterDuff.Mode.MULTIPLY);

        // Listeners
        btnForward.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.clickOnNext();
                }
            }
        });

        btnBackward.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.clickOnPrevious();
                }
            }
        });


        btnPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                GBLog.i(TAG, "SoundPodcastNewPlayer onClick Play");
                // Toggles the sound. It pauses only when the manager is playing this exact sound's
                // source. Any other case, including another sound playing or no sound shown, goes
                // to play.
                if (currentlyShownSound != null && mp.isPlaying(GBDownloadManager.instance().getDataSource(currentlyShownSound))) {
                    pause();
                } else {
                    play();
                }
            }
        });

        // Sets the first state from what the manager is already doing, e.g. a sound still playing
        // when the view is rebuilt.
        refreshUI();
    }

    public void setRewindEnabled(boolean rewindEnabled) {
        btnBackward.setEnabled(rewindEnabled);
    }

    public void setForwardEnabled(boolean forwardEnabled) {
        btnForward.setEnabled(forwardEnabled);
    }

    /**
     * True only when a sound is shown, its source resolves, the manager holds a source, and the
     * two strings are equal. Any null makes it false, so the controls fall back to the idle state.
     */
    public boolean isCurrentSongTheSongDisplayed() {
        return currentlyShownSound != null && GBDownloadManager.instance().getDataSource(currentlyShownSound) != null
                && mp.dataSource != null
                && GBDownloadManager.instance().getDataSource(currentlyShownSound).equals(mp.dataSource);
    }

    /**
     * Re-reads the manager and brings every control in line with it. While the manager loads, play
     * is disabled and the spinner shown, and progress updates are not started. Once loaded, the
     * update task is posted at once. When another source, or none, is active, updates stop, the
     * bar returns to 0 of 100 and is locked, and the equalizer stops.
     */
    public void refreshUI() {

        if (isCurrentSongTheSongDisplayed()) {

            if (mp.isPlaying()) {
                btnPlay.setSelected(true);
                if(equalizatorLayout != null) {
                    equalizatorLayout.start();
                }
            } else {
                btnPlay.setSelected(false);
                if(equalizatorLayout != null) {
                    equalizatorLayout.stop();
                }
            }

            if (mp.isLoading()) {
                btnPlay.setEnabled(false);
                loadingIndicator.setVisibility(VISIBLE);
            } else {
                mHandler.post(mUpdateTimeTask);

                btnPlay.setEnabled(true);
                loadingIndicator.setVisibility(INVISIBLE);
                songProgressBar.setEnabled(true);
            }
        } else {
            mHandler.removeCallbacks(mUpdateTimeTask);
            songProgressBar.setMax(100);
            songProgressBar.setProgress(0);

            btnPlay.setSelected(false);
            btnPlay.setEnabled(true);
            loadingIndicator.setVisibility(INVISIBLE);
            songProgressBar.setEnabled(false);

            if(equalizatorLayout != null) {
                equalizatorLayout.stop();
            }
        }
    }
    
    /**
     * Sets the same states as refreshUI but never posts the progress task, so the bar and labels
     * keep their last values. The idle branch can still stop a running task.
     */
    public void refreshUIWithoutPostingRunnable() {

        if (isCurrentSongTheSongDisplayed()) {

            if (mp.isPlaying()) {
                btnPlay.setSelected(true);
                if(equalizatorLayout != null) {
                    equalizatorLayout.start();
                }
            } else {
                btnPlay.setSelected(false);
                if(equalizatorLayout != null) {
                    equalizatorLayout.stop();
                }
            }

            if (mp.isLoading()) {
                btnPlay.setEnabled(false);
                GBLog.e(TAG, "VISIBLE");
                loadingIndicator.setVisibility(VISIBLE);
            } else {

                btnPlay.setEnabled(true);
                loadingIndicator.setVisibility(INVISIBLE);
                songProgressBar.setEnabled(true);

                if (mp.isPlaying()) {
                    GBLog.i(TAG, "SoundPodcastNewPlayer refreshUI onClick Play");
                        if(equalizatorLayout != null) {
                            equalizatorLayout.start();
                        }
                } else {                 
                    if(equalizatorLayout != null) {
                        equalizatorLayout.stop();
                    }
                }

            }

        } else {
            mHandler.removeCallbacks(mUpdateTimeTask);
            songProgressBar.setMax(100);
            songProgressBar.setProgress(0);

            btnPlay.setSelected(false);
            btnPlay.setEnabled(true);
            loadingIndicator.setVisibility(INVISIBLE);
            songProgressBar.setEnabled(false);

            if(equalizatorLayout != null) {
                equalizatorLayout.stop();
            }
        }
    }

    /**
     * Registers this view as the manager's listener and hands it the application context on every
     * call, so callbacks come back here. A paused source that is already prepared resumes at once.
     * Otherwise preparation starts, and playback begins later in onReadyToPlay.
     */
    public void play() {
        mp.setMediaPlayerListener(this);
        mp.setContext(getContext().getApplicationContext());

        if (currentlyShownSound == null) {
            GBLog.w(TAG, "No sound to play");
        } else {
            if (!mp.isPlaying() && mp.isPrepared(GBDownloadManager.instance().getDataSource(currentlyShownSound))) {
                mp.start();
            } else {
                if (mp.isPlaying()) {
                    // Whatever is playing is paused before the shown sound is prepared.
                    mp.pause();
                    mp.prepareAsync(GBDownloadManager.instance().getDataSource(currentlyShownSound));
                } else {
                    mp.prepareAsync(GBDownloadManager.instance().getDataSource(currentlyShownSound));
                }
            }
            refreshUI();
        }
    }

    /**
     * Pauses whatever the manager is playing, not only the shown sound.
     */
    public void pause() {
        mp.pause();
        refreshUI();
        if(equalizatorLayout != null) {
            equalizatorLayout.stop();
        }
    }
    
    /**
     * playList must not be null. Each sound's stream URL is copied in order into a new list for
     * the manager, which works on URLs: index i of that list matches index i of mPlayList.
     */
    public void setPlayList(List<GBSound> playList) {
        mPlayList = playList;
        
        ArrayList<String> mpList = new ArrayList<String>();
        for (int i = 0; i < playList.size(); i++) {
            mpList.add(playList.get(i).getStreamUrl());
        }
        mp.setPlayList(mpList);
    }


    /**
     * Refreshes the progress bar and durations while the displayed sound plays.
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Updates only while the manager's source contains the shown sound's source as a
            // substring. If another sound took over, the task ends without rescheduling.
            if (mp.getDataSource() != null && mp.getDataSource().contains(GBDownloadManager.instance().getDataSource(currentlyShownSound))) {
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();

                // Updating progress bar
                int progress = Utils.getProgressPercentage(
                        currentDuration, totalDuration);
                songProgressBar.setProgress(progress);
                
                mTotalDuration.setText("" + Utils.milliSecondsToTimer(totalDuration));
                mCurrentDuration.setText("" + Utils.milliSecondsToTimer(currentDuration));

                // Running this task again after 100 milliseconds
                if (mp.isPlaying()) {
                    // Reposts itself every 100 ms while playing, about ten updates a second. Once
                    // playback pauses or ends, the chain stops until refreshUI posts it again.
                    mHandler.postDelayed(this, 100);
                }
            }
        }
    };

    /**
     * On Progress bar changed.
     * Not used.
     * */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromTouch) {

    }

    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Clears any queued run so it cannot move the thumb between the drag and the seek.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Utils.progressToTimer turns the bar value and the duration in milliseconds into the seek
        // target. refreshUI then restarts the updates from the new position.
        int totalDuration = mp.getDuration();
        int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        refreshUI();
    }

    public void songChanged(GBSound pSound, boolean firsttime) {
        // On a first call the sound starts only if nothing is playing. If another episode is
        // already playing, the bar shows the idle state until play is pressed.
        currentlyShownSound = pSound;
        if (firsttime && !mp.isPlaying()) {
            play();
        }
        refreshUI();
    }

    public Boolean isPlaying(String id) {
        // Checks the given source id against the manager, not the shown sound.
        return mp.isPlaying(id);
    }

    @Override
    public void onError(String error) {
        // Leaves the loading state so play can be pressed again; the other controls keep their
        // current state.
        btnPlay.setEnabled(true);
        loadingIndicator.setVisibility(INVISIBLE);
    }

    @Override
    public void onReadyToPlay() {
        // Runs when preparation started by play finishes. Playback starts right away, and
        // refreshUI switches the controls to playing and posts the update task.
        mp.start();
        refreshUI();
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingEnd() {
    }


    /**
     * Receives next and previous clicks; clicks are dropped while no listener is set.
     */
    public interface PodcastNewPlayerListener {

        public void clickOnNext();

        public void clickOnPrevious();
    }

    /** Creates the content for each button.
     * 
     * @param c Context to get to the resources.
     * @param mainColor The color to apply.
     */
    private void manageButtonsColor(Context c, int mainColor) {

        Resources res = c.getResources();
        
        
        //////////////////////////////////////////
        // Play/pause round button
        //////////////////////////////////////////
        
        // Create the pause icon.
        Drawable pauseResource = res.getDrawable(R.drawable.player_pause_button_retina);
        // Bitmap.copy makes a mutable ARGB_8888 copy, so the half-opacity pressed image gets its
        // own pixels instead of changing the resource's bitmap. The cast requires the resource to
        // be a BitmapDrawable.
        BitmapDrawable pauseDrawable = new BitmapDrawable(res, ((BitmapDrawable)pauseResource).getBitmap().copy(Bitmap.Config.ARGB_8888, true));

        // A StateListDrawable shows the first entry whose states all match, so the entries run
        // from most to least specific. A selected, pressed button matches the first entry (faded
        // pause); selected alone matches the second (pause); pressed alone matches the third
        // (faded play); disabled matches the fourth (transparent); anything else falls to the
        // empty set (play).
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Selected and pressed?
        int[] selectedPressed = { android.R.attr.state_selected, android.R.attr.state_pressed };
        stateListDrawable.addState(selectedPressed, UiUtils.addOpacity(pauseDrawable, 0.5f));

        // Is it pause drawable?
        int[] playState = { android.R.attr.state_selected };
        stateListDrawable.addState(playState, pauseResource);

        // Play icon resource
        Drawable playResource = res.getDrawable(R.drawable.player_play_button);

        // Play icon bitmap
        BitmapDrawable playDrawable = new BitmapDrawable(res, ((BitmapDrawable)playResource).getBitmap().copy(Bitmap.Config.ARGB_8888, true));

        // Not played state and pressed state?
        int[] pressed = { android.R.attr.state_pressed };
        stateListDrawable.addState(pressed, UiUtils.addOpacity(playDrawable, 0.5f));

        // Disabled state
        int[] disabledState = { -android.R.attr.state_enabled };
        // refreshUI disables play while loading, so the icon is hidden while the spinner is
        // visible.
        stateListDrawable.addState(disabledState, new ColorDrawable(Color.TRANSPARENT));

        // Default state
        int[] defaultState = { };        
        stateListDrawable.addState(defaultState, playResource);

        // Set the play button resource.
        btnPlay.setImageDrawable(stateListDrawable);
        // MULTIPLY multiplies each channel by mainColor, so white areas of the icon take mainColor
        // and black stays black.
        btnPlay.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        
        
        //////////////////////////////////////////
        // Forward button
        //////////////////////////////////////////
        
        // Manage move forward button.
        StateListDrawable forwardStateListDrawable = new StateListDrawable();

        // Forward icon resource
        Drawable forwardResource = res.getDrawable(R.drawable.player_right_button_retina);

        // Forward icon bitmap
        BitmapDrawable forwardDrawable = new BitmapDrawable(res, ((BitmapDrawable)forwardResource).getBitmap().copy(Bitmap.Config.ARGB_8888, true));

        // Pressed state
        forwardStateListDrawable.addState(pressed, UiUtils.addOpacity(forwardDrawable, 0.5f));

        // Disabled state
        forwardStateListDrawable.addState(disabledState, UiUtils.addOpacity(forwardDrawable, 0.5f));

        // Default state
        forwardStateListDrawable.addState(defaultState, forwardResource);

        // Set the forward button resource.
        btnForward.setImageDrawable(forwardStateListDrawable);
        // The next button uses the same faded image for pressed and disabled, so
        // setForwardEnabled(false) shows it faded, not hidden. Pressed is listed first, so it wins
        // when both states match.
        btnForward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        
        
        //////////////////////////////////////////
        // Backward button
        //////////////////////////////////////////
        
        // Manage move backward button.
        StateListDrawable backStateListDrawable = new StateListDrawable();

        // Backward icon resource
        Drawable backResource = res.getDrawable(R.drawable.player_left_button_retina);

        // Backward icon bitmap
        BitmapDrawable backDrawable = new BitmapDrawable(res, ((BitmapDrawable)backResource).getBitmap().copy(Bitmap.Config.ARGB_8888, true));

        // Pressed state
        backStateListDrawable.addState(pressed, UiUtils.addOpacity(backDrawable, 0.5f));

        // Disabled state
        backStateListDrawable.addState(disabledState, UiUtils.addOpacity(backDrawable, 0.5f));

        // Default state
        backStateListDrawable.addState(defaultState, backResource);

        // Set the backward button resource.
        btnBackward.setImageDrawable(backStateListDrawable);
        // Same state order as the next button; setRewindEnabled switches it between the faded and
        // plain image.
        btnBackward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        
        
        //////////////////////////////////////////
        // SeekBar
        //////////////////////////////////////////
        
        //seekbar cursor
        Drawable thumb = res.getDrawable(R.drawable.sound_podcast_player_thumb);
        thumb.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        songProgressBar.setThumb(thumb);
        
        // Requires the seek bar's progress drawable to be a LayerDrawable; the filter on the whole
        // layer set tints the track and progress alike.
        final LayerDrawable ld = (LayerDrawable) songProgressBar.getProgressDrawable();
        ld.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
    }

}
