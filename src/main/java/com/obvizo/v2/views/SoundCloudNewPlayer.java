/*
 * Builds a player bar that drives the shared SoundManager and redraws itself from that manager's
 * state. Play and pause ask the manager to start, pause or prepare the shown sound's stream URL,
 * then call refreshUI. The manager calls back into the same view through onReadyToPlay and
 * onError. refreshUI picks one of two modes. In the live mode, mUpdateTimeTask repolls the
 * position on the view's Handler. In the idle mode, the seek bar is cleared and the listener is
 * told playback stopped. Next and previous only forward to the listener, and setPlayList hands the
 * manager the list's stream URLs.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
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
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Player bar whose state mirrors the shared SoundManager singleton. It shows live progress only
 * when the manager's data source is the stream URL of currentlyShownSound. Call setListener, then
 * initUI, then songChanged before any user input: refreshUI calls the listener without a null
 * check (the play button plays nothing until songChanged has set a sound).
 */
public class SoundCloudNewPlayer extends RelativeLayout implements
		SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener {

	private static final String TAG = SoundCloudNewPlayer.class.getSimpleName();
	private ImageButton btnPlay, btnForward, btnBackward;
	/**
	 * Any other view calling SoundManager.instance() shares this object, so the playback state
	 * read here can change under this bar. This view registers itself as the manager's listener
	 * only inside play.
	 */
	private SoundManager mp = SoundManager.instance();
	private SeekBar songProgressBar;
	private ProgressBar loadingIndicator;
	/**
	 * Bound to the looper of the thread that constructs the view; mUpdateTimeTask is posted and
	 * removed only through it, so progress ticks run on that thread.
	 */
	private Handler mHandler = new Handler();
	private TextView mCurrentDuration, mTotalDuration;
	private SoundCloudNewPlayerListener listener;
	
	/**
	 * Null until songChanged. Its stream URL is compared with the manager's data source to decide
	 * whether the live or the idle state is drawn.
	 */
	private GBSoundCloud currentlyShownSound;

	private List<GBSoundCloud> mPlayList;

	public SoundCloudNewPlayer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SoundCloudNewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundCloudNewPlayer(Context context) {
		super(context);
	}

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

	public void setListener(SoundCloudNewPlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Must run once before any method that touches a child view, since it inflates the layout into
	 * this view and looks up every child used later. mainColor is applied with MULTIPLY to the
	 * texts, icons, seek bar and spinner.
	 */
	@SuppressLint("NewApi")
	public void initUI(Context c, int mainColor) {
		LayoutInflater.from(c).inflate(R.layout.sound_cloud_new_player, this,
				true);

		btnPlay = (ImageButton) findViewById(R.id.player_play_btn);
		btnForward = (ImageButton) findViewById(R.id.player_forward_btn);
		btnBackward = (ImageButton) findViewById(R.id.player_rewind_btn);
		songProgressBar = (SeekBar) findViewById(R.id.player_seekbar);
		loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);
		mCurrentDuration = (TextView) findViewById(R.id.player_left_duration);
		mTotalDuration = (TextView) findViewById(R.id.player_right_duration);
		
		mCurrentDuration.setTextColor(mainColor);
		mTotalDuration.setTextColor(mainColor);

		songProgressBar.setOnSeekBarChangeListener(this);

		// Colorize buttons
		manageButtonsColor(c, mainColor);

		// MULTIPLY scales each channel, so white pixels of the spinner take on mainColor while
		// dark ones stay dark.
		loadingIndicator.getIndeterminateDrawable().setColorFilter(mainColor,
				PorterDuff.Mode.MULTIPLY);

		/**
		 * Forward button click event
		 * */
		btnForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.clickOnNext();
			}
		});

		/**
		 * Backward button click event
		 * */
		btnBackward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.clickOnPrevious();
			}
		});

		/**
		 * Button Click event for Play functionality
		 * */
		btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Asks about this URL only, so a tap while a different track plays goes to play,
				// which switches the manager to the shown sound.
				if (currentlyShownSound != null && mp.isPlaying(currentlyShownSound.getStreamUrl())) {
					pause();
				} else {
					play();
				}
			}
		});

		// Until songChanged sets a sound, isCurrentSongTheSongDisplayed is false and this takes
		// the idle branch.
		refreshUI();
	}

	public void setRewindEnabled(boolean enabled) {
		btnBackward.setEnabled(enabled);
	}

	public void setForwardEnabled(boolean enabled) {
		btnForward.setEnabled(enabled);
	}

	/**
	 * Reads the manager's dataSource field directly and needs exact string equality, whereas
	 * mUpdateTimeTask accepts any data source that contains the URL.
	 */
	public boolean isCurrentSongTheSongDisplayed() {
		return (currentlyShownSound != null
				&& currentlyShownSound.getStreamUrl() != null
				&& mp.dataSource != null && currentlyShownSound.getStreamUrl()
					.equals(mp.dataSource));
	}

	public void refreshUI() {

		if (isCurrentSongTheSongDisplayed()) {

			// The selected state picks the pause image in the state list built by
			// manageButtonsColor, so a playing track shows pause.
			if (mp.isPlaying()) {
				btnPlay.setSelected(true);
			} else {
				btnPlay.setSelected(false);
			}

			if (mp.isLoading()) {
				// A disabled play button matches the not-enabled entry of its state list, which
				// draws transparent while the spinner shows.
				btnPlay.setEnabled(false);
				GBLog.e("TOMAS", "VISIBLE");
				loadingIndicator.setVisibility(View.VISIBLE);
				listener.clickOnStop();
			} else {
				// Posts a single tick now; the task reposts itself only while the manager plays,
				// so a paused track gets one refresh of its times and thumb.
				mHandler.post(mUpdateTimeTask);
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(true);
				if (mp.isPlaying()) {
					listener.clickOnStart();
				}
			}
		} else {
			mHandler.removeCallbacks(mUpdateTimeTask);

			// mUpdateTimeTask writes a percentage, so the bar is kept on a 0 to 100 scale.
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			
			if (currentlyShownSound != null) {
				// Shows the shown sound's own duration, because the manager holds some other
				// source or none.
				mTotalDuration.setText(""+Utils.milliSecondsToTimer(currentlyShownSound.getDuration()));
			}
			mCurrentDuration.setText("00:00");

			btnPlay.setSelected(false);

			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);

			songProgressBar.setEnabled(false);
			listener.clickOnStop();
		}
	}

	/**
	 * Function to start the sound
	 * */
	public void play() {
		mp.setMediaPlayerListener(this);
		mp.setContext(getContext().getApplicationContext());
		
		if (currentlyShownSound == null) {
			GBLog.w(TAG, "No sound to play");
			return;
		}

		if (!mp.isPlaying() && mp.isPrepared(currentlyShownSound.getStreamUrl())) {
			mp.start();
		} else if (mp.isPlaying()) {
			// Switch songs
			mp.pause();

			mp.prepareAsync(currentlyShownSound.getStreamUrl());
		} else {
			mp.prepareAsync(currentlyShownSound.getStreamUrl());
		}

		refreshUI();
	}

	/**
	 * In the live branch, refreshUI tells the listener nothing about a paused track, so stop is
	 * reported explicitly here. In the idle branch the listener hears stop twice.
	 */
	public void pause() {
		mp.pause();
		refreshUI();
		listener.clickOnStop();
	}

	/**
	 * Update timer on seekbar
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (mp.getDataSource() != null
					&& mp.getDataSource().contains(currentlyShownSound.getStreamUrl())) {
				long totalDuration = mp.getDuration();
				long currentDuration = mp.getCurrentPosition();

				// Displaying Total Duration time
				mTotalDuration.setText(""+ Utils.milliSecondsToTimer(totalDuration));
				// Displaying time completed playing
				mCurrentDuration.setText(""+ Utils.milliSecondsToTimer(currentDuration));

				// Updating progress bar
				int progress = Utils.getProgressPercentage(currentDuration, totalDuration);

				songProgressBar.setProgress(progress);

				// Running this thread after 100 milliseconds
				if (mp.isPlaying()) {
					mHandler.postDelayed(this, 100);
				}
			}
		}
	};

	/**
	 * Dragging moves only the thumb; the position is applied once, when the drag ends in
	 * onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

	}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		// Stops the ticker so it does not pull the thumb away from the finger during a drag.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress hanlder
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		// The bar is enabled only in the live branch, so this seeks within the shown sound. Utils
		// turns the 0 to 100 value back into milliseconds of the manager's duration. refreshUI
		// then reposts the ticker.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(),
				totalDuration);

		// forward or backward to certain seconds
		mp.seekTo(currentPosition);

		// update timer progress again
		refreshUI();
	}

	/**
	 * Replaces the shown sound without touching the old one. With autoPlay, the new sound starts
	 * only when nothing plays; otherwise the old track keeps playing and the bar shows the new one
	 * idle.
	 */
	public void songChanged(GBSoundCloud pSoundCloud, boolean autoPlay) {
		currentlyShownSound = pSoundCloud;
		
		if (autoPlay && !mp.isPlaying()) {
			play();
		}
		refreshUI();
	}

	/**
	 * Compares a list index with the manager's playlist position, so it only makes sense for
	 * indexes into the list last given to setPlayList.
	 */
	public Boolean isCurrentItem(int i) {
		return (i == mp.getDataSourcePositionInPlayList());
	}

	/**
	 * Keeps list order, so index i here and in the manager's playlist name the same sound.
	 */
	public void setPlayList(List<GBSoundCloud> list) {
		mPlayList = list;

		ArrayList<String> mpList = new ArrayList<String>();

		for (int i = 0; i < list.size(); i++) {
			mpList.add(list.get(i).getStreamUrl());
		}

		mp.setPlayList(mpList);
	}

	/**
	 * Re-enables the play button and hides the loading indicator on error
	 */
	@Override
	public void onError(String errorMessage) {
		btnPlay.setEnabled(true);
		loadingIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Play when ready to play
	 */
	@Override
	public void onReadyToPlay() {
		mp.start();
		refreshUI();
	}

	/**
	 * Unhandled in this scope
	 */
	@Override
	public void onBufferingStart() {
	}

	@Override
	public void onBufferingEnd() {
	}

	/**
	 * Creates a background for the buttons making use of drawables
	 * 
	 * @param c
	 *            Context use
	 * @param mainColor
	 *            The custom color to use for styling the buttons
	 */
	@SuppressWarnings("deprecation")
	private void manageButtonsColor(Context c, int mainColor) {
		Resources res = c.getResources();
		Drawable d;
		int[] statePressed = {android.R.attr.state_pressed};
		int[] stateSelected = {android.R.attr.state_selected};
		int[] stateSelectedPressed = {android.R.attr.state_selected,
				android.R.attr.state_pressed};
		// A negated attribute matches when that state is absent, that is, on a disabled button.
		int[] stateNotEnabled = {-android.R.attr.state_enabled};
		int[] stateEnabled = new int[] {};

		// //////////////////////////
		// Button Play styling
		// //////////////////////////

		d = res.getDrawable(
				R.drawable.player_pause_button_retina);
		BitmapDrawable bd = new BitmapDrawable(res,
				((BitmapDrawable) d).getBitmap().copy(
						Bitmap.Config.ARGB_8888, true));
		StateListDrawable stateListDrawable = new StateListDrawable();

		stateListDrawable.addState(stateSelectedPressed, UiUtils.addOpacity(bd,
				0.5f));

		stateListDrawable.addState(stateSelected, d);

		d = res.getDrawable(
				R.drawable.player_play_button);
		bd = new BitmapDrawable(res,
				((BitmapDrawable) d).getBitmap().copy(
						Bitmap.Config.ARGB_8888, true));

		stateListDrawable.addState(statePressed, UiUtils
				.addOpacity(bd, 0.5f));
		stateListDrawable.addState(stateNotEnabled, new ColorDrawable(
				Color.TRANSPARENT));
		stateListDrawable.addState(stateEnabled, d);

		btnPlay.setImageDrawable(stateListDrawable);
		// The filter applies to whichever state image is drawn, so the half-opaque variants keep
		// the theme color too.
		btnPlay.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

		// //////////////////////////////
		// Button Next styling
		// /////////////////////////////

		StateListDrawable nextStateListDrawable = new StateListDrawable();

		d = res.getDrawable(
				R.drawable.player_right_button_retina);
		bd = new BitmapDrawable(res,
				((BitmapDrawable) d).getBitmap().copy(
						Bitmap.Config.ARGB_8888, true));

		nextStateListDrawable.addState(statePressed, UiUtils.addOpacity(bd,
				0.5f));
		nextStateListDrawable.addState(stateNotEnabled, UiUtils.addOpacity(bd,
				0.5f));
		nextStateListDrawable.addState(stateEnabled, d);

		btnForward.setImageDrawable(nextStateListDrawable);
		btnForward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

		// //////////////////////////////
		// Button Previous styling
		// //////////////////////////////

		StateListDrawable previousStateListDrawable = new StateListDrawable();

		d = res.getDrawable(
				R.drawable.player_left_button_retina);
		bd = new BitmapDrawable(res,
				((BitmapDrawable) d).getBitmap().copy(
						Bitmap.Config.ARGB_8888, true));

		previousStateListDrawable.addState(statePressed, UiUtils.addOpacity(bd,
				0.5f));
		previousStateListDrawable.addState(stateNotEnabled, UiUtils.addOpacity(bd,
				0.5f));
		previousStateListDrawable.addState(stateEnabled, d);

		btnBackward.setImageDrawable(previousStateListDrawable);
		btnBackward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

		// /////////////////////
		// Custom thumb for seek bar
		// /////////////////////

		Drawable thumb = res.getDrawable(
				R.drawable.sound_podcast_player_thumb);
		thumb.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		songProgressBar.setThumb(thumb);

		// Filtering the whole LayerDrawable tints the track and the progress alike. The cast needs
		// the layout to give the seek bar a layered progress drawable.
		LayerDrawable ld = (LayerDrawable) songProgressBar
				.getProgressDrawable();
		ld.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
	}

	public interface SoundCloudNewPlayerListener {

		public void clickOnStart();

		public void clickOnStop();

		public void clickOnNext();

		public void clickOnPrevious();

	}
}
