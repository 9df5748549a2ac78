/*
 * Stand-in for the Facebook SDK 3.x Response (the SDK is not served by any registry here): as in
 * the SDK, an answer holds either its graph object or, for an error, only its error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

	private final GraphObject mGraphObject;
	private final FacebookRequestError mError;

	Response(final JSONObject pBody) {
		if (pBody.has("error")) {
			mGraphObject = null;
			mError = new FacebookRequestError(pBody);
		} else {
			mGraphObject = () -> pBody;
			mError = null;
		}
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	public FacebookRequestError getError() {
		return mError;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + (mGraphObject != null ? mGraphObject.getInnerJSONObject() : null) + ", error: " + mError + "}";
	}
}
