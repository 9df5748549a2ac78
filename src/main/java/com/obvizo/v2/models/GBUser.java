package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A user of a users list.
 */
public class GBUser extends GBItem {

	private static final long serialVersionUID = 1L;

	private String mUrlPhoto;

	public GBUser(JSONObject pJson) {
		super(pJson);
		mType = "user";
		mUrlPhoto = pJson.optString("urlPhoto", null);
	}

	public String getUrlPhoto() {
		return mUrlPhoto;
	}
}
