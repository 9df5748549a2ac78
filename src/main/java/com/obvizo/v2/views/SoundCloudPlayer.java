/*
 * Drives the shared SoundManager from a bar with play, previous, next and a seek bar, in one of
 * two layouts chosen by a light or dark setting. initUI inflates the layout and registers the view
 * as the manager's listener once. play and pause act on the shown sound's stream URL and redraw
 * through refreshUI, and the manager answers through onReadyToPlay and onError. While the shown
 * URL equals the manager's data source and nothing loads, a Handler task repolls progress every
 * 100 ms; otherwise the bar is reset and disabled. Previous and next only forward to the optional
 * listener.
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

import com.obvizo.currusco.R;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundCloudPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener {

	private static final String TAG = SoundCloudPlayer.class.getSimpleName();
	private ImageButton btnPlay , btnForward, btnBackward;
	/**
	 * Any other view calling SoundManager.instance() shares this object, so another screen can
	 * change the state this bar draws.
	 */
	private SoundManager mp = SoundManager.instance();
	private SeekBar songProgressBar;
	private ProgressBar loadingIndicator;
	private Handler mHandler = new Handler();
	private SoundCloudPlayerListener listener;
	
	private GBSoundCloud currentlyShownSound;
	 


	public SoundCloudPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SoundCloudPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundCloudPlayer(Context context) {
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
    
    public void setListener(SoundCloudPlayerListener listener) {
    	this.listener = listener;
    }
    
    /**
     * Must run before any method that touches a child view. Colors come only from the chosen
     * layout, since no filters are applied.
     */
    public void initUI(Context c, SettingsConstants.PlayerColor mainColor){
    	LayoutInflater.from(c).inflate(
    			mainColor == SettingsConstants.PlayerColor.LIGHT ?  R.layout.sound_cloud_player_light : R.layout.sound_cloud_player_dark , 
    			this, true);
    	
    	btnPlay = (ImageButton) findViewById(R.id.player_play_btn);
        btnForward = (ImageButton) findViewById(R.id.player_forward_btn);
        btnBackward = (ImageButton) findViewById(R.id.player_rewind_btn);
        songProgressBar = (SeekBar) findViewById(R.id.player_seekbar);
        loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);
        
        songProgressBar.setOnSeekBarChangeListener(this); 
        // Registered once here, not on each play, so callbacks reach this view only after initUI.
        mp.setMediaPlayerListener(this);
        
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
            	
            	// Checks this URL rather than any playback, so a tap while another track plays
            	// starts the shown one. Before songChanged has set a sound, play() plays nothing.
            	if (currentlyShownSound != null && mp.isPlaying(currentlyShownSound.getStreamUrl())) {
            		pause();
    			}else{
    				play();
    			} 
            }
        }); 
        
        refreshUI();
    }
    
    public void setRewindEnabled(boolean enabled) {
    	btnBackward.setEnabled(enabled);
    }
    
    public void setForwardEnabled(boolean enabled) {
    	btnForward.setEnabled(enabled);
    }  
    
    /**
     * True only when both URLs are non-null and equal as strings.
     */
    public boolean isCurrentSongTheSongDisplayed(){
    	return (currentlyShownSound != null 
    			&& currentlyShownSound.getStreamUrl() != null
    			&& mp.dataSource != null
    			&& currentlyShownSound.getStreamUrl().equals(mp.dataSource));
    }
    
    /**
     * Only changes views and never calls the listener, so the listener may stay null.
     */
    public void refreshUI(){
    	
    	if (isCurrentSongTheSongDisplayed()) {
    		
    		if (mp.isPlaying()) {
        		btnPlay.setSelected(true);
        	}else{
        		btnPlay.setSelected(false);
        	}
    		
    		// While the manager loads, play is disabled and the spinner shows.
    		if (mp.isLoading()) {
    			btnPlay.setEnabled(false);
    			loadingIndicator.setVisibility(View.VISIBLE);
    		}else{
    			// Posts one tick; the task keeps reposting only while the manager plays.
    			mHandler.post(mUpdateTimeTask);
    			btnPlay.setEnabled(true);
    			loadingIndicator.setVisibility(View.INVISIBLE);
    			songProgressBar.setEnabled(true);
    		}
		}else{
			mHandler.removeCallbacks(mUpdateTimeTask);
			
			// The ticker writes a percentage, so the bar is reset on a 0 to 100 scale.
			songProgressBar.setMax(100);
	        songProgressBar.setProgress(0);
	        
	        btnPlay.setSelected(false);
	            
        	btnPlay.setEnabled(true);
        	loadingIndicator.setVisibility(View.INVISIBLE);
        	
        	songProgressBar.setEnabled(false);
		}
    }
 
    /**
     * Function to start the sound
     * */
    public void play(){ 
    	
    	if (currentlyShownSound == null) {
    		GBLog.w(TAG, "No sound to play");
    		return;
		}
    	
    	if (!mp.isPlaying() &&
    			mp.isPrepared(currentlyShownSound.getStreamUrl())) { 
    		mp.start();
    	}else{
    		mp.prepareAsync(currentlyShownSound.getStreamUrl());
    	}
    
    	refreshUI();
    }
     
    public void pause(){
        // Pauses whatever the manager plays, which need not be the shown sound.
        mp.pause();
        refreshUI();
    }  
    
    
     /**
     * Update timer on seekbar
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
           public void run() {
        	   long totalDuration = mp.getDuration();
               long currentDuration = mp.getCurrentPosition();

               // Updating progress bar
               int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
               songProgressBar.setProgress(progress);

               // Running this thread after 100 milliseconds
               if (mp.isPlaying()) {
                   mHandler.postDelayed(this, 100);
               }
           }
        };        


    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
         
    }
 
    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     * */
    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
        // The bar is enabled only in the live branch, so this seeks within the shown sound,
        // converting 0 to 100 back into milliseconds of the manager's duration.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);
 
        // forward or backward to certain seconds
        mp.seekTo(currentPosition);
 
        // update timer progress again
        refreshUI();
    }    
    
    
    public void songChanged(GBSoundCloud pSoundCloud, boolean autoPlay) {
    	// With autoPlay, the new sound starts only if nothing plays; otherwise the old track
    	// continues and the bar shows the new one idle.
    	currentlyShownSound = pSoundCloud;
    	
    	if (autoPlay && !mp.isPlaying()) 
    		play();
    	refreshUI();
    }
    
    /**
     * Only navigation is reported; start and stop never reach this listener.
     */
    public interface SoundCloudPlayerListener{
     	public void clickOnNext();
     	public void clickOnPrevious();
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
		// Starts whatever was last prepared, which may not be the shown sound if songChanged ran
		// during preparation.
		mp.start();
		refreshUI();
	}  
	
	/**
	 * Unhandled in this scope
	 */
	@Override
	public void onBufferingStart() {}
	@Override
	public void onBufferingEnd() {}
}
