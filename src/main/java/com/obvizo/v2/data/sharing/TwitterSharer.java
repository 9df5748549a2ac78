/*
 * Keeps one Twitter session for the whole process and runs Twitter API 1.1 calls through it.
 * doLoginToTwitter loads the consumer key pair and opens LoginTwitterActivity. setTwitterdata then
 * receives the tokens and the OAuth service, records the login in shared preferences, and starts
 * RequestPersonTask to fetch the user's profile and store it as the social user. The static
 * helpers build OAuth-signed requests against the configured API address to post, retweet, and
 * read, create or destroy friendships. The AsyncTask subclasses run those helpers off the UI
 * thread and report to weakly held listeners. When the login or profile is missing, isFollowing
 * and setFollow park their arguments in fields and raise flags, and RequestPersonTask replays them
 * once the profile arrives.
 */
package com.obvizo.v2.data.sharing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obvizo.currusco.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Twitter Sharer
 * Singleton holding the OAuth service and the user's access token for the Twitter API 1.1.
 */
public class TwitterSharer {

	/**
	 * Shared by every log call, including the static helpers and the nested tasks.
	 */
	private static final String TAG = TwitterSharer.class.getSimpleName();
	
    /**
     * Filled from resources by doLoginToTwitter and read back only through getTwitterConsumerKey
     * and getTwitterConsumerSecret.
     */
    private String TW_CONSUMER_KEY;
	private String TW_CONSUMER_SECRET;

	/**
	 * Static, so the static request helpers can sign with it without an instance. setTwitterdata
	 * sets it and logout clears it, but logout leaves mTwitterService in place.
	 */
	private  static Token mAccessToken; // Your stored access token
	private  static OAuthService mTwitterService;

    /**
     * Held only so getTwitterRequestToken can return it; no request here signs with it.
     */
    private Token mReqToken;
    
	/**
	 * Lives in memory only, so it starts false in each process. The preferences flag written
	 * beside it is not read back in this class.
	 */
	private boolean isLoggedOnTwitter = false;
	/**
	 * Saved by the login and follow entry points. setTwitterdata opens preferences and
	 * RequestPersonTask with it, so a doLoginToTwitter call must come first.
	 */
	private Context mContext;
	
	/**
	 * This field and the next five hold a follow query or toggle that is waiting for login or
	 * profile loading. RequestPersonTask.onPostExecute consumes them.
	 */
	private String targetScreenName;
	private boolean isFromSetFollow = false;
	private boolean isFromIsFollow = false;
	private boolean isAlreadyFollowing = false;
	private TwitterFollowListener twitterFollowListener = null;
	private TwitterPerson twitterPerson = null; 
	/**
	 * Created eagerly, so getInstance normally finds it non-null and returns the same object each
	 * time.
	 */
	private static TwitterSharer singleTwitterSharer = new TwitterSharer();

	
	public static TwitterSharer getInstance()
	{
	    if (singleTwitterSharer == null)
	    	singleTwitterSharer = new TwitterSharer();
	    
	    return singleTwitterSharer;
	}
	
	// =============================================================================
	// Login / Logout
	// =============================================================================

    private TwitterSharer() {
	}
    
	/**
	 * Keeps the context for the later setTwitterdata callback, then hands the OAuth handshake to
	 * LoginTwitterActivity.
	 */
	public void doLoginToTwitter(Context c) {

		mContext = c;
		// Runs only while both values are still null, so the resources are read on the first login
		// and later logins reuse the values.
		if(TW_CONSUMER_KEY == null && TW_CONSUMER_SECRET == null)
		{
			TW_CONSUMER_KEY = c.getResources().getString(R.string.twitter_consumer_key);
			TW_CONSUMER_SECRET = c.getResources().getString(R.string.twitter_consumer_secret_key);
		}
		
		Intent intent = new Intent(c, LoginTwitterActivity.class);
		c.startActivity(intent);
	}

