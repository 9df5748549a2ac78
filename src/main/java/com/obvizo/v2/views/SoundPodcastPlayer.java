/*
 * Drives a podcast player bar over the shared SoundManager singleton: play, previous, next, share
 * and favorite buttons, a seek bar, time labels and a loading spinner. initUI picks the light or
 * dark layout, binds the views, registers this view once as the manager's listener and routes
 * clicks to the PodcastPlayerListener. songChanged sets the shown sound. play, pause and the seek
 * bar act on the manager, and each change ends in refreshUI, which also shows the favorite flag
 * from DataManager. Once posted, the progress task keeps rescheduling itself every 100 ms while
 * the manager plays.
 */
package com.obvizo.v2.views;

import android.content.Context;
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
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundPodcastPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener {

    private static final String TAG = SoundPodcastPlayer.class.getSimpleName();
    private SoundManager mp = SoundManager.instance();
    private Handler mHandler = new Handler();

    private ImageButton btnPlay;
    private TextView songTotalDurationLabel;
    private TextView songCurrentDurationLabel;
    private SeekBar songProgressBar;
    private ImageButton btnForward;
    private ImageButton btnBackward;
    private ImageButton btnFavorite;
    private ImageButton btnShare;

    private ProgressBar loadingIndicator;

    private GBSound currentlyShownSound;

    private PodcastPlayerListener listener;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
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


    public void setListener(PodcastPlayerListener listener) {
        this.listener = listener;
    }

    public SoundPodcastPlayer(Context context) {
        super(context);
        // In the layout editor the light layout is inflated so a preview shows; at run time
        // nothing is inflated until initUI.
        if (isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.sound_podcast_player_light, this, true);
        }
    }

    public SoundPodcastPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.sound_podcast_player_light, this, true);
        }
    }

    public SoundPodcastPlayer(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.sound_podcast_player_light, this, true);
        }
    }

    /**
     * Must run before the other methods, because the view fields stay null until then. Any
     * playerColor other than LIGHT gets the dark layout.
     */
    public void initUI(Context c, SettingsConstants.PlayerColor playerColor) {

        LayoutInflater.from(c).inflate(playerColor == SettingsConstants.PlayerColor.LIGHT ? R.layout.sound_podcast_player_light : R.layout.sound_podcast_player_dark, this,
                true);

        btnPlay = (ImageButton) findViewById(R.id.player_play_btn);
        btnForward = (ImageButton) findViewById(R.id.player_forward_btn);
        btnBackward = (ImageButton) findViewById(R.id.player_rewind_btn);
        btnShare = (ImageButton) findViewById(R.id.player_share_btn);
        btnFavorite = (ImageButton) findViewById(R.id.player_favorite_btn);
        songProgressBar = (SeekBar) findViewById(R.id.player_seekbar);
        songCurrentDurationLabel = (TextView) findViewById(R.id.player_curent_time);
        songTotalDurationLabel = (TextView) findViewById(R.id.player_total_time);
        loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);

        // Listeners
        songProgressBar.setOnSeekBarChangeListener(SoundPodcastPlayer.this);

        // Registered once here rather than on each play; onDetachedFromWindow removes it.
        mp.setMediaPlayerListener(this);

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
                // Pauses only when the manager is playing this sound's source; otherwise,
                // including another sound playing, goes to play.
                if (currentlyShownSound != null && mp.isPlaying(GBDownloadManager.instance().getDataSource(currentlyShownSound))) {
                    pause();
                } else {
                    play();
                }
            }
        });

        btnFavorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The favorite button is handed to the listener; its selected state is
                    // otherwise set only by refreshUI from DataManager.
                    listener.clickOnFavorite(btnFavorite);
                }
            }
        });

        btnShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.clickOnShare();
                }
            }
        });

        refreshUI();
    }

    public void setRewindEnabled(boolean rewindEnabled) {
        btnBackward.setEnabled(rewindEnabled);
    }

    public void setForwardEnabled(boolean forwardEnabled) {
        btnForward.setEnabled(forwardEnabled);
    }

    public boolean isCurrentSongTheSongDisplayed() {

        // Looked up once and reused below. When no sound is shown this value is never compared,
        // because the first condition is already false.
        String currentDataSource = "";
        if(currentlyShownSound != null) {
            currentDataSource = GBDownloadManager.instance().getDataSource(currentlyShownSound);
        }

        return currentlyShownSound != null && currentDataSource != null && mp.dataSource != null
                && currentDataSource.equals(mp.dataSource);
    }

    /**
     * Unlike the new-style player bar, the idle branch also resets both labels to 00:00. Every
     * call, in either branch, re-reads the favorite flag.
     */
    public void refreshUI() {

        if (isCurrentSongTheSongDisplayed()) {

            if (mp.isPlaying()) {
                btnPlay.setSelected(true);
            } else {
                btnPlay.setSelected(false);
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
            songTotalDurationLabel.setText("00:00");
            songCurrentDurationLabel.setText("00:00");

            btnPlay.setSelected(false);
            btnPlay.setEnabled(true);
            loadingIndicator.setVisibility(INVISIBLE);
            songProgressBar.setEnabled(false);
        }

        // False when no sound is shown. DataManager is asked on every refresh, so a change made
        // elsewhere appears on the next refresh.
        btnFavorite.setSelected(currentlyShownSound != null && DataManager.instance().isFavorite(currentlyShownSound));
    }

    public void play() {
        if (currentlyShownSound == null) {
            GBLog.w(TAG, "No sound to play");
        } else {
            String dataSource = GBDownloadManager.instance().getDataSource(currentlyShownSound);
            // Resumes a paused, already prepared source. In every other case, including another
            // sound playing, the shown source is prepared again and playback begins in
            // onReadyToPlay.
            if (!mp.isPlaying() && mp.isPrepared(dataSource)) {
                mp.start();
            } else {
                mp.prepareAsync(dataSource);
            }
            refreshUI();
        }
    }

    public void pause() {
        mp.pause();
        refreshUI();
    }

    /**
     * Refreshes the progress bar and duration labels while playing.
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {

            // Reads the manager whatever source it holds; refreshUI posts this task only when the
            // shown sound is current.
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();

            // Displaying Total Duration time
            songTotalDurationLabel.setText("" + Utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            songCurrentDurationLabel.setText("" + Utils.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = Utils.getProgressPercentage(
                    currentDuration, totalDuration);
            songProgressBar.setProgress(progress);

            // Running this task again after 100 milliseconds
            if (mp.isPlaying()) {
                // Reposts every 100 ms while playing. After a pause the labels and bar keep their
                // last values.
                mHandler.postDelayed(this, 100);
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

        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        // Converts the bar value back to milliseconds against the current duration; refreshUI then
        // resumes updates from the new position.
        int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        refreshUI();
    }

    public void songChanged(GBSound pSound, boolean firsttime) {
        currentlyShownSound = pSound;
        // On a first call the sound starts only if nothing else plays; otherwise the controls show
        // the idle state until play is pressed.
        if (firsttime && !mp.isPlaying()) {
            play();
        }
        refreshUI();
    }

    @Override
    public void onError(String error) {
        // Ends the loading state so play can be tried again.
        btnPlay.setEnabled(true);
        loadingIndicator.setVisibility(INVISIBLE);
    }

    @Override
    public void onReadyToPlay() {
        // Preparation finished: playback starts, and refreshUI posts the update task.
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
     * Each callback is skipped while no listener is set; share and favorite carry no sound with
     * them.
     */
    public interface PodcastPlayerListener {
        public void clickOnNext();

        public void clickOnPrevious();

        public void clickOnShare();

        public void clickOnFavorite(View v);
    }

}
