package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * Builds items from the item JSON of the backend.
 */
public final class GBItemFactory {

	private GBItemFactory() {
	}

	/**
	 * The item of the class that the JSON's "type" names; null for an unknown type.
	 */
	public static GBItem createItem(JSONObject pJson) {
		// A missing type gives "" rather than null, so the switch cannot throw and falls to
		// default.
		String type = pJson.optString("type");
		switch (type) {
			case "article":
				return new GBArticle(pJson);
			case "video":
				return new GBVideo(pJson);
			case "sound":
				// "service" is looked at only for sounds.
				if ("soundcloud".equals(pJson.optString("service")))
					return new GBSoundCloud(pJson);
				return new GBSound(pJson);
			case "photo":
				return new GBPhoto(pJson);
			case "link":
				return new GBLink(pJson);
			case "user":
				return new GBUser(pJson);
			case "status":
				return new GBStatus(pJson);
			case "twitter":
				return new GBTwitter(pJson);
			case "event":
				return new GBEvent(pJson);
			case "maps":
				return new GBMaps(pJson);
			default:
				// Callers must expect null and skip the item.
				return null;
		}
	}

	/**
	 * A user of a "users" list.
	 */
	public static GBItem createUserItem(JSONObject pJson) {
		// The type is not read here: GBUser sets it to "user" itself.
		return new GBUser(pJson);
	}
}
