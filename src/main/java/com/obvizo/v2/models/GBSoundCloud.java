/*
 * A SoundCloud track: a GBSound whose super constructor parses the shared sound fields first, then
 * adds a large thumbnail, a 300x300 cover, the duration, and playback and favoriting counts.
 * GBItemFactory picks it when a "sound" JSON has "service":"soundcloud".
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A SoundCloud track (a sound whose JSON has "service":"soundcloud").
 */
public class GBSoundCloud extends GBSound {

	private static final long serialVersionUID = 1L;

	private String mLargeThumbnail;
	private String mCover300;
	private long mDuration;
	private int mPlaybackCount;
	private int mNbFavoritings;

	public GBSoundCloud(JSONObject pJson) {
		super(pJson);
		mLargeThumbnail = pJson.optString("largeThumbnail", null);
		mCover300 = pJson.optString("cover300", null);
		// optLong yields 0 when "duration" is missing or not numeric, as optInt does for the
		// counts below.
		mDuration = pJson.optLong("duration");
		mPlaybackCount = pJson.optInt("playbackCount");
		mNbFavoritings = pJson.optInt("nbFavoritings");
	}

	public String getLargeThumbnail() {
		return mLargeThumbnail;
	}

	/** 300x300 cover image URL. */
	public String getCover300() {
		return mCover300;
	}

	/** Duration in milliseconds. */
	public long getDuration() {
		return mDuration;
	}

	public int getPlaybackCount() {
		return mPlaybackCount;
	}

	public int getNbFavoritings() {
		return mNbFavoritings;
	}
}
