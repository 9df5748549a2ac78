package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A link to a page (its URL is getUrl()).
 */
public class GBLink extends GBItem {

	private static final long serialVersionUID = 1L;

	private String mThumbnail;

	public GBLink(JSONObject pJson) {
		super(pJson);
		// Null when the JSON has no "thumbnail".
		mThumbnail = pJson.optString("thumbnail", null);
	}

	public String getThumbnail() {
		return mThumbnail;
	}
}
