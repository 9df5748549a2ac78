package com.obvizo.v2.utils.network;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to a request: its status, its Last-Modified date and its body. A request that got
 * no answer has the code -1 and no body.
 */
public class HttpResult {

	private final int mCode;
	private final long mLastModified;
	private final InputStream mStream;

	HttpResult(HttpURLConnection pConnection) {
		int code = -1;
		long lastModified = 0;
		InputStream stream = null;
		if (pConnection != null) {
			try {
				code = pConnection.getResponseCode();
				lastModified = pConnection.getLastModified();
				// Statuses from 400 up keep their body in the error stream; HttpURLConnection's
				// getInputStream throws for them.
				stream = (code >= 400) ? pConnection.getErrorStream() : pConnection.getInputStream();
			} catch (Exception e) {
				// A status and date read before the failure are kept; only the body is dropped. A
				// failure in getResponseCode leaves the code at -1.
				stream = null;
			}
		}
		mCode = code;
		mLastModified = lastModified;
		mStream = stream;
	}

	public boolean is2XX() {
		return mCode >= 200 && mCode < 300;
	}

	public boolean is404() {
		return mCode == HttpURLConnection.HTTP_NOT_FOUND;
	}

	public int getHTTPCode() {
		return mCode;
	}

	/**
	 * The body, or null when there is none.
	 */
	public InputStream getDownloadStream() {
		return mStream;
	}

	/**
	 * Last-Modified in seconds since the epoch, 0 when the answer has none.
	 */
	public long getLastModifiedTimestamp() {
		// getLastModified gives milliseconds, or 0 when the header is missing. For example, 1500
		// ms gives 1.
		return mLastModified / 1000L;
	}
}
