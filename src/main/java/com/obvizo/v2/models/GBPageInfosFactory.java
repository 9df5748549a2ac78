package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * Builds the page information of a list from its "page_info"/"account_info" JSON.
 */
public final class GBPageInfosFactory {

	private GBPageInfosFactory() {
	}

	/**
	 * GBFacebookPageinfo for "service":"facebook", GBSoundCloudPageinfo for "soundcloud", else a
	 * plain GBPageinfos.
	 */
	public static GBPageinfos createItem(JSONObject pJson) {
		// A missing "service" gives "", so a plain GBPageinfos.
		String service = pJson.optString("service");
		if ("facebook".equals(service))
			return new GBFacebookPageinfo(pJson);
		if ("soundcloud".equals(service))
			return new GBSoundCloudPageinfo();
		return new GBPageinfos();
	}
}
