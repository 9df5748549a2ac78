package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The podcast player bar of the toolbar detail screens, under their navbar: a SoundPodcastNewPlayer
 * without equalizer, on its own background colour.
 */
public class SoundPodcastMiniPlayer extends SoundPodcastNewPlayer {

	public SoundPodcastMiniPlayer(Context pContext) {
		super(pContext);
	}

	public SoundPodcastMiniPlayer(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public SoundPodcastMiniPlayer(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	/**
	 * Must run once before any other method, as SoundPodcastNewPlayer.initUI.
	 */
	public void initUI(Context pContext, int pTintColor, int pBackgroundColor) {
		// The null third argument is what leaves this bar without the equalizer; the background
		// colour is set after the shared setup has run.
		initUI(pContext, pTintColor, null);
		setBackgroundColor(pBackgroundColor);
	}
}
