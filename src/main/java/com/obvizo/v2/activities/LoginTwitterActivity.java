package com.obvizo.v2.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.GBLog;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Twitter's login (OAuth 1.0a): gets a request token, shows Twitter's authorize page, catches its
 * redirect to TwitterSharer's callback URL, gets the access token and hands it to TwitterSharer.
 * Closes when logged in (once the account is loaded), denied or failed (with a message).
 * Twitter's OAuth endpoints are under the setting R.string.twitter_api_url.
 */
public class LoginTwitterActivity extends Activity {

	private static final String TAG = LoginTwitterActivity.class.getSimpleName();

	private OAuthService mService;
	private Token mRequestToken;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.login_twitter_activity);
		final TwitterSharer sharer = TwitterSharer.getInstance();
		final String api = getString(R.string.twitter_api_url);
		// Scribe's API class is defined inline so that every OAuth endpoint hangs off the
		// configured base, e.g. base + "/oauth/request_token".
		mService = new ServiceBuilder().provider(new DefaultApi10a() {
			@Override
			public String getRequestTokenEndpoint() {
				return api + "/oauth/request_token";
			}

			@Override
			public String getAccessTokenEndpoint() {
				return api + "/oauth/access_token";
			}

			@Override
			public String getAuthorizationUrl(Token pRequestToken) {
				return api + "/oauth/authorize?oauth_token=" + pRequestToken.getToken();
			}
		}).apiKey(sharer.getTwitterConsumerKey())
				.apiSecret(sharer.getTwitterConsumerSecret()).callback(sharer.getCallbackUrlforTwitter()).build();
		mWebView = (WebView) findViewById(R.id.login_twitter_webview);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
				// Only the callback URL is caught; Twitter's own pages load normally. This prefix
				// must match the callback given to the service builder above.
				if (!pUrl.startsWith(sharer.getCallbackUrlforTwitter()))
					return false;
				// Denied: the callback has no verifier.
				String verifier = Uri.parse(pUrl).getQueryParameter("oauth_verifier");
				if (verifier == null)
					finish();
				else
					getAccessToken(verifier);
				// True keeps the WebView from loading the callback URL itself.
				return true;
			}
		});

		// Scribe's token calls are blocking network requests, so they run off the UI thread; the
		// WebView is touched only back on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Set before the authorize page loads, so it is in place when the callback
					// brings a verifier.
					mRequestToken = mService.getRequestToken();
					final String authorizationUrl = mService.getAuthorizationUrl(mRequestToken);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl(authorizationUrl);
						}
					});
				} catch (OAuthException e) {
					// A failure shows a message and closes the screen, with no retry.
					fail(e);
				}
			}
		}).start();
	}

	private void getAccessToken(final String pVerifier) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Exchanges the request token and verifier for the access token.
					final Token accessToken = mService.getAccessToken(mRequestToken, new Verifier(pVerifier));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TwitterSharer.getInstance().setTwitterdata(accessToken, mService, mRequestToken);
							// Closes once the account that setTwitterdata loads (an AsyncTask, so on the
							// serial executor before this one) is known: the screens that asked for the
							// login read it as they show again.
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... pNone) {
									return null;
								}

								@Override
								protected void onPostExecute(Void pNone) {
									finish();
								}
							}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
						}
					});
				} catch (OAuthException e) {
					fail(e);
				}
			}
		}).start();
	}

	/**
	 * Callable from a worker thread: the toast and finish run on the UI thread.
	 */
	private void fail(OAuthException pException) {
		GBLog.w(TAG, "Twitter login failed: " + pException.getMessage());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginTwitterActivity.this, R.string.twitter_login_error, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
