package com.obvizo.v2.data.sharing;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Pocket ("read it later"), on its v3 API under the setting R.string.pocket_api_url. The toolbars
 * show its button only when the app has a Pocket consumer key (R.string.pocket_consumer_key). The
 * login (a request code, Pocket's authorize page in a dialog whose redirect it catches, then the
 * access token) is kept in memory, as TwitterSharer keeps its own.
 */
public class PocketSharer {

	/**
	 * Tag of this class's log lines.
	 */
	private static final String TAG = PocketSharer.class.getSimpleName();
	/** Where Pocket's authorize page sends the user back, caught by the login dialog. */
	private static final String REDIRECT_URI = "currusco-oauth-pocket://authorized";
	/**
	 * Made on first use; the login held by it lasts only as long as the process.
	 */
	private static PocketSharer instance = null;

	/**
	 * Null until authorize gets a token, and again after a refused or failed login.
	 */
	private String mAccessToken;

	private PocketSharer() {
	}

	public static PocketSharer getInstance() {
		if (instance == null)
			instance = new PocketSharer();
		return instance;
	}

	/** The app's Pocket consumer key, null when it has none. */
	public String getPocketConsumerKey() {
		String key = GBApplication.getAppResources().getString(R.string.pocket_consumer_key);
		return Utils.isStringValid(key) ? key : null;
	}

	public boolean isLoggedWithPocket() {
		return mAccessToken != null;
	}

	/**
	 * Gets a request code, shows Pocket's authorize page and, once it redirects, trades the code
	 * for the access token.
	 */
	public void loginWithPocket(final Activity pActivity) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... pNone) {
				// Runs off the UI thread. Null when the call fails or the answer has no "code".
				return field(post("/v3/oauth/request", "redirect_uri", REDIRECT_URI), "code");
			}

			@Override
			protected void onPostExecute(final String pCode) {
				// With no code no dialog opens, and the user stays logged out.
				if (pCode == null)
					return;
				final Dialog dialog = new Dialog(pActivity);
				WebView page = new WebView(pActivity);
				page.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
						// Pocket's own pages load in the dialog. Only the redirect ends it, and
						// true keeps the WebView from loading that custom address.
						if (!pUrl.startsWith(REDIRECT_URI))
							return false;
						dialog.dismiss();
						authorize(pCode);
						return true;
					}
				});
				dialog.setContentView(page);
				dialog.show();
				// The redirect address is encoded because it is a query value holding "://".
				page.loadUrl(apiUrl("/auth/authorize?request_token=" + pCode + "&redirect_uri=" + Uri.encode(REDIRECT_URI)));
			}
		}.execute();
	}

	/** Trades the authorized request code for the access token. */
	private void authorize(final String pCode) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... pNone) {
				return field(post("/v3/oauth/authorize", "code", pCode), "access_token");
			}

			@Override
			protected void onPostExecute(String pToken) {
				// Runs on the UI thread. A null token leaves the user logged out.
				mAccessToken = pToken;
			}
		}.execute();
	}

	/** Saves the URL to the user's Pocket and says whether it was saved. */
	public void addItemToPocket(final String pUrl, final Activity pActivity) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... pNone) {
				// mAccessToken is read when the task runs. Any 2XX answer counts as saved.
				return post("/v3/add", "url", pUrl, "access_token", mAccessToken) != null;
			}

			@Override
			protected void onPostExecute(Boolean pSaved) {
				// pSaved is never null: doInBackground boxes a comparison.
				Toast.makeText(pActivity, pSaved ? R.string.pocket_add_success : R.string.pocket_add_error, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	/** Pocket's API address (the setting R.string.pocket_api_url) followed by the path. */
	private static String apiUrl(String pPath) {
		return GBApplication.getAppResources().getString(R.string.pocket_api_url) + pPath;
	}

	/** Posts the names and values with the consumer key; the answer's body, null when refused or failed. */
	private String post(String pPath, String... pNamesAndValues) {
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		fields.add(new BasicNameValuePair("consumer_key", getPocketConsumerKey()));
		// The varargs alternate name and value and must come in pairs. ("url", u, "access_token",
		// t) gives two fields after consumer_key.
		for (int i = 0; i < pNamesAndValues.length; i += 2)
			fields.add(new BasicNameValuePair(pNamesAndValues[i], pNamesAndValues[i + 1]));
		try {
			HttpResult r = HttpClient2.instance().post(apiUrl(pPath), new UrlEncodedFormEntity(fields, "UTF-8"));
			// Anything but a 2XX answer, or any exception, ends in null, which callers take as
			// failure.
			if (r.is2XX())
				return Utils.getTextFromStream(r.getDownloadStream());
			GBLog.w(TAG, "Pocket refused " + pPath + ": HTTP " + r.getHTTPCode());
		} catch (Exception e) {
			GBLog.e(TAG, "Pocket call failed " + pPath, e);
		}
		return null;
	}

	/** A field of a URL-encoded answer, null when there is none. */
	private static String field(String pAnswer, String pName) {
		// The answer is parsed as the query of a URI on the redirect address so that Uri splits
		// and decodes it. "access_token=t1&username=u" gives "t1" for "access_token".
		return pAnswer == null ? null : Uri.parse(REDIRECT_URI + "?" + pAnswer).getQueryParameter(pName);
	}
}