	/**
	 * Resets the in-memory session and stores false under the Twitter key. The last fetched
	 * TwitterPerson is kept, so isFollowing after a fresh login can use it before the next profile
	 * fetch.
	 */
	public void doLogoutFromTwitter(Context c) 
	{
		isLoggedOnTwitter = false;
		mAccessToken = null;
		mReqToken = null;
		
    	SharedPreferences prefs = c.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, false);				
		edit.commit();
	}
	
	public boolean isLoggedOnTwitter() {
		return isLoggedOnTwitter;
	}

	/**
	 * Called when the login flow finishes. It relies on mContext from an earlier doLoginToTwitter
	 * or follow call.
	 */
	public void setTwitterdata(Token accessToken, OAuthService twitterService, Token reqToken) {

		mTwitterService = twitterService;
		mAccessToken = accessToken;
		mReqToken = reqToken;
		
		isLoggedOnTwitter = true;
		
    	SharedPreferences prefs = mContext.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, true);				
		edit.commit();	
		
		GBLog.i(TAG, "setTwitterdata");
	
		// Must follow the token assignment, because the profile request signs with mAccessToken.
		// Its onPostExecute also replays any parked follow call.
		new RequestPersonTask(mContext).execute();
	}
	
	/**
	 * Called only after a successful profile fetch, so twitterPerson is non-null here.
	 */
	private void setTWSocialUser() {
		StatsManager
				.setSocialUserWithServiceName(
						GBSocialUser.SERVICE_TYPE_TWITTER,
						new GBSocialUser(twitterPerson));
	}
	
	// =============================================================================
	// Operations
	// =============================================================================	
	
	/** Twitter's API address (the setting R.string.twitter_api_url) followed by the path. */
	private static String apiUrl(String pPath) {
		// Example: the path "/1.1/statuses/update.json" is appended directly to the configured
		// address, with no separator added.
		return GBApplication.getAppResources().getString(R.string.twitter_api_url) + pPath;
	}

	/**
	 * Blocking network call, so it must run off the main thread. It returns true only for a
	 * successful HTTP status and logs the body either way. Exceptions reach the caller;
	 * DoShareTwitterAsyncTask catches them and reports failure.
	 */
	public  static boolean updateStatus(String message)
	{  
		GBLog.e(TAG, "updateStatus message " + message);

	    OAuthRequest request = new OAuthRequest(Verb.POST, apiUrl("/1.1/statuses/update.json"));
	    request.addBodyParameter("status",  message);
	    request.addBodyParameter("Content-Type",  "text/xml;charset=UTF-8");

    
	    mTwitterService.signRequest(mAccessToken, request);
	    Response response = request.send();
	    
	    boolean isSend = false;
	    if(response.isSuccessful())
	    {
	    	GBLog.e(TAG, "post send: " + response.getBody());
		    isSend = true;
	
	    }
	    else
	    {
	    	GBLog.e(TAG, "post error " + response.getBody());
	    }
	    
	  	return isSend;
	}
	
	/**
	 * The id is placed in the path, so id 123 gives "/1.1/statuses/retweet/123.json". Like
	 * updateStatus, it blocks and relies on the static service and token.
	 */
	public  static boolean retweetStatus(Long id)
	{  
		GBLog.e(TAG, "retweetStatus message " + id);
		
	    OAuthRequest request = new OAuthRequest(Verb.POST, apiUrl("/1.1/statuses/retweet/" + id + ".json"));
	    
	    mTwitterService.signRequest(mAccessToken, request);
	    Response response = request.send();
	    
	    boolean isSend = false;
	    if(response.isSuccessful())
	    {
	    	GBLog.e(TAG, "post send: " + response.getBody());
		    isSend = true;
	
	    }
	    else
	    {
	    	GBLog.e(TAG, "post error " + response.getBody());
	    }
	    
	  	return isSend;
	}
	
	
	
	// =============================================================================
	// Followers
	// =============================================================================	
	
	public void isFollowing(Context c, String targetScreenName, TwitterFollowListener twitterFollowListener) {

		// Set on every call and cleared below when the call is answered at once, so the next
		// successful RequestPersonTask replays only a call still waiting for the login or profile.
		isFromIsFollow = true;
		// There are three outcomes. Without a login, the call parks its arguments and starts
		// login. With a profile, it queries at once. With a login but no profile, it parks its
		// arguments and refetches the profile.
		if (!isLoggedOnTwitter)
		{
			mContext = c;
			this.targetScreenName = targetScreenName;
			this.twitterFollowListener = twitterFollowListener;
			doLoginToTwitter(c);
		}
		else
		{
			GBLog.i(TAG, "start IsFollowTwitterAsyncTask");
			
			if(twitterPerson != null)
			{
		
				GBLog.i(TAG, "mTwitterUser.getScreenName() " + twitterPerson.getScreenName() + " targetScreenName " + targetScreenName);
				isFromIsFollow = false;
		
				// The logged-in user's own screen name is the source of the friendship check, so a
				// profile is required here.
				IsFollowTwitterAsyncTask task = new IsFollowTwitterAsyncTask(twitterFollowListener);
				task.execute(twitterPerson.getScreenName(), targetScreenName);	
			}
			else
			{
				// Logged in but the profile is not loaded yet: isFromIsFollow, set above, makes
				// RequestPersonTask call isFollowing again once the profile arrives, and that call
				// then takes the branch above with the target and listener kept here.
				mContext = c;
				this.targetScreenName = targetScreenName;
				this.twitterFollowListener = twitterFollowListener;
				new RequestPersonTask(mContext).execute();
			}

		}
	}

	/**
	 * Needs only the login, not the profile, since the create and destroy calls name just the
	 * target. isAlreadyFollowing decides whether the task follows or unfollows.
	 */
	public void setFollow(Context c, String targetScreenName, TwitterFollowListener twitterFollowListener, boolean isAlreadyFollowing) 
	{
		GBLog.i(TAG, "setFollow targetScreenName " + targetScreenName);
		
		if (!isLoggedOnTwitter)
		{
			// Unlike isFollowing, the flag is raised only on the login path. RequestPersonTask
			// clears it before replaying, which sends this call into the else branch.
			isFromSetFollow = true;
			mContext = c;
			this.targetScreenName = targetScreenName;	
			this.twitterFollowListener = twitterFollowListener;	
			this.isAlreadyFollowing = isAlreadyFollowing;
			doLoginToTwitter(c);
		}
		else
		{
			GBLog.i(TAG, "start DoFollowTwitterAsyncTask");
	
			GBLog.i(TAG, "mTwitterUser.getScreenName()  targetScreenName " + targetScreenName);
			
			DoFollowTwitterAsyncTask task = new DoFollowTwitterAsyncTask(twitterFollowListener, isAlreadyFollowing);
			task.execute(targetScreenName);			
		}
		
	}
	
	/**
	 * Returns "true" or "false", or null when the body lacks relationship.source.following. The
	 * null is what IsFollowTwitterAsyncTask reports as an error.
	 */
	public static String showFriendship(String myScreenName, String targetScreenName)
	{
		GBLog.i(TAG, "showFriendship myScreenName " + myScreenName+ " targetScreenName " + targetScreenName);
		
	    OAuthRequest request = new OAuthRequest(Verb.GET, apiUrl("/1.1/friendships/show.json?source_screen_name=" + myScreenName + "&target_screen_name=" + targetScreenName));
	    
	    mTwitterService.signRequest(mAccessToken, request);
	    Response response = request.send();
	    
	    GBLog.e(TAG, "showFriendship response: " + response.getBody());
	    
	    String isfollowing = null;
	    try {
			
			final JSONObject jsonObject = new JSONObject(response.getBody());
			JSONObject relationship = jsonObject.getJSONObject("relationship");
			JSONObject source = relationship.getJSONObject("source");

			isfollowing = source.getString("following");
			// Normalises the value: only a case-insensitive "true" stays true, and any other value
			// becomes "false".
			if (isfollowing.equalsIgnoreCase("true")) 
			{
				GBLog.e(TAG, "showFriendship following: ");
				isfollowing = "true";
			}
			else
			{
				GBLog.e(TAG, "showFriendship not following ");
				isfollowing = "false";
			}
		

		} catch (JSONException e) {
			e.printStackTrace();
	        GBLog.i(TAG, "showFriendship exception " + e.getMessage());

		}
		
		return isfollowing;
	}
	
	public  static boolean createFriendship(String targetScreenName)
	{  
		GBLog.i(TAG, "createFriendship targetScreenName " + targetScreenName);
		
		OAuthRequest request = new OAuthRequest(Verb.POST, apiUrl("/1.1/friendships/create.json"));
		// The request asks to follow the account as well as befriend it. A successful HTTP status
		// alone makes the method return true.
		request.addBodyParameter("follow", "true");
	    request.addBodyParameter("screen_name",  targetScreenName);
	    request.addBodyParameter("Content-Type",  "text/xml;charset=UTF-8");
	    
	    mTwitterService.signRequest(mAccessToken, request);
	    Response response = request.send();
	    
	    boolean isFollower = false;
	    if(response.isSuccessful())
	    {
	    	GBLog.e(TAG, "createFriendship send: " + response.getBody());
		    isFollower = true;
	
	    }
	    else
	    {
	    	GBLog.e(TAG, "createFriendship error " + response.getBody());
	    }
	    
	  	return isFollower;
	}	
	
	public  static boolean destroyFriendship(String targetScreenName)
	{
		GBLog.i(TAG, "destroyFriendship targetScreenName " + targetScreenName);
		
	    // Mirror of createFriendship without the follow parameter. Its result is true on any
	    // successful status.
	    OAuthRequest request = new OAuthRequest(Verb.POST, apiUrl("/1.1/friendships/destroy.json"));
	    request.addBodyParameter("screen_name",  targetScreenName);
	    request.addBodyParameter("Content-Type",  "text/xml;charset=UTF-8");
	    
	    mTwitterService.signRequest(mAccessToken, request);
	    Response response = request.send();
	    
	    boolean isFollower = false;
	    if(response.isSuccessful())
	    {
	    	GBLog.e(TAG, "post send: " + response.getBody());
		    isFollower = true;
	
	    }
	    else
	    {
	    	GBLog.e(TAG, "post error " + response.getBody());
	    }
	    
	  	return isFollower;
	}	
	

	
	// =============================================================================
	// Tasks
	// =============================================================================	
	
	private class RequestPersonTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Fetches the logged-in user's profile while a progress dialog is shown. On success it
		 * publishes the profile and replays parked follow calls.
		 */
		private ProgressDialog dialog;
		Context context = null;

		public RequestPersonTask(Context c) {
			context = c;
		}

		@Override
		protected void onPreExecute() {
			
			// Created on the UI thread before the request. Both onPostExecute and onCancelled
			// dismiss it, so it closes whether the task completes or is cancelled.
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			GBLog.i(TAG, "RequestPersonTask ");

		    boolean isOk = false;
			try{
			    String verifyCredentialsUrl = apiUrl("/1.1/account/verify_credentials.json");
			
				OAuthRequest request = new OAuthRequest(Verb.GET, verifyCredentialsUrl);
				mTwitterService.signRequest(mAccessToken, request);
			    Response response = request.send();
			    if(response.isSuccessful())
			    {
			    	GBLog.i(TAG, "ok " + "\n" + response.getBody());
			    	// Assigned on the background thread and read in onPostExecute on the UI
			    	// thread. It replaces any earlier profile.
			    	twitterPerson = new TwitterPerson(response.getBody());
			    	isOk = true;
			    }
			    else
			    	GBLog.i(TAG, "error " + response.getBody());
			    
			       
			} catch (OAuthException e) {
				e.printStackTrace();
	            GBLog.i(TAG, "RequestTask OAuthException " + e.getMessage());
			} 
		
			
			return isOk;
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			dialog.dismiss();

			// On failure the parked flags stay raised, so the next successful profile fetch still
			// replays the waiting call.
			if(result)
			{
				setTWSocialUser();
				
				if(isFromSetFollow || isFromIsFollow)
				{
					GBLog.i(TAG, "RequestPersonTask finish ok name " + twitterPerson.getScreenName());
					
					// If both calls are pending, setFollow is replayed first and isFollowing
					// second. Both use the single stored target and listener, which hold the
					// values from the latest parking call.
					if(isFromSetFollow)
					{
						GBLog.i(TAG, "RequestPersonTask isFromSetFollow ");
						isFromSetFollow = false;
						// Login is now recorded, so setFollow goes straight to
						// DoFollowTwitterAsyncTask.
						setFollow(mContext, targetScreenName, twitterFollowListener, isAlreadyFollowing);
					}
					
					if(isFromIsFollow)
					{
						GBLog.i(TAG, "RequestPersonTask isFromIsFollow ");
						isFromIsFollow = false;
						// twitterPerson is now set, so isFollowing clears its flag again and
						// starts IsFollowTwitterAsyncTask instead of looping.
						isFollowing(mContext, targetScreenName, twitterFollowListener);
					}
				}
				
				
			}
			else
				GBLog.i(TAG, "RequestPersonTask finish error");


		}

		@Override
		protected void onCancelled() {
			dialog.dismiss();
		}
	}
	
	
	/**
	 * Sends a tweet or retweet in the background. items[0] selects the action and items[1] carries
	 * the status text or tweet id.
	 */
	public static class DoShareTwitterAsyncTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Weakly held so a running task does not keep the listener alive. If the listener has been
		 * collected, the result is dropped.
		 */
		private WeakReference<TwitterSharerListener> listener = null;
		
		public DoShareTwitterAsyncTask(TwitterSharerListener listener) 
		{
			this.listener = new WeakReference<TwitterSharerListener>(listener);
		}

    	@Override
    	protected Boolean doInBackground(String... items) {
    		
    		String sendType = items[0];
    		String statusOrId = items[1];
    		
    		// Stays false for an unrecognised action, so the listener gets tweetError.
    		Boolean res = false;

    		if(sendType == "tweetOrReply")
    		{
	    		try {
					res = updateStatus(statusOrId);
	
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		else if(sendType == "retweet")
			{
				try { 
					// A non-numeric id throws NumberFormatException inside the try, which is
					// caught and leaves res false.
					res = retweetStatus(Long.parseLong(statusOrId));
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

    		return res;
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean result) {
    		TwitterSharerListener avail = listener.get();

    		if (avail != null)
    		{
	    		if(result)
	    			avail.tweetSuccessful();
	    		else
	    			avail.tweetError();
    		}

    	}
    }

	/**
	 * Checks whether items[0], the user's screen name, follows items[1], the target, and answers
	 * with isFollow or isFollowError.
	 */
	public static class IsFollowTwitterAsyncTask extends AsyncTask<String, Void, String> {

		private WeakReference<TwitterFollowListener> listener = null;
		private Exception error = null;
		
		public IsFollowTwitterAsyncTask(TwitterFollowListener listener) 
		{
			this.listener = new WeakReference<TwitterFollowListener>(listener);
		}
		
    	@Override
    	protected String doInBackground(String... items) {
    		
    		String myScreenName = items[0];
    		String targetScreenName = items[1];
    		
    		String res = null;
    		
    		// A null or empty own screen name skips the request. That leaves res and error both
    		// null, so the listener gets isFollowError(null).
    		if(myScreenName != null && myScreenName.length() != 0)
    		{
		    	try {
	
		    		GBLog.i(TAG, "IsFollowTwitterAsyncTask");
	
		    		res = showFriendship(myScreenName, targetScreenName);
	
				} catch (Exception e) {
					e.printStackTrace();
					
					GBLog.i(TAG, "IsFollowTwitterAsyncTask error " + e.getMessage());
					// Kept for onPostExecute: res stays null, so it reports this error on the UI
					// thread.
					error = e;
				}
    		}
    		
    		return res;
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		
    		TwitterFollowListener avail = listener.get();
    		
    		if (avail != null)
    		{
	    		// A null result has two causes: a caught exception, reported with that exception,
	    		// or an unparsable response, reported with null.
	    		if (result != null) {
	    			if (result.equalsIgnoreCase("true"))
	    				avail.isFollow(true);
	    			else
	    				avail.isFollow(false);
	    		} else
	    			avail.isFollowError(error);
    		}
    	}
    }
	
	
    /**
     * Follows or unfollows items[0], depending on isAlreadyFollowing. It reports the new state or
     * the error.
     */
    public static class DoFollowTwitterAsyncTask extends AsyncTask<String, Void, Boolean> {

		private WeakReference<TwitterFollowListener> listener = null;
		private boolean isAlreadyFollowing = false;
		private Exception error = null;
		
		public DoFollowTwitterAsyncTask(TwitterFollowListener listener, boolean isAlreadyFollowing) 
		{
			this.listener = new WeakReference<TwitterFollowListener>(listener);
			this.isAlreadyFollowing = isAlreadyFollowing;
		}
		
    	@Override
    	protected Boolean doInBackground(String... items) {
    		
    		String screenNameTarget = items[0];
    		 
    		Boolean res = false;
    		
    		// An empty or null target skips the request, so followError is called with a null
    		// exception.
    		if(screenNameTarget != null && screenNameTarget.length() != 0)
    		{
		    	try {
		    		
		    		GBLog.i(TAG, "screenNameTarget " + screenNameTarget);
		
		    		if(!isAlreadyFollowing) {
		    			GBLog.i(TAG, "isAlreadyFollowing NO and start createFriendship");
		    			res = createFriendship(screenNameTarget);
		    		} else {
		    			GBLog.i(TAG, "isAlreadyFollowing YES and start destroyFriendship");
		    			res = destroyFriendship(screenNameTarget);
		    		}
				} catch (Exception e) {
					e.printStackTrace();
					
					// Kept for onPostExecute: res stays false, so it reports this error on the UI
					// thread.
					error = e;
				}
    		}
    		
    		return res;
    	}

    	@Override
    	protected void onPostExecute(Boolean result) {
    		
    		TwitterFollowListener avail = listener.get();
    		
    		if (avail != null) {
    			// The listener gets the state after the toggle: true after createFriendship, false
    			// after destroyFriendship.
    			if (result)
    				avail.followSuccessful(!isAlreadyFollowing);
    			else
    				avail.followError(error);
    		}
    	}
    }
	
	// =============================================================================
	// Data
	// =============================================================================	
	

	public class TwitterPerson
	{
		/**
		 * Profile fields parsed from an account/verify_credentials response. Each is kept as a
		 * string, including id and followers_count.
		 */
		private String name;
		private String screen_name;
		private String id;
		private String profile_image_url;
		private String profile_image_url_big;
		private String profile_image_url_original;
		private String lang;
		private String location;
		private String followers_count;

		/**
		 * Reads the keys in order and stops at the first one that is missing. The fields read
		 * before it stay set and the rest stay null. For example, without "lang" the screen name,
		 * id, name and image URL are set, but the two derived URLs, lang, location and count stay
		 * null.
		 */
		public TwitterPerson(String response) {
			
		    GBLog.i(TAG, "TumblrPerson response " + response);
	       
			try {
				
				final JSONObject jsonObject = new JSONObject(response);
				
		    	screen_name = jsonObject.getString("screen_name");		
		    	id = jsonObject.getString("id");	
		    	name = jsonObject.getString("name");	
		    	profile_image_url = jsonObject.getString("profile_image_url");	
		    	lang = jsonObject.getString("lang");	
		    	location = jsonObject.getString("location");	
		    	followers_count = jsonObject.getString("followers_count");
		    	
		    	// Both variants are derived by replacing the first "_normal." pattern. For
		    	// example, "photo_normal.jpg" gives "photo_bigger.jpg" and "photo.jpg". A URL
		    	// without the pattern is copied unchanged into both.
		    	profile_image_url_big = profile_image_url.replace("_normal.","_bigger.");
		    	profile_image_url_original = profile_image_url.replace("_normal.",".");
		    	
		        GBLog.i(TAG, "TwitterPerson screen_name " + screen_name);
		        GBLog.i(TAG, "TwitterPerson id " + id);
		        GBLog.i(TAG, "TwitterPerson name " + name);
		        GBLog.i(TAG, "TwitterPerson profile_image_url " + profile_image_url);
		        GBLog.i(TAG, "TwitterPerson profile_image_url_big " + profile_image_url_big);
		        GBLog.i(TAG, "TwitterPerson profile_image_url_original " + profile_image_url_original);
		        GBLog.i(TAG, "TwitterPerson lang " + lang);
		        GBLog.i(TAG, "TwitterPerson location " + location);
		        GBLog.i(TAG, "TwitterPerson followers_count " + followers_count);
		        
			} catch (JSONException e) {
				e.printStackTrace();
		        GBLog.i(TAG, "TwitterPerson exception " + e.getMessage());
			}
		}
	
		public String getName() {
			return name;
		}
	
		public String getScreenName() {
			return screen_name;
		}
		
		public String getId() {
			return id;
		}
		
		public String getProfileImageURL() {
			return profile_image_url;
		}
		
		public String getBiggerProfileImageURL() {
			return profile_image_url_big;
		}
		
		public String getOriginalProfileImageURL() {
			return profile_image_url_original;
		}
		
		public String getLang() {
			return lang;
		}
		
		public String getLocation() {
			return location;
		}
		
		public String getFollowersCount() {
			return followers_count;
		}

	
	}
	
	// =============================================================================
	// Accessors and listener interfaces
	// =============================================================================
	
	public String getCallbackUrlforTwitter() {
		// A fixed value, unlike the consumer keys, which come from resources.
		return "goodbarberv2-oauth-twitter://callback";
	}
	
	public String getTwitterConsumerKey() {
		return TW_CONSUMER_KEY;
	}
	
	public String getTwitterConsumerSecret() {
		return TW_CONSUMER_SECRET;
	}	
	
	public Token getTwitterRequestToken() {
		return mReqToken;
	}	
	
	public  Token getTwitterAccessToken() {
		return mAccessToken;
	}	

	public interface TwitterSharerListener {
		public void tweetSuccessful();

		public void tweetError();
	}
	
	public interface TwitterFollowListener {
		public void isFollow(boolean isFollow);
		public void isFollowError(Exception e);

		public void followSuccessful(boolean isFollow);
		public void followError(Exception e);
		
	}

	
	/**
	 * True only when both consumer resource strings pass Utils.isStringValid and the auth-disabled
	 * setting is off. It reads resources directly, so it works before any login.
	 */
	public static boolean hasValidCredentialsAndAuthEnabled() {
		return
				Utils.isStringValid((GBApplication.getAppResources()
						.getString(R.string.twitter_consumer_key)))
				&& Utils.isStringValid((GBApplication.getAppResources()
						.getString(R.string.twitter_consumer_secret_key)))
				&& !Settings.getGbsettingsCompilationSharingAuthdisabled();
	}


	/**
	 * Blocking counterpart of RequestPersonTask's background request. It returns null when no
	 * token or service is present, on a non-success status, or on OAuthException. On success it
	 * also replaces the shared twitterPerson, but it neither updates the social user nor replays
	 * parked follow calls.
	 */
	public TwitterPerson retrieveTwitterPersonForGBUserApi() {
		
		TwitterPerson twitterSupportUser = null; 
		
        if(mAccessToken != null) {

            try {

                String  verifyCredentialsUrl = apiUrl("/1.1/account/verify_credentials.json");
                OAuthRequest request = new OAuthRequest(Verb.GET, verifyCredentialsUrl);
    			if(mTwitterService != null) {
	                mTwitterService.signRequest(mAccessToken, request);
	                Response response = request.send();
				if (response.isSuccessful()) {
					GBLog.i(TAG, "ok " + "\n" + response.getBody());
					twitterPerson = new TwitterPerson(response.getBody());
					twitterSupportUser = twitterPerson;
				} else
					GBLog.i(TAG, "error " + response.getBody());
                
    			}
            } catch (OAuthException e) {
                e.printStackTrace();
                GBLog.i(TAG, "RequestTask OAuthException " + e.getMessage());
            }
        }

        return twitterSupportUser;
	
	}
	

}
