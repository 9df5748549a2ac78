package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A user of a users list.
 */
public class GBUser extends GBItem {

	private static final long serialVersionUID = 1L;

	private String mUrlPhoto;
	/** Where the user is, in degrees ("latitude" and "longitude" of the user's JSON). */
	private double mLatitude;
	private double mLongitude;

	public GBUser(JSONObject pJson) {
		super(pJson);
		// Set whatever the JSON says, so getId() is always "user" plus the id, even from
		// createUserItem with no "type".
		mType = "user";
		mUrlPhoto = pJson.optString("urlPhoto", null);
		// NaN, not 0, when the key is missing; check with Double.isNaN before use.
		mLatitude = pJson.optDouble("latitude");
		mLongitude = pJson.optDouble("longitude");
	}

	public String getUrlPhoto() {
		return mUrlPhoto;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
