/*
 * Stand-in for the Facebook SDK 3.x RequestAsyncTask (the SDK is not served by any registry
 * here): sends its requests off the main thread, then calls each one's callback on it.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

	private final Request[] mRequests;

	public RequestAsyncTask(Request... pRequests) {
		mRequests = pRequests;
	}

	@Override
	protected List<Response> doInBackground(Void... pParams) {
		List<Response> responses = new ArrayList<Response>();
		for (Request request : mRequests)
			responses.add(request.send());
		return responses;
	}

	@Override
	protected void onPostExecute(List<Response> pResponses) {
		for (int i = 0; i < mRequests.length; i++) {
			if (mRequests[i].getCallback() != null)
				mRequests[i].getCallback().onCompleted(pResponses.get(i));
		}
	}
}
