/*
 * Stand-in for Google Play services' GoogleApiClient (not served by any registry here): a client
 * of the services added to its builder, connected between connect() and disconnect(). The
 * stand-in services are always there, so connecting always succeeds.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	private static final String TAG = "GoogleApiClient";

	private final List<Api> mApis;
	private boolean mConnected = false;

	private GoogleApiClient(List<Api> pApis) {
		mApis = pApis;
	}

	public static final class Builder {
		private final List<Api> mApis = new ArrayList<Api>();

		public Builder(Context pContext) {
		}

		public Builder addApi(Api pApi) {
			mApis.add(pApi);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(new ArrayList<Api>(mApis));
		}
	}

	public void connect() {
		// Connects at once; Play services connects asynchronously and reports through callbacks.
		mConnected = true;
		Log.i(TAG, "connected to " + mApis);
	}

	public void disconnect() {
		mConnected = false;
		Log.i(TAG, "disconnected from " + mApis);
	}

	public boolean isConnected() {
		return mConnected;
	}
}
