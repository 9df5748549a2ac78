/*
 * Part of the stand-in for the Facebook SDK 3.x (stubs/sdk/com/facebook): what Facebook's Graph
 * servers hold for the app, here in the app's preferences: the device's local account (made at the
 * first login), its likes (og.likes) and its wall posts (feed). It answers the Graph requests
 * that the app sends, as Facebook would, errors included ({"error":{message,type,code}}).
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LocalGraph {

	private static final String PREFS = "com.facebook.stub.graph";
	/** The one query of the url_like table that the stand-in reads. */
	private static final Pattern URL_LIKE = Pattern.compile(
			"SELECT\\s+user_id\\s+FROM\\s+url_like\\s+WHERE\\s+user_id\\s*=\\s*me\\(\\)\\s+AND\\s+url\\s*=\\s*'([^']*)'", Pattern.CASE_INSENSITIVE);

	private LocalGraph() {
	}

	/** The local account, made at the first login. */
	static synchronized JSONObject account(Context pContext) {
		SharedPreferences prefs = prefs(pContext);
		try {
			if (prefs.contains("account"))
				return new JSONObject(prefs.getString("account", null));
			String id = String.valueOf(100000000000000L + (new Random().nextLong() & Long.MAX_VALUE) % 900000000000000L);
			JSONObject account = new JSONObject().put("id", id).put("name", "Local User").put("first_name", "Local")
					.put("last_name", "User").put("email", "user" + id + "@localhost");
			prefs.edit().putString("account", account.toString()).commit();
			return account;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The answer's body to a Graph request. */
	static synchronized JSONObject answer(Session pSession, String pPath, Bundle pParams, HttpMethod pMethod) {
		try {
			if (pSession == null || !pSession.isOpened())
				return error(2500, "OAuthException", "An active access token must be used to query information about the current user.");
			Context context = pSession.getContext();
			String path = pPath.startsWith("/") ? pPath.substring(1) : pPath;
			Bundle params = (pParams != null) ? pParams : new Bundle();
			JSONArray likes = list(context, "likes");
			if (pMethod == HttpMethod.GET && path.equals("me"))
				return account(context);
			if (pMethod == HttpMethod.POST && path.equals("me/og.likes"))
				return like(context, likes, params.getString("object"));
			if (pMethod == HttpMethod.GET && path.equals("me/og.likes")) {
				JSONArray data = new JSONArray();
				for (int i = 0; i < likes.length(); i++) {
					String url = likes.getJSONObject(i).getString("object");
					if (params.getString("object") == null || url.equals(params.getString("object")))
						data.put(new JSONObject().put("id", likes.getJSONObject(i).getString("id"))
								.put("data", new JSONObject().put("object", new JSONObject().put("url", url))));
				}
				return new JSONObject().put("data", data);
			}
			// Only likes can be deleted here. Deleting a wall post by the id that post returns
			// ("<account id>_<n>") falls through to error 100. Facebook's Graph API deletes the
			// user's own post by that id.
			if (pMethod == HttpMethod.DELETE) {
				for (int i = 0; i < likes.length(); i++) {
					if (likes.getJSONObject(i).getString("id").equals(path)) {
						likes.remove(i);
						save(context, "likes", likes);
						return new JSONObject().put("success", true);
					}
				}
				return error(100, "GraphMethodException", "Unsupported delete request.");
			}
			if (pMethod == HttpMethod.GET && path.equals("fql"))
				return fql(context, likes, params.getString("q"));
			if (pMethod == HttpMethod.POST && path.equals("me/feed"))
				return post(context, params.getString("message"), params.getString("link"));
			return error(2500, "OAuthException", "Unknown path components: /" + path);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject like(Context pContext, JSONArray pLikes, String pObject) throws JSONException {
		if (pObject == null)
			return error(100, "OAuthException", "(#100) The parameter object is required");
		for (int i = 0; i < pLikes.length(); i++) {
			if (pLikes.getJSONObject(i).getString("object").equals(pObject))
				return error(3501, "OAuthException", "(#3501) User is already associated to the object with ID " + pLikes.getJSONObject(i).getString("id"));
		}
		String id = nextId(pContext);
		pLikes.put(new JSONObject().put("id", id).put("object", pObject));
		save(pContext, "likes", pLikes);
		return new JSONObject().put("id", id);
	}

	private static JSONObject post(Context pContext, String pMessage, String pLink) throws JSONException {
		if ((pMessage == null || pMessage.length() == 0) && pLink == null)
			return error(100, "OAuthException", "(#100) Missing message or attachment");
		JSONArray feed = list(pContext, "feed");
		String id = account(pContext).getString("id") + "_" + nextId(pContext);
		feed.put(new JSONObject().put("id", id).put("message", pMessage).put("link", pLink));
		save(pContext, "feed", feed);
		return new JSONObject().put("id", id);
	}

	/**
	 * A multiquery: a JSON object of named queries, each answered as {"name", "fql_result_set"}.
	 */
	private static JSONObject fql(Context pContext, JSONArray pLikes, String pQuery) throws JSONException {
		JSONObject queries;
		try {
			queries = new JSONObject(pQuery);
		} catch (JSONException | NullPointerException e) {
			return error(601, "OAuthException", "(#601) Parser error: unexpected query " + pQuery);
		}
		String userId = account(pContext).getString("id");
		JSONArray data = new JSONArray();
		for (Iterator<String> names = queries.keys(); names.hasNext();) {
			String name = names.next();
			// Each named query must match URL_LIKE exactly, so a multiquery with any other query
			// fails entirely with error 601. Facebook's FQL parsed and ran queries against other
			// tables and columns.
			Matcher query = URL_LIKE.matcher(queries.getString(name).trim());
			if (!query.matches())
				return error(601, "OAuthException", "(#601) Parser error: unexpected query " + queries.getString(name));
			JSONArray rows = new JSONArray();
			for (int i = 0; i < pLikes.length(); i++) {
				if (pLikes.getJSONObject(i).getString("object").equals(query.group(1)))
					rows.put(new JSONObject().put("user_id", userId));
			}
			data.put(new JSONObject().put("name", name).put("fql_result_set", rows));
		}
		return new JSONObject().put("data", data);
	}

	private static JSONObject error(int pCode, String pType, String pMessage) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", pMessage).put("type", pType).put("code", pCode));
	}

	private static String nextId(Context pContext) {
		long next = prefs(pContext).getLong("next", 1);
		prefs(pContext).edit().putLong("next", next + 1).commit();
		return String.valueOf(next);
	}

	private static JSONArray list(Context pContext, String pKey) throws JSONException {
		return new JSONArray(prefs(pContext).getString(pKey, "[]"));
	}

	private static void save(Context pContext, String pKey, JSONArray pList) {
		prefs(pContext).edit().putString(pKey, pList.toString()).commit();
	}

	private static SharedPreferences prefs(Context pContext) {
		return pContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
