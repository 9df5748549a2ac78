/*
 * A map item holding only the fields GBItem parses from JSON.
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A map item.
 */
public class GBMaps extends GBItem {

	private static final long serialVersionUID = 1L;

	public GBMaps(JSONObject pJson) {
		super(pJson);
	}
}
