package com.obvizo.v2.utils.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one sound player, shared by every player view: a MediaPlayer that plays one data
 * source (a stream URL or a downloaded file's path) at a time. prepareAsync loads a source; once
 * it is ready the listener is told (the players then start it) and the action
 * "com.obvizo.v2.utils.media.soundmanager.action" is broadcast with "action" = "ready". When a
 * source of the playlist ends, the next one of the list is loaded ("action" = "auto_next").
 * Only the listener set last is told; with none (its screen gone), a loaded source starts at once,
 * so the playlist goes on.
 */
public class SoundManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener {

	private static final String TAG = SoundManager.class.getSimpleName();
	/** The action of the broadcasts, whose extra "action" is "ready" or "auto_next". */
	public static final String ACTION = "com.obvizo.v2.utils.media.soundmanager.action";

	private static SoundManager instance = null;

	/** The source loaded last, or null. */
	public String dataSource;
	private final MediaPlayer mPlayer = new MediaPlayer();
	private boolean mLoading = false;
	private boolean mPrepared = false;
	private MediaPlayerListener mListener;
	private Context mContext;
	private List<String> mPlayList = new ArrayList<String>();

	/**
	 * Told of what the player does with the source it loads.
	 */
	public interface MediaPlayerListener {
		public void onError(String pError);

		/** The source is loaded: it can start. */
		public void onReadyToPlay();

		public void onBufferingStart();

		public void onBufferingEnd();
	}

	public static synchronized SoundManager instance() {
		if (instance == null)
			instance = new SoundManager();
		return instance;
	}

	private SoundManager() {
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnInfoListener(this);
	}

	/** The context the broadcasts go out from (the application's). */
	public void setContext(Context pContext) {
		mContext = pContext;
	}

	public void setMediaPlayerListener(MediaPlayerListener pListener) {
		mListener = pListener;
	}

	/** Forgets the listener if it is still pListener (a player whose screen is gone). */
	public void removeMediaPlayerListener(MediaPlayerListener pListener) {
		if (mListener == pListener)
			mListener = null;
	}

	public String getDataSource() {
		return dataSource;
	}

	/**
	 * The sources that follow one another, in order: when one ends, the next plays.
	 */
	public void setPlayList(List<String> pPlayList) {
		mPlayList = pPlayList;
	}

	/** The index of the loaded source in the playlist, -1 when it is not in it. */
	public int getDataSourcePositionInPlayList() {
		return mPlayList.indexOf(dataSource);
	}

	/**
	 * Loads the source in the background, in place of the one loaded; the listener's
	 * onReadyToPlay follows (or onError).
	 */
	public void prepareAsync(String pSource) {
		mPlayer.reset();
		dataSource = pSource;
		mPrepared = false;
		mLoading = true;
		try {
			mPlayer.setDataSource(pSource);
			mPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			GBLog.e(TAG, "Cannot play " + pSource + ": " + e);
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		if (isPlaying())
			mPlayer.pause();
	}

	public void seekTo(int pMs) {
		if (mPrepared)
			mPlayer.seekTo(pMs);
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	/** Whether that source plays. */
	public boolean isPlaying(String pSource) {
		return pSource != null && pSource.equals(dataSource) && isPlaying();
	}

	/** Whether a source is being loaded. */
	public boolean isLoading() {
		return mLoading;
	}

	/** Whether that source is loaded, ready to start. */
	public boolean isPrepared(String pSource) {
		return mPrepared && pSource != null && pSource.equals(dataSource);
	}

	/** The loaded source's length in ms; 0 while none is loaded. */
	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	/** Where the loaded source plays, in ms. */
	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void onPrepared(MediaPlayer pPlayer) {
		mLoading = false;
		mPrepared = true;
		if (mListener != null)
			mListener.onReadyToPlay();
		else
			mPlayer.start();
		broadcast("ready");
	}

	@Override
	public void onCompletion(MediaPlayer pPlayer) {
		int next = getDataSourcePositionInPlayList() + 1;
		if (next > 0 && next < mPlayList.size()) {
			prepareAsync(mPlayList.get(next));
			broadcast("auto_next");
		}
	}

	@Override
	public boolean onError(MediaPlayer pPlayer, int pWhat, int pExtra) {
		mLoading = false;
		mPrepared = false;
		if (mListener != null)
			mListener.onError("MediaPlayer error " + pWhat + " (" + pExtra + ") on " + dataSource);
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer pPlayer, int pWhat, int pExtra) {
		if (mListener == null)
			return false;
		if (pWhat == MediaPlayer.MEDIA_INFO_BUFFERING_START)
			mListener.onBufferingStart();
		else if (pWhat == MediaPlayer.MEDIA_INFO_BUFFERING_END)
			mListener.onBufferingEnd();
		return false;
	}

	private void broadcast(String pAction) {
		Context context = (mContext != null) ? mContext : GBApplication.getAppContext();
		context.sendBroadcast(new Intent(ACTION).putExtra("action", pAction));
	}
}
