/*
 * Plays one video full screen with VideoView, loading the intent's "media_path" if present and
 * otherwise its "player_url". A progress bar stays visible until the player is prepared, and
 * playback then starts on its own. onStart and onStop keep a shared application counter, used to
 * start stats tracking and to stop it once the counter returns to 0. The info listener only logs,
 * while the error listener either retries once from the URL, shows an error dialog or closes the
 * activity.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.facebook.AppEventsLogger;
import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

public class VideoPlayerActivity extends Activity 
						 implements MediaPlayer.OnErrorListener,
						 			MediaPlayer.OnInfoListener,
						 			MediaPlayer.OnPreparedListener {
	private static final String TAG = VideoPlayerActivity.class.getSimpleName();

	private VideoView mVideoView;
	private ProgressBar mProgress;
	/**
	 * Set when the retry from player_url has been tried, so a second malformed error shows the
	 * dialog instead of retrying forever.
	 */
	private boolean mRetried;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_activity);
		
		mProgress = (ProgressBar) findViewById(R.id.video_progress);
		mVideoView = (VideoView) findViewById(R.id.video_player);
		
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		// VideoView.setOnInfoListener exists only from API 17, which is why onCreate carries the
		// NewApi suppression.
		if (Utils.hasJellyBean_API17()) {
			mVideoView.setOnInfoListener(this);
		}
		
		// The controller anchored to the video view supplies the play, pause and seek controls.
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaController);

	    String mediaPath = getIntent().getStringExtra("media_path");
	    
	    // media_path wins when both extras are present. With neither extra set, no source is given
	    // and the progress bar stays up.
	    if(mediaPath != null) {
	    	mVideoView.setVideoPath(mediaPath);
	    } else if (Utils.isStringValid(getIntent().getStringExtra("player_url"))) {
	    	mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("player_url")));
	    }
		mVideoView.requestFocus();
	}
	
	//#START - Stats 
	@Override
	public void onStart() {
		// Each onStart adds one to the counter and each onStop subtracts one. Example: with two
		// screens started the counter is 2; stopping this one leaves 1, so tracking keeps running.
		GBApplication.incrementCounter();
		if(!StatsManager.getInstance().getIfStatManagerIsTracking()) {
			StatsManager.getInstance().startTracking();
		}
		StatsManager.getInstance().startTrackingExternStats(this);

		super.onStart();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        StatsManager.getInstance().trackPageView("PlayerVideo");
		StatsManager.getInstance().trackEvent("Video player view", "Did Appear", "");
        // Facebook app events are activated only when valid Facebook credentials exist.
        if(FacebookSharer.hasValidCredentials()) {
        	AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
        }
    }
	
	@Override
	protected void onPause() {
		// Pausing here stops playback once the activity is no longer in the foreground.
		mVideoView.pause();
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		GBApplication.decrementCounter();
		// Tracking stops only when no counted activity remains started.
		if(GBApplication.getCounterStateForBackground() == 0) {
			StatsManager.getInstance().stopTracking();
		}
		StatsManager.getInstance().stopTrackingExternStats(this);
		
		super.onStop();
	}
	//#END - Stats
	
	
	/***************
	    Listeners
	****************/
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Codes not listed below are logged as "Unknown"; returning true marks the info as
		// handled.
		String info = "Unknown";
		
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			info = "Video rendering start";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			info = "Video track lagging";
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			info = "Metadata update";
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			info = "Bad interleaving";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			info = "Not seekable";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			info = "Buffering start";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			info = "Buffering end";
			break;

		default:
			break;
		}
		GBLog.i(TAG, "[Player info] " + info);

		return true;
	}

	/**
	 * Logs the player error; a malformed stream is retried once from the player URL,
	 * an unknown extra code closes the player, IO, time-out and unsupported errors
	 * (and a malformed stream with no URL or again) show the player's error message.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extraCode) {
		// The progress bar is shown first. showErrorMessage hides it again, while the retry path
		// leaves it up until onPrepared hides it.
		mProgress.setVisibility(View.VISIBLE);

		String error = "Unknown";
		String extra = "Unknown";
		
		// Only the server-died code gets a name; other codes are logged as "Unknown".
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			error = "Server died";
			break;
		}
		// The action depends only on the extra code. Example: a server-died error whose extra code
		// is not listed falls through to default and closes the player.
		switch (extraCode) {
		case MediaPlayer.MEDIA_ERROR_IO:
			extra = "Error IO";
			showErrorMessage();
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			extra = "Malformed";
			// Example: a malformed local file with a valid player_url gives one retry from the
			// URL; a second malformed error then shows the dialog.
			if (!mRetried && Utils.isStringValid(getIntent().getStringExtra("player_url"))) {
				mRetried = true;
				mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("player_url")));
				mVideoView.start();
			} else
				showErrorMessage();
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			extra = "Timed out";
			showErrorMessage();
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			extra = "Unsupported";
			showErrorMessage();
			break;
		default:
			// The launching intent is returned as a successful result.
			setResult(Activity.RESULT_OK, getIntent());
			finish();
			break;
		}
		GBLog.e(TAG, "[Player error] " + error + " [Extra] " + extra);

		// Returning true marks the error as handled, so VideoView does not go on to its completion
		// listener.
		return true;
	}

	/** VideoView's own message for a video it cannot play; OK closes the player. */
	private void showErrorMessage() {
		// The dialog cannot be cancelled, so the OK button is the only way to leave it, and
		// pressing it closes the player.
		mProgress.setVisibility(View.GONE);
		new AlertDialog.Builder(this).setMessage(android.R.string.VideoView_error_text_unknown).setCancelable(false)
				.setPositiveButton(android.R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						finish();
					}
				}).show();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Also runs after the retry's setVideoURI, so a successful retry starts playback the same
		// way.
		mProgress.setVisibility(View.GONE);
		mVideoView.start();
	}
}
