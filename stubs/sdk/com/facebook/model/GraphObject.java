/*
 * Stand-in for the Facebook SDK 3.x GraphObject (the SDK is not served by any registry here):
 * the JSON object of a Graph answer.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();
}
