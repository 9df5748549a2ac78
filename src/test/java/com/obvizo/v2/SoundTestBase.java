package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvizo.v2.utils.media.SoundManager;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * The sound screens' tests: Robolectric's MediaPlayer stands for the device's, and knows the
 * stand-in's sound files (half a second each, ready 50 ms after it is asked to load one).
 */
@Config(qualifiers = "w360dp-h800dp")
public abstract class SoundTestBase extends AppTestBase {

	/**
	 * The same host and port as the backend that AppTestBase starts.
	 */
	protected static final String SOUNDS = "http://localhost:18089/files/sounds/";

	/** The app's MediaPlayer, once the SoundManager has made it. */
	protected static MediaPlayer player;

	@Before
	public void freshSoundManager() throws Exception {
		// SoundManager is a singleton too. It is dropped so that each test makes a new
		// MediaPlayer.
		Field instance = SoundManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Each file is registered before the app asks the player for it.
		for (String file : new String[] { "track1", "track2", "track3", "podcast1", "podcast2" })
			knowSource(SOUNDS + file + ".wav");
		// player is set whenever the app creates a MediaPlayer.
		ShadowMediaPlayer.setCreateListener((pPlayer, pShadow) -> player = pPlayer);
	}

	/** Lets the MediaPlayer play the source. */
	protected static void knowSource(String pSource) {
		// 500 ms long, ready 50 ms after preparing starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pSource), new ShadowMediaPlayer.MediaInfo(500, 50));
	}

	protected static ShadowMediaPlayer.State state() {
		return shadowOf(player).getState();
	}

	/** Taps the view and idles the main looper. */
	protected static void click(View pView) {
		pView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for the given time. */
	protected static void idleFor(long pMs) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(pMs));
	}

	/** A tap on a view at a share of the width within its padding. */
	protected static void touchAt(View pView, float pWidthShare) {
		long now = SystemClock.uptimeMillis();
		// Share of the width inside the padding: width 300 with 20 px padding each side and share
		// 0.5 gives x = 20 + 260 × 0.5 = 150.
		float x = pView.getPaddingLeft() + (pView.getWidth() - pView.getPaddingLeft() - pView.getPaddingRight()) * pWidthShare;
		// Down and up at the same point, at half the view's height, make one tap.
		pView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, pView.getHeight() / 2f, 0));
		pView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, pView.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void drag(Activity pRoot, float pFromY, float pToY) {
		long now = SystemClock.uptimeMillis();
		pRoot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, pFromY, 0));
		// Ten moves, 10 ms apart, each a tenth of the way: from 700 to 200 the y steps by 50 px.
		for (int i = 1; i <= 10; i++) {
			idleFor(10);
			pRoot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, pFromY + (pToY - pFromY) * i / 10, 0));
		}
		pRoot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, pToY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
