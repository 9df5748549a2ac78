package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * Page information of a Facebook page list ("service":"facebook").
 */
public class GBFacebookPageinfo extends GBPageinfos {

	private static final long serialVersionUID = 1L;

	private String mTitle;
	private String mContent;
	private String mCategories;
	private String mThumbnail;
	private String mCover;
	private String mUrlScheme;
	private int mNbLikes;

	public GBFacebookPageinfo(JSONObject pJson) {
		// The base class reads nothing, so every field comes from this JSON; missing keys give
		// null.
		mTitle = pJson.optString("title", null);
		mContent = pJson.optString("content", null);
		mCategories = pJson.optString("categories", null);
		mThumbnail = pJson.optString("thumbnail", null);
		mCover = pJson.optString("cover", null);
		mUrlScheme = pJson.optString("urlScheme", null);
		// 0 when the key is missing.
		mNbLikes = pJson.optInt("nbLikes");
	}

	/** Name of the page. */
	public String getTitle() {
		return mTitle;
	}

	/** Text shown under the name (e.g. the page's link). */
	public String getContent() {
		return mContent;
	}

	public String getCategories() {
		return mCategories;
	}

	/** URL of the page's icon. */
	public String getThumbnail() {
		return mThumbnail;
	}

	/** URL of the page's cover image. */
	public String getCover() {
		return mCover;
	}

	/** URL that the like button opens; null for none. */
	public String getUrlScheme() {
		return mUrlScheme;
	}

	public int getNbLikes() {
		return mNbLikes;
	}
}
