package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A tweet.
 */
public class GBTwitter extends GBItem {

	private static final long serialVersionUID = 1L;

	private String mAuthorAccount;
	private String mContent;

	public GBTwitter(JSONObject pJson) {
		super(pJson);
		mAuthorAccount = pJson.optString("authorAccount", null);
		mContent = pJson.optString("content", null);
	}

	/** Screen name of the author, without "@". */
	public String getAuthorAccount() {
		return mAuthorAccount;
	}

	/** The tweet's id as Twitter gives it (without the type prefix of getId()). */
	public String getUnformattedId() {
		// The "id" field as read; getId() would give e.g. "twitter123" for id "123".
		return mRawId;
	}

	/** Plain text of the tweet. */
	public String getContent() {
		return mContent;
	}
}
