package com.obvizo.v2.utils.network;

import android.util.Base64;
import android.util.Pair;

import com.obvizo.v2.utils.GBLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's HTTP client, on HttpURLConnection.
 */
public class HttpClient2 extends AbstractHttpClient {

	private static final String TAG = HttpClient2.class.getSimpleName();
	private static final int DEFAULT_TIMEOUT_MS = 15000;
	private static HttpClient2 instance = null;

	private HttpClient2() {
	}

	public static synchronized HttpClient2 instance() {
		if (instance == null)
			instance = new HttpClient2();
		return instance;
	}

	@Override
	public HttpResult get(String pUrl, Map<String, String> pParams, boolean pFollowRedirects, int pTimeoutMs) {
		StringBuilder url = new StringBuilder(pUrl);
		if (pParams != null) {
			char separator = pUrl.contains("?") ? '&' : '?';
			for (Map.Entry<String, String> param : pParams.entrySet()) {
				url.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
				separator = '&';
			}
		}
		try {
			HttpURLConnection connection = open(url.toString(), pTimeoutMs);
			connection.setInstanceFollowRedirects(pFollowRedirects);
			return new HttpResult(connection);
		} catch (Exception e) {
			GBLog.e(TAG, "GET failed " + url, e);
			return new HttpResult(null);
		}
	}

	@Override
	public HttpResult postWithExtendedTimeout(String pUrl, HttpEntity pEntity, int pTimeoutMs) {
		try {
			HttpURLConnection connection = open(pUrl, pTimeoutMs);
			connection.setDoOutput(true);
			Header type = pEntity.getContentType();
			if (type != null)
				connection.setRequestProperty("Content-Type", type.getValue());
			if (pEntity.getContentLength() >= 0)
				connection.setFixedLengthStreamingMode(pEntity.getContentLength());
			OutputStream out = connection.getOutputStream();
			pEntity.writeTo(out);
			out.close();
			return new HttpResult(connection);
		} catch (Exception e) {
			GBLog.e(TAG, "POST failed " + pUrl, e);
			return new HttpResult(null);
		}
	}

	private HttpURLConnection open(String pUrl, int pTimeoutMs) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(pUrl).openConnection();
		int timeout = (pTimeoutMs > 0) ? pTimeoutMs : DEFAULT_TIMEOUT_MS;
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		Pair<String, String> auth = getParams().BASIC_AUTH;
		if (auth != null && auth.first != null && auth.second != null) {
			String credentials = auth.first + ":" + auth.second;
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		}
		return connection;
	}

	private static String encode(String pText) {
		try {
			return URLEncoder.encode(pText, "UTF-8");
		} catch (Exception e) {
			return pText;
		}
	}
}
