package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A video: a video section's item, or a video post of a Facebook page.
 */
public class GBVideo extends GBItem {

	private static final long serialVersionUID = 1L;

	private String mThumbnail;
	private String mLargeThumbnail;
	private String mImage;
	private String mVideoUrl;
	private String mAuthor;
	private String mContent;
	private String mContentTemplate;
	private String mCommentsUrl;
	private String mCommentsPostUrl;
	private boolean mCommentsEnabled;
	private int mNbComments;

	public GBVideo(JSONObject pJson) {
		// Base fields first. Missing text keys below give null, the flag false and the count 0.
		super(pJson);
		mThumbnail = pJson.optString("thumbnail", null);
		mLargeThumbnail = pJson.optString("largeThumbnail", null);
		mImage = pJson.optString("image", null);
		mVideoUrl = pJson.optString("videoUrl", null);
		mAuthor = pJson.optString("author", null);
		mContent = pJson.optString("content", null);
		// Null keeps the section's template.
		mContentTemplate = pJson.optString("contentTemplate", null);
		mCommentsUrl = pJson.optString("commentsUrl", null);
		mCommentsPostUrl = pJson.optString("commentsPostUrl", null);
		mCommentsEnabled = pJson.optBoolean("commentsEnabled");
		mNbComments = pJson.optInt("nbComments");
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public String getLargeThumbnail() {
		return mLargeThumbnail;
	}

	public String getImage() {
		return mImage;
	}

	/** URL of the video file itself. */
	public String getVideoUrl() {
		return mVideoUrl;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public String getContent() {
		return mContent;
	}

	/** Template name that overrides the section's one, or null. */
	public String getContentTemplate() {
		return mContentTemplate;
	}

	public String getCommentsUrl() {
		return mCommentsUrl;
	}

	/** Comment post URL template with [name], [email] and [content] placeholders. */
	public String getCommentsPostUrl() {
		return mCommentsPostUrl;
	}

	public boolean isCommentsEnabled() {
		return mCommentsEnabled;
	}

	public int getNbComments() {
		return mNbComments;
	}
}
