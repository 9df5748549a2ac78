/*
 * Shows the splash screen while DataManager initialises, reporting progress through onInitProgress
 * and the result through onInitDone, since this activity is the init listener. On success it bumps
 * the rating-popup start counter, builds the navigation paths, starts stats if the previous run
 * was flagged as killed, and creates the ads singleton. It then picks the home activity from the
 * configured root type. A push-notification extra or a deep-link URI can replace that target, and
 * a push also fires a background API call through GetPushLinkAsync. On failure it shows a toast
 * and finishes.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvizo.currusco.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsStrategy;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SplashscreenActivity extends Activity implements IDataManager.InitListener {
	
    private static final String TAG = SplashscreenActivity.class.getSimpleName();
    
    /**
     * Hidden until the first progress callback makes it visible.
     */
    private ProgressBar mProgress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashcreen_activity);
        // Sandbox builds replace the packaged splash image with the application's own bitmap.
        if (GBApplication.isSandboxApp()) {
            ((ImageView) findViewById(R.id.splashcreen_image)).setImageBitmap(GBApplication.getAppSplashscreen());
        }
        mProgress = (ProgressBar) findViewById(R.id.progress);
        
        // Starts initialisation with this activity as the listener; nothing further happens here
        // until the callbacks arrive.
        DataManager.instance().init(this);
    }

    private void updateRateDialogPreferences() {
        // on load du nombre de start si la popup est activé
        if (Settings.getGbsettingsRatingpopupEnabled()) {
            // on récupère le nombre de start
            SharedPreferences preferences = this.getSharedPreferences(GBApplication.getSandboxDirPrefix()
                    + CommonConstants.APP_START_SHARED_PREFERENCES, MODE_PRIVATE);
            // The counter cycles through 0..popupInterval. Example with an interval of 3: the
            // stored values go 1, 2, 3, 0, 1, and so on. With an interval of 0, the stored value
            // is always 0.
            int startCount = preferences.getInt("GB_START_COUNT", 0);
            startCount++;
            int popupInterval = Settings.getGbsettingsRatingpopupLaunchingrate();
            
            // on watch si le nombre de d'occurence défini est atteint pour l'afficher
            startCount = startCount % (popupInterval + 1);
            // commit writes synchronously, so the new count is persisted before startup continues.
            preferences.edit().putInt("GB_START_COUNT", startCount).commit();

        }
    }
    
	@Override
	public void onInitDone(boolean initOk) {
		if (initOk) {
			Utils.reinitFormatters();
			updateRateDialogPreferences();
	        NavigationAndDetailsFactory.instance().createNavigationPathForEachSection();
	        SharedPreferences statsPreferences = getSharedPreferences(GBApplication.getSandboxDirPrefix()
		            + CommonConstants.STAT_SHARED_PREFERENCES, MODE_PRIVATE);
	        
	        // A missing key counts as killed, so a first launch initialises stats.
	        boolean appwasKilled = statsPreferences.getBoolean("AppWasKilled", true);
	        if (appwasKilled) {
	            StatsManager.getInstance().initStats(this);
	        }

	        // Called only for its side effect of creating the ads singleton now.
	        AdsStrategy.getInstance();

	        SettingsConstants.RootType rootType = Settings.getGbsettingsRootType();
			Intent intent = null;
	        GBLog.i(TAG, "RootType "+ rootType.toString());
			// TABBAR and TABBAR_CLASSIC share TabBarRootActivity. An unmatched type leaves intent
			// null, so no activity is started and the splash remains.
			switch (rootType) {
			case SWIPE:
				intent = new Intent(this, SwipeActivity.class);
				break;
			case TABBAR:
				intent = new Intent(this, TabBarRootActivity.class);
				break;
			case TABBAR_CLASSIC:
				intent = new Intent(this, TabBarRootActivity.class);
				break;
			case SLATE:
				intent = new Intent(this, SlateHomeActivity.class);
				break;
			case TYPO:
				intent = new Intent(this, TypoHomeActivity.class);
				break;
            case LARGE_TYPO:
                intent = new Intent(this, LargeTypoHomeActivity.class);
                break;
			case GRID:
				intent = new Intent(this, GridHomeActivity.class);
				break;
			case FROM_SCRATCH:
				intent = new Intent(this, FromScratchHomeActivity.class);
				break;
			case LITTLE_SWIPE:
				intent = new Intent(this, LittleSwipeActivity.class);
				break;
			case MINI_GRID:
				intent = new Intent(this, MiniGridHomeActivity.class);
				break;
			default:
				GBLog.w(TAG, "No activity for root type " + rootType);
				break;
			}
			if (intent != null) {
				String dataFromExternalIntent = getIntent().getDataString();
				String id_notif = getIntent().getStringExtra("notif_id");
				// Push data takes precedence over a deep link. The push-link request is sent
				// whether or not a url is present.
				if ( id_notif != null) {
					doGetPushLink(id_notif);
					//On check si un push a été reçu
					String url = getIntent().getStringExtra("url");
					if ( url != null) {
						// A push url replaces the home intent with NotificationActivity; sectionId
						// is then added to whichever intent remains.
						intent = new Intent(this, NotificationActivity.class);
						intent.putExtra("url", url);
					}
					String sectionIdToGo = getIntent().getStringExtra("sectionId");
					if (sectionIdToGo != null) {
						intent.putExtra("sectionId", sectionIdToGo);
					}
				}else if (dataFromExternalIntent != null
						&& dataFromExternalIntent
								.startsWith(getString(R.string.deep_link_custom_scheme))) {
					intent = new Intent(this, DeepLinkActivity.class);
					intent.putExtra("externalLinkIntentData", dataFromExternalIntent);
				}
				startActivity(intent);
			}
		} else {
			//Error case
			Toast.makeText(GBApplication.getAppContext(), "A problem occured on the first launch. Please retry.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onInitProgress(final int percentage) {
		// Progress may be reported from a background thread, so the view update is posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				mProgress.setVisibility(View.VISIBLE);
				mProgress.setProgress(percentage);				
			}
		});
	}
	

	private void doGetPushLink(String id_notif) {
		// The request runs in the background and its result is ignored.
		new GetPushLinkAsync().execute(id_notif);
	}

	/**
	 * Reads push information from the API
	 */
	private class GetPushLinkAsync extends AsyncTask<String, Void, Void> {
		

		@Override
		protected Void doInBackground(String... params) {

			GBLog.i(TAG, "getting push link");
			// Any failure, network or otherwise, is logged and swallowed, so it never affects
			// navigation.
			try {
				HttpEntity httpEntity = getWmApiHttpEntityForGetPushLink(params[0]);
				// A null entity, produced when the encoding fails, skips the post.
				if (httpEntity != null) {
					HttpClient2.instance().post(GBApplication.getAppContext().getString(R.string.wm_api_url), httpEntity);
				}
			} catch (Exception e) {
				GBLog.e(TAG, "Error while doing getPushlink", e);
			}
			return null;
		}
		
		/**
		 * Crée la requete Http pour la méthode obvizo.getPushLink
		 * 
		 * @param id_notif
		 * @return
		 */
		private HttpEntity getWmApiHttpEntityForGetPushLink(String id_notif) {
			// Form parameters for the getPushLink method, with a signature derived from the method
			// name; id_notif identifies the received notification.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			nameValuePairs.add(new BasicNameValuePair("api_key", GBApplication.getApiKey()));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));
			nameValuePairs.add(new BasicNameValuePair("api_sig", Utils.getApiSigWithMethodName("obvizo.getPushLink")));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));
			nameValuePairs.add(new BasicNameValuePair("method", "obvizo.getPushLink"));
			nameValuePairs.add(new BasicNameValuePair("id_notif", id_notif));
			
			HttpEntity entity = null;
			try {
				// URL-encodes the pairs as UTF-8 form data; on an encoding error, null is returned
				// and the caller skips the request.
				entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				GBLog.e(TAG, "Impossible to create entity", e);
			}
			return entity;
		}
	}

}
