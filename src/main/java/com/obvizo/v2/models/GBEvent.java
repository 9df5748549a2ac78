/*
 * An event item holding only the fields GBItem parses from JSON.
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * An event item.
 */
public class GBEvent extends GBItem {

	private static final long serialVersionUID = 1L;

	public GBEvent(JSONObject pJson) {
		super(pJson);
	}
}
