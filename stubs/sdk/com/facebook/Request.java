/*
 * Stand-in for the Facebook SDK 3.x Request (the SDK is not served by any registry here): a Graph
 * request, answered by the stand-in's LocalGraph instead of Facebook's servers.
 */
package com.facebook;

import android.os.Bundle;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mMethod;
	private final Callback mCallback;

	public Request(Session pSession, String pGraphPath, Bundle pParameters, HttpMethod pMethod, Callback pCallback) {
		mSession = pSession;
		mGraphPath = pGraphPath;
		mParameters = pParameters;
		mMethod = (pMethod != null) ? pMethod : HttpMethod.GET;
		mCallback = pCallback;
	}

	public static RequestAsyncTask executeBatchAsync(Request... pRequests) {
		RequestAsyncTask task = new RequestAsyncTask(pRequests);
		task.execute();
		return task;
	}

	/** Sends the request and waits for its answer. */
	Response send() {
		return new Response(LocalGraph.answer(mSession, mGraphPath, mParameters, mMethod));
	}

	Callback getCallback() {
		return mCallback;
	}

	@Override
	public String toString() {
		return "{Request: " + mMethod + " " + mGraphPath + " " + mParameters + "}";
	}
}
