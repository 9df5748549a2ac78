/*
 * Stand-in for Twitter (its OAuth 1.0a login and the API 1.1 calls that the app's TwitterSharer
 * sends), whose hosts cannot be reached here. Served by BackendServer under /twitter, which
 * R.string.twitter_api_url points at. Sign-in is not rebuilt: the authorize page's link lets the
 * device's local account (made when the stand-in starts) in. Every request must carry an
 * HMAC-SHA1 signature made with the consumer secret of app.json's twitterConsumerKey and the
 * secret of a token handed out here; others get 401.
 */
package com.obvizo.stub.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Twitter's side: /oauth/request_token, /oauth/authorize (a page whose link goes to the app's
 * callback with a verifier), /oauth/access_token (for the local account), and
 * /1.1/account/verify_credentials.json, /1.1/statuses/update.json (kept, with in_reply_to_status_id
 * when given), /1.1/statuses/retweet/&lt;id&gt;.json (kept), /1.1/friendships/create.json and
 * destroy.json (the local account's follows, kept) and /1.1/friendships/show.json (read from them).
 */
public class TwitterServer {

	static final String PATH = "/twitter";
	private static final Pattern OAUTH_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern RETWEET = Pattern.compile("/1\\.1/statuses/retweet/(\\d+)\\.json");

	private final String mConsumerKey;
	private final String mConsumerSecret;
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Request tokens handed out: their secret, the app's callback and, once authorized, the verifier. */
	private final Map<String, String[]> mRequestTokens = new ConcurrentHashMap<>();
	/** Access tokens handed out, with their secrets. */
	private final Map<String, String> mAccessTokens = new ConcurrentHashMap<>();
	private final AtomicLong mTweetCount = new AtomicLong();
	private final List<Map<String, Object>> mTweets = Collections.synchronizedList(new ArrayList<>());
	private final List<String> mRetweets = Collections.synchronizedList(new ArrayList<>());
	/** The screen names that the local account follows. */
	private final Set<String> mFollowing = ConcurrentHashMap.newKeySet();
	/** The device's local account, the one that the authorize page lets in. */
	private final Map<String, Object> mAccount = new LinkedHashMap<>();

	TwitterServer(String pConsumerKey, String pConsumerSecret) {
		mConsumerKey = pConsumerKey;
		mConsumerSecret = pConsumerSecret;
		long id = 100000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900000000L;
		mAccount.put("id", id);
		mAccount.put("screen_name", "local" + id);
		mAccount.put("name", "Local User");
		mAccount.put("profile_image_url", "");
		mAccount.put("lang", "en");
		mAccount.put("location", "");
		mAccount.put("followers_count", 0);
	}

	/** The local account: "id", "screen_name", "name", ... as verify_credentials answers it. */
	public Map<String, Object> account() {
		return new LinkedHashMap<>(mAccount);
	}

	/** The tweets sent so far: "id", "text" and, for a reply, "in_reply_to_status_id". */
	public List<Map<String, Object>> tweets() {
		synchronized (mTweets) {
			return new ArrayList<>(mTweets);
		}
	}

	/** The ids of the tweets retweeted so far, in order. */
	public List<String> retweets() {
		synchronized (mRetweets) {
			return new ArrayList<>(mRetweets);
		}
	}

	void handle(HttpExchange pEx) throws IOException {
		String path = pEx.getRequestURI().getRawPath().substring(PATH.length());
		String token = oauth(pEx).get("oauth_token");
		Matcher retweet = RETWEET.matcher(path);
		try {
			Map<String, Object> form = form(pEx);
			if (path.equals("/oauth/authorize"))
				authorize(pEx);
			else if (!signed(pEx, form, tokenSecret(path, token)))
				refuse(pEx);
			else if (path.equals("/oauth/request_token"))
				requestToken(pEx);
			else if (path.equals("/oauth/access_token"))
				accessToken(pEx, token);
			else if (path.equals("/1.1/account/verify_credentials.json"))
				BackendServer.send(pEx, 200, BackendServer.JSON, BackendServer.JSON_MAPPER.writeValueAsBytes(mAccount));
			else if (path.equals("/1.1/statuses/update.json") && pEx.getRequestMethod().equals("POST"))
				update(pEx, form);
			else if (path.equals("/1.1/friendships/show.json"))
				showFriendship(pEx);
			else if ((path.equals("/1.1/friendships/create.json") || path.equals("/1.1/friendships/destroy.json")) && pEx.getRequestMethod().equals("POST"))
				follow(pEx, form, path.endsWith("create.json"));
			else if (retweet.matches() && pEx.getRequestMethod().equals("POST")) {
				// The id is kept even when no such tweet was sent or it was retweeted already,
				// unlike Twitter, which refuses an unknown tweet and a second retweet of the same
				// one.
				mRetweets.add(retweet.group(1));
				Map<String, Object> answer = new LinkedHashMap<>();
				answer.put("id", mTweetCount.incrementAndGet());
				answer.put("retweeted_status", Collections.singletonMap("id", Long.parseLong(retweet.group(1))));
				answer.put("user", mAccount);
				BackendServer.send(pEx, 200, BackendServer.JSON, BackendServer.JSON_MAPPER.writeValueAsBytes(answer));
			} else
				BackendServer.send(pEx, 404, BackendServer.JSON, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			BackendServer.send(pEx, 500, BackendServer.TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			pEx.close();
		}
	}

	/**
	 * The secret that signs a request to the path with the token: none for a request token, the
	 * request token's for an access token, the access token's for the API; null if not handed out.
	 */
	private String tokenSecret(String pPath, String pToken) {
		if (pPath.equals("/oauth/request_token"))
			return "";
		if (pToken == null)
			return null;
		if (pPath.equals("/oauth/access_token"))
			return mRequestTokens.containsKey(pToken) ? mRequestTokens.get(pToken)[0] : null;
		return mAccessTokens.get(pToken);
	}

	private void requestToken(HttpExchange pEx) throws IOException {
		String token = random();
		String secret = random();
		mRequestTokens.put(token, new String[] {secret, oauth(pEx).get("oauth_callback"), null});
		sendForm(pEx, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
	}

	/** The page where the user lets the app in: its link carries a new verifier to the callback. */
	private void authorize(HttpExchange pEx) throws IOException {
		String token = BackendServer.queryParam(pEx, "oauth_token");
		String[] request = token == null ? null : mRequestTokens.get(token);
		if (request == null) {
			BackendServer.send(pEx, 401, BackendServer.TEXT, "Invalid request token".getBytes(StandardCharsets.UTF_8));
			return;
		}
		request[2] = random();
		String link = request[1] + (request[1].contains("?") ? "&amp;" : "?") + "oauth_token=" + token + "&amp;oauth_verifier=" + request[2];
		String page = "<html><body><p>Let the app use your account @" + mAccount.get("screen_name")
				+ "?</p><a href=\"" + link + "\">Authorize app</a></body></html>";
		BackendServer.send(pEx, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** Trades an authorized request token and its verifier for an access token. */
	private void accessToken(HttpExchange pEx, String pRequestToken) throws IOException {
		String[] request = mRequestTokens.get(pRequestToken);
		if (request[2] == null || !request[2].equals(oauth(pEx).get("oauth_verifier"))) {
			refuse(pEx);
			return;
		}
		mRequestTokens.remove(pRequestToken);
		String access = random();
		String secret = random();
		mAccessTokens.put(access, secret);
		sendForm(pEx, "oauth_token=" + access + "&oauth_token_secret=" + secret + "&user_id=" + mAccount.get("id")
				+ "&screen_name=" + mAccount.get("screen_name"));
	}

	/** Keeps a tweet (the form's status, with in_reply_to_status_id if any) and answers it. */
	private void update(HttpExchange pEx, Map<String, Object> pForm) throws IOException {
		Object status = pForm.get("status");
		// A status of any length, or one already sent, is kept, unlike Twitter, which refuses one
		// over 280 characters (code 186) or a duplicate (code 187).
		if (!(status instanceof String) || ((String) status).isBlank()) {
			BackendServer.send(pEx, 403, BackendServer.JSON, "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, Object> tweet = new LinkedHashMap<>();
		tweet.put("id", mTweetCount.incrementAndGet());
		tweet.put("text", status);
		if (pForm.get("in_reply_to_status_id") != null)
			tweet.put("in_reply_to_status_id", pForm.get("in_reply_to_status_id"));
		mTweets.add(tweet);
		Map<String, Object> answer = new LinkedHashMap<>(tweet);
		answer.put("user", mAccount);
		BackendServer.send(pEx, 200, BackendServer.JSON, BackendServer.JSON_MAPPER.writeValueAsBytes(answer));
	}

	/** Whether source_screen_name follows target_screen_name, as far as the local account's follows tell. */
	private void showFriendship(HttpExchange pEx) throws IOException {
		String source = BackendServer.queryParam(pEx, "source_screen_name");
		String target = BackendServer.queryParam(pEx, "target_screen_name");
		if (source == null || target == null) {
			BackendServer.send(pEx, 404, BackendServer.JSON, "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Any source but the local account gives false, unlike Twitter, which answers from every
		// user's follows.
		boolean following = source.equals(mAccount.get("screen_name")) && mFollowing.contains(target);
		Map<String, Object> relationship = new LinkedHashMap<>();
		relationship.put("source", Map.of("screen_name", source, "following", following));
		relationship.put("target", Map.of("screen_name", target, "followed_by", following));
		BackendServer.send(pEx, 200, BackendServer.JSON, BackendServer.JSON_MAPPER.writeValueAsBytes(Collections.singletonMap("relationship", relationship)));
	}

	/** Follows (pFollow) or unfollows the form's screen_name from the local account; answers that user. */
	private void follow(HttpExchange pEx, Map<String, Object> pForm, boolean pFollow) throws IOException {
		Object name = pForm.get("screen_name");
		// Any non-empty name is taken as a user, unlike Twitter, which answers code 108 for a
		// screen name that does not exist.
		if (!(name instanceof String) || ((String) name).isEmpty()) {
			BackendServer.send(pEx, 404, BackendServer.JSON, "{\"errors\":[{\"code\":108,\"message\":\"Cannot find specified user.\"}]}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (pFollow)
			mFollowing.add((String) name);
		else
			mFollowing.remove(name);
		BackendServer.send(pEx, 200, BackendServer.JSON, BackendServer.JSON_MAPPER.writeValueAsBytes(Map.of("screen_name", name, "following", pFollow)));
	}

	/**
	 * True when the request carries the app's consumer key and an HMAC-SHA1 signature of its
	 * method, URL and parameters (the query's, pForm's and the OAuth header's) keyed with the
	 * consumer secret and pTokenSecret (null: a token not handed out).
	 */
	private boolean signed(HttpExchange pEx, Map<String, Object> pForm, String pTokenSecret) throws Exception {
		Map<String, String> oauth = oauth(pEx);
		List<String[]> params = new ArrayList<>();
		for (Map.Entry<String, String> field : oauth.entrySet()) {
			if (!field.getKey().equals("oauth_signature"))
				params.add(new String[] {field.getKey(), field.getValue()});
		}
		String query = pEx.getRequestURI().getRawQuery();
		Map<String, Object> fields = new LinkedHashMap<>(query == null ? Collections.emptyMap() : BackendServer.form(query.getBytes(StandardCharsets.UTF_8)));
		fields.putAll(pForm);
		for (Map.Entry<String, Object> field : fields.entrySet())
			params.add(new String[] {field.getKey(), String.valueOf(field.getValue())});
		params.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
		StringBuilder normalized = new StringBuilder();
		for (String[] param : params)
			normalized.append(normalized.length() == 0 ? "" : "&").append(encode(param[0])).append('=').append(encode(param[1]));
		String url = "http://" + pEx.getRequestHeaders().getFirst("Host") + pEx.getRequestURI().getRawPath();
		String base = pEx.getRequestMethod() + "&" + encode(url) + "&" + encode(normalized.toString());
		// oauth_timestamp and oauth_nonce are signed but never checked, unlike Twitter, which
		// refuses a timestamp far from its own clock.
		if (pTokenSecret != null && mConsumerKey.equals(oauth.get("oauth_consumer_key")) && "HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(mConsumerSecret) + "&" + encode(pTokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(oauth.get("oauth_signature"));
		}
		return false;
	}

	private static void refuse(HttpExchange pEx) throws IOException {
		BackendServer.send(pEx, 401, BackendServer.JSON, "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}".getBytes(StandardCharsets.UTF_8));
	}

	/** The fields of the request's Authorization: OAuth header, decoded. */
	private static Map<String, String> oauth(HttpExchange pEx) {
		Map<String, String> fields = new LinkedHashMap<>();
		String header = pEx.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_FIELD.matcher(header);
			while (m.find())
				fields.put(m.group(1), BackendServer.decode(m.group(2)));
		}
		return fields;
	}

	/** The fields of the request's URL-encoded form body, if any. */
	private static Map<String, Object> form(HttpExchange pEx) throws IOException {
		String type = pEx.getRequestHeaders().getFirst("Content-Type");
		byte[] body = pEx.getRequestBody().readAllBytes();
		return type != null && type.startsWith("application/x-www-form-urlencoded") ? BackendServer.form(body) : Collections.emptyMap();
	}

	/** Percent-encoding as OAuth 1.0 signs it (RFC 3986). */
	private static String encode(String pText) {
		return URLEncoder.encode(pText, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** A random 32-digit hex token; Pocket's stand-in hands out the same. */
	static String random() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return String.format("%032x", new java.math.BigInteger(1, bytes));
	}

	static void sendForm(HttpExchange pEx, String pForm) throws IOException {
		BackendServer.send(pEx, 200, "application/x-www-form-urlencoded", pForm.getBytes(StandardCharsets.UTF_8));
	}
}
