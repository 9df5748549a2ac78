/*
 * Stand-in for the Facebook SDK 3.x FacebookRequestError (the SDK is not served by any registry
 * here): the error of a Graph answer, whose body is {"error":{"message","type","code"}}.
 */
package com.facebook;

import org.json.JSONObject;

public class FacebookRequestError {

	private final JSONObject mBody;

	FacebookRequestError(JSONObject pBody) {
		mBody = pBody;
	}

	/** The whole answer's body, {"error":{...}}. */
	public JSONObject getRequestResultBody() {
		return mBody;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + mBody.optJSONObject("error") + "}";
	}
}
