package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A text post: of a Facebook page, or a comment on an item.
 */
public class GBStatus extends GBItem {

	private static final long serialVersionUID = 1L;

	private String mAuthor;
	private String mContent;

	public GBStatus(JSONObject pJson) {
		super(pJson);
		mAuthor = pJson.optString("author", null);
		// Null when missing, as is the author.
		mContent = pJson.optString("content", null);
	}

	public String getAuthor() {
		return mAuthor;
	}

	public String getContent() {
		return mContent;
	}
}
