package com.obvizo.v2.utils;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Animations that the app's forms play on their fields.
 */
public final class AnimationUtils {

	private AnimationUtils() {
	}

	/**
	 * Shakes the view from side to side, as a field does when its value is refused.
	 */
	public static void processErrorTranslateAnimationWithView(View pView) {
		TranslateAnimation shake = new TranslateAnimation(0, UiUtils.convertDpToPixel(10, pView.getContext()), 0, 0);
		shake.setDuration(500);
		// CycleInterpolator swings between -1 and 1, so the view moves from -10 dp to +10 dp, 4
		// times in 500 ms.
		shake.setInterpolator(new CycleInterpolator(4));
		pView.startAnimation(shake);
	}
}
