package com.obvizo.v2.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One image of an article or a sound ({"url": ...} in the item's "images" array).
 */
public class GBItemPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mUrl;

	public GBItemPhoto(JSONObject pJson) {
		// Null when the entry has no "url".
		mUrl = pJson.optString("url", null);
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * The images of an item JSON's "images" array; empty when there is none.
	 */
	static List<GBItemPhoto> listFrom(JSONObject pItemJson) {
		List<GBItemPhoto> images = new ArrayList<GBItemPhoto>();
		JSONArray array = pItemJson.optJSONArray("images");
		// A missing "images" key, or one that is not an array, gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			// Entries that are not objects are skipped.
			if (o != null)
				images.add(new GBItemPhoto(o));
		}
		return images;
	}
}
