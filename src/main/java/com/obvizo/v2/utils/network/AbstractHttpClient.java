package com.obvizo.v2.utils.network;

import android.util.Pair;

import org.apache.http.HttpEntity;

import java.util.Map;

/**
 * An HTTP client shared by the whole app, with the parameters that go with every request.
 */
public abstract class AbstractHttpClient {

	/**
	 * Parameters of the following requests.
	 */
	public static class HTTPParams {
		/** Login and password sent as HTTP Basic auth when set. */
		public Pair<String, String> BASIC_AUTH = null;
	}

	private HTTPParams mParams = new HTTPParams();

	public HTTPParams getParams() {
		return mParams;
	}

	public void setParams(HTTPParams pParams) {
		mParams = pParams;
	}

	public HttpResult get(String pUrl, Map<String, String> pParams) {
		return get(pUrl, pParams, true, -1);
	}

	/**
	 * GET with the parameters as query string; a timeout of -1 keeps the default.
	 */
	public abstract HttpResult get(String pUrl, Map<String, String> pParams, boolean pFollowRedirects, int pTimeoutMs);

	public HttpResult post(String pUrl, HttpEntity pEntity) {
		return postWithExtendedTimeout(pUrl, pEntity, -1);
	}

	public abstract HttpResult postWithExtendedTimeout(String pUrl, HttpEntity pEntity, int pTimeoutMs);
}
