/*
 * Stand-in for Pocket (its v3 API's login and the add call that the app's PocketSharer sends),
 * whose hosts cannot be reached here. Served by BackendServer under /pocket, which
 * R.string.pocket_api_url points at. Sign-in is not rebuilt: the authorize page's link lets the
 * device's local account in. It answers only app.json's pocketConsumerKey and the codes and
 * tokens that it handed out; others get 401.
 */
package com.obvizo.stub.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pocket's side: POST /v3/oauth/request (a request code), GET /auth/authorize (a page whose link
 * goes to the redirect URI, authorizing the code), POST /v3/oauth/authorize (the access token of the
 * local account for an authorized code) and POST /v3/add (the URL kept).
 */
public class PocketServer {

	static final String PATH = "/pocket";
	/** The username of the device's local account, the one that the authorize page lets in. */
	static final String USERNAME = "local-reader";

	private final String mConsumerKey;
	/** Request codes handed out, true once the user has authorized them. */
	private final Map<String, Boolean> mCodes = new ConcurrentHashMap<>();
	/** Access tokens handed out. */
	private final Set<String> mTokens = ConcurrentHashMap.newKeySet();
	private final List<String> mItems = Collections.synchronizedList(new ArrayList<>());

	PocketServer(String pConsumerKey) {
		mConsumerKey = pConsumerKey;
	}

	/** The URLs that the local account added so far, in order. */
	public List<String> items() {
		synchronized (mItems) {
			return new ArrayList<>(mItems);
		}
	}

	void handle(HttpExchange pEx) throws IOException {
		String path = pEx.getRequestURI().getRawPath().substring(PATH.length());
		try {
			Map<String, Object> form = BackendServer.form(pEx.getRequestBody().readAllBytes());
			if (path.equals("/auth/authorize"))
				authorize(pEx);
			else if (!pEx.getRequestMethod().equals("POST") || !mConsumerKey.equals(form.get("consumer_key")))
				refuse(pEx);
			else if (path.equals("/v3/oauth/request")) {
				String code = TwitterServer.random();
				mCodes.put(code, false);
				// Both oauth calls always reply form-encoded here and ignore the X-Accept header,
				// unlike Pocket, which answers with JSON when X-Accept is application/json.
				TwitterServer.sendForm(pEx, "code=" + code);
			} else if (path.equals("/v3/oauth/authorize")) {
				Object code = form.get("code");
				if (code == null || !Boolean.TRUE.equals(mCodes.remove(code))) {
					refuse(pEx);
					return;
				}
				String token = TwitterServer.random();
				mTokens.add(token);
				TwitterServer.sendForm(pEx, "access_token=" + token + "&username=" + USERNAME);
			} else if (path.equals("/v3/add")) {
				Object url = form.get("url");
				if (!mTokens.contains(form.get("access_token")) || url == null) {
					refuse(pEx);
					return;
				}
				mItems.add((String) url);
				Map<String, Object> item = Map.of("item_id", String.valueOf(mItems.size()), "normal_url", url, "status", "0");
				BackendServer.send(pEx, 200, BackendServer.JSON, BackendServer.JSON_MAPPER.writeValueAsBytes(Map.of("item", item, "status", 1)));
			} else
				BackendServer.send(pEx, 404, BackendServer.TEXT, "Not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			BackendServer.send(pEx, 500, BackendServer.TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			pEx.close();
		}
	}

	/** The page where the user lets the app in: it authorizes the code, and its link goes to the redirect URI. */
	private void authorize(HttpExchange pEx) throws IOException {
		String code = BackendServer.queryParam(pEx, "request_token");
		String redirect = BackendServer.queryParam(pEx, "redirect_uri");
		if (code == null || redirect == null || mCodes.replace(code, true) == null) {
			refuse(pEx);
			return;
		}
		String page = "<html><body><p>Let the app save to the Pocket of " + USERNAME + "?</p><a href=\""
				+ redirect.replace("&", "&amp;") + "\">Authorize app</a></body></html>";
		BackendServer.send(pEx, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void refuse(HttpExchange pEx) throws IOException {
		pEx.getResponseHeaders().set("X-Error", "Invalid consumer key, code or access token");
		BackendServer.send(pEx, 401, BackendServer.TEXT, "Unauthorized".getBytes(StandardCharsets.UTF_8));
	}
}
