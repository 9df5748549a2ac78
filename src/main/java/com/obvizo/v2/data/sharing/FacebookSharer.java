/*
 * Wraps the Facebook SDK's Session API in a process-wide singleton that handles login, logout,
 * posting to the feed, liking, unliking and checking whether links are liked. Each login method
 * builds a new Session, makes it the active session and opens it, and most other methods then
 * re-read Session.getActiveSession() into mFacebookSession rather than trusting the field.
 * mActivityWhoLoggedIn is set only by the login and logout methods, and setFBSocialUser,
 * setDontWantToConnectWithFacebook and checkForPermissions read it, so one of those must run
 * first. Network calls run asynchronously and report only through listener callbacks. Whether the
 * user is connected is also stored as a boolean flag in SharedPreferences.
 */
package com.obvizo.v2.data.sharing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.obvizo.currusco.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSharer {

    /**
     * Created eagerly when the class loads; nothing in this class sets it back to null, so the
     * null check in getInstance does not fire in practice.
     */
    private static FacebookSharer singleFacebookSharer = new FacebookSharer();
    /**
     * Asked for when a new session is opened without a cached token, and compared against the
     * session's permissions in checkForPermissions.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("user_birthday", "user_friends", "email");
    /**
     * Static and replaced on each call to doLoginFacebookUsingSharerStatusCallback;
     * doLoginFacebook leaves it unchanged and nothing here clears it.
     */
    private static FacebookSharerListener mFacebookChangesListener;

    /**
     * Null until a login or logout method runs; SharedPreferences access and the permission
     * request go through this activity.
     */
    private Activity mActivityWhoLoggedIn;
    /**
     * Overwritten by almost every method. The DELETE request in doUnlike reads this field when the
     * first response arrives, so it uses whatever session the field holds at that moment.
     */
    private Session mFacebookSession;

    private FacebookSharer() {}

    public static FacebookSharer getInstance() {
        if (singleFacebookSharer == null) {
            singleFacebookSharer = new FacebookSharer();
        }
        return singleFacebookSharer;
    }
    
    /**
     * Notified once the Facebook login started with
     * {@link #doLoginFacebookUsingSharerStatusCallback} has opened the session.
     */
    public interface FacebookSharerListener {
        public void updateUIAfterFacebookLogin();
    }

    /**
     * Opens a Facebook session and notifies the given listener once it is opened.
     * @param activity
     * @param listener
     */
    public void doLoginFacebookUsingSharerStatusCallback(Activity activity, FacebookSharerListener listener) {
        // Stored before the session is opened so that SessionStatusCallback can reach it when the
        // state changes.
        mFacebookChangesListener = listener;
        
        mFacebookSession = new Session(activity);
        // Making the new session active is what lets the other methods find it through
        // Session.getActiveSession().
        Session.setActiveSession(mFacebookSession);
        // A cached token (CREATED_TOKEN_LOADED) is reopened without asking for permissions; a
        // session that is neither opened nor closed is opened asking for PERMISSIONS with request
        // code 100; any other state falls back to openActiveSession with the login UI allowed.
        if (mFacebookSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            mFacebookSession.openForRead(new Session.OpenRequest(activity).setCallback(new SessionStatusCallback()));
        } else if (!mFacebookSession.isOpened() && !mFacebookSession.isClosed()) {
            mFacebookSession.openForRead(new Session.OpenRequest(activity).setPermissions(PERMISSIONS)
                    .setCallback(new SessionStatusCallback())
                    .setRequestCode(100));
        } else {
            Session.openActiveSession(activity, true, new SessionStatusCallback());
        }

        mActivityWhoLoggedIn = activity;
    }
    
    /**
     * Once the session is opened, notifies the listener and stores the Facebook social user.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            GBLog.d("FacebookSharer", "default session status callback called");
            if (mFacebookChangesListener != null) {
                // Only the OPENED state acts; other states and any exception passed in are
                // ignored, and with no listener set even the social user is not stored.
                if (state == (SessionState.OPENED)) {
                    mFacebookChangesListener.updateUIAfterFacebookLogin();
                    // Passes a null listener, so no creation callback is requested for this
                    // GBSocialUser.
                    setFBSocialUser(null);
                }
            }
        }
    };
    
    
    /**
     * Opens a Facebook session, reporting its state changes to the given callback.
     * @param activity
     * @param callback
     */
    public void doLoginFacebook(Activity activity, final Session.StatusCallback callback) {
        // Uses the same three-way opening logic as the method above, but it reports to the
        // caller's callback, so the caller is responsible for calling setFBSocialUser after a
        // successful open.
        mFacebookSession = new Session(activity);
        Session.setActiveSession(mFacebookSession);
        if (mFacebookSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            mFacebookSession.openForRead(new Session.OpenRequest(activity).setCallback(callback));
        } else if (!mFacebookSession.isOpened() && !mFacebookSession.isClosed()) {
            mFacebookSession.openForRead(new Session.OpenRequest(activity).setPermissions(PERMISSIONS)
                    .setCallback(callback).setRequestCode(100));
        } else {
            Session.openActiveSession(activity, true, callback);
        }

        mActivityWhoLoggedIn = activity;
    }
    
    public void doLogoutFacebook(Activity activity) {
        mActivityWhoLoggedIn = activity;
        // With no active session, only the stored flag is reset. With an open session, the flag is
        // reset and the cached token is cleared, so the next login cannot take the
        // CREATED_TOKEN_LOADED branch. An already closed session leaves both untouched.
        mFacebookSession = Session.getActiveSession();
        if (mFacebookSession == null ) {
            // No session: only reset the stored Facebook connection flag
            setDontWantToConnectWithFacebook();
        } else if( !mFacebookSession.isClosed()) {
            setDontWantToConnectWithFacebook();
            mFacebookSession.closeAndClearTokenInformation();
        }
    }
    
    private void setDontWantToConnectWithFacebook() {
        // The preferences file name is the sandbox prefix followed by
        // SOCIAL_NETWORK_SHARED_PREFERENCES, the same file setFBSocialUser sets to true.
        SharedPreferences settings = mActivityWhoLoggedIn.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false);
        // commit() writes synchronously before returning.
        editor.commit();
    }

    public boolean isLoggedOnFacebook(){
    	mFacebookSession = Session.getActiveSession();
        // Reads the active session fresh, so this is true only when a session exists and is open.
        return mFacebookSession != null && mFacebookSession.isOpened();
    }
    

    /**
     * Receives the results of the like, unlike and "are liked" requests.
     */
    public interface FacebookSharerLikesListener {
        public void onLikeSuccess();
        public void onLikeError();
        public void onUnlikeError();
        public void onUnlikeSuccess();
        public void updateLikedItems(List<Boolean> areLiked);
    }

    /**
     * Call for sharing some content to user's Facebook profile
     * @param message
     * @param link
     * @param listener
     */
    public void doShareFacebook(final String message, final String link, final SharingManagerActivity listener){

        mFacebookSession = Session.getActiveSession();
        // With no open session the method returns silently and the listener is never called.
        if (mFacebookSession != null && mFacebookSession.isOpened()) {

            Bundle postParams = new Bundle();
            postParams.putString("message", message);
            // The link is optional; without it only the message is posted.
            if (link != null) {
                postParams.putString("link", link);
            }

            Request request = new Request(mFacebookSession, "/me/feed", postParams, HttpMethod.POST,
                    new Request.Callback() {
                        @Override public void onCompleted(Response response) {
                            GBLog.d("Facebook Sharer", response.toString());
                            if (response.getError() != null) {
                                listener.facebookShareError();
                            } else {
                                listener.facebookShareSuccessful();
                            }
                        }
                    });

            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();
        }
    }

    public void getAreLikesItems(List<String> listLinks, final FacebookSharerLikesListener listener) {

        // A null or empty list returns without calling the listener at all.
        if (listLinks != null && listLinks.size() != 0) {

            String fqlMultiQuery = getAreLikedJsonQueryString(listLinks); // Requesting several likes

            Bundle params = new Bundle();
            params.putString("q", fqlMultiQuery);

            mFacebookSession = Session.getActiveSession();
            // Sends all the queries in one GET to /fql, with the JSON multi-query as parameter q.
            Request request = new Request(mFacebookSession, "/fql", params, HttpMethod.GET,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            
                            GBLog.v("FacebookSharer", "Result: " + response.toString());
                            
                            ArrayList<Boolean> areLikedList = new ArrayList<Boolean>();
                            LinkedHashMap<Integer, Boolean> areLikedMap = new LinkedHashMap<Integer, Boolean>();
                            try {
                                JSONArray queryResponsesArray = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
                                for (int i = 0; i<queryResponsesArray.length();i++) {
                                    JSONObject query = queryResponsesArray.getJSONObject(i);
                                    // Each response entry carries its query key in "name"; a
                                    // non-empty fql_result_set means the user's like row exists
                                    // for that link.
                                    areLikedMap.put(query.getInt("name"), query.getJSONArray("fql_result_set").length() != 0 );
                                }
                                // Rebuilds the results in link order by looking up keys 0 to size
                                // minus 1. For entries returned as 2, 0, 1, the map is {2:x, 0:y,
                                // 1:z} and the list becomes [y, z, x]. If only keys 0 and 2 came
                                // back, the size is 2, so only key 0 is read and the list has one
                                // element.
                                for (int i = 0; i<areLikedMap.size();i++) {
                                    if (areLikedMap.containsKey(i)) {
                                        areLikedList.add(areLikedMap.get(i));
                                    }
                                }
                            } catch (Exception e) {
                                GBLog.d("FacebookSharer", e.toString());
                                
                            }
                            listener.updateLikedItems(areLikedList);
                        }
                    });

            // Sent as a batch of one request.
            Request.executeBatchAsync(request);

            }
        }

        /**
         * Each query is keyed by its position in listLinks. For two links the result is
         * {"0":"SELECT …'a'","1":"SELECT …'b'"}.
         */
        private String getAreLikedJsonQueryString(List<String> listLinks) {
            String jsonQuery = "{";
            for (int i=0 ; i<listLinks.size() ; i++) {
                jsonQuery += "\"" + String.valueOf(i) + "\":\"" + getIsLikedQueryString(listLinks.get(i)) + "\",";
            }
            // Drops the trailing comma before closing the object. This requires a non-empty list:
            // an empty one would lose the opening brace and return just "}". getAreLikesItems
            // checks for that first.
            jsonQuery = jsonQuery.substring(0, jsonQuery.length() - 1) + "}";
            return jsonQuery;
        }

        private String getIsLikedQueryString(String link) {
            // Returns a row only when the current user has liked exactly this URL, which is why an
            // empty result set means not liked.
            return "SELECT user_id FROM url_like WHERE user_id = me() AND url = '" + link + "'";
        }

    /**
     * Call for liking a web page on user's Facebook profile
     * @param context
     * @param link
     * @param listener
     */
    public void doLike(Context context, final String link, final FacebookSharerLikesListener listener){

        // A non-cancelable dialog blocks the screen until the callback dismisses it.
        final ProgressDialog likeProgress = new ProgressDialog(context);
        likeProgress.setMessage(Languages.getPleaseWait());
        likeProgress.setCancelable(false);
        likeProgress.show();

        mFacebookSession = Session.getActiveSession();

        Bundle postParams = new Bundle();
        postParams.putString("object", link);

        Request request = new Request(mFacebookSession, "/me/og.likes", postParams, HttpMethod.POST,
                new Request.Callback() {
                    @Override public void onCompleted(Response response) {
                        GBLog.v("FacebookSharer", "Result: " + response.toString());
                        likeProgress.dismiss();
                        try{
                            // Failed requests are inspected through the error's raw body,
                            // successful ones through the graph object, so both go through the
                            // same "error" check.
                            JSONObject json = (response.getError() != null) ? response.getError().getRequestResultBody() : response.getGraphObject().getInnerJSONObject();
                            if (json.has("error")) {
                                // Error code 3501 is reported as a successful like; any other
                                // error code goes to onLikeError.
                                if (json.getJSONObject("error").getInt("code") == 3501) {
                                    listener.onLikeSuccess();
                                } else {
                                    listener.onLikeError();
                                }
                            } else {
                                listener.onLikeSuccess();
                            }
                        } catch(JSONException e) {
                            GBLog.w("FacebookSharer", "error parsing JSON");
                            listener.onLikeError();
                        } catch (Exception e) {
                            GBLog.w("FacebookSharer", e.toString());
                            listener.onLikeError();
                            likeProgress.dismiss();
                        }
                    }
                });

        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

    /**
     * Call for unliking a web page on user's Facebook profile
     * @param context
     * @param link
     * @param listener
     */
    public void doUnlike(Context context, final String link, final FacebookSharerLikesListener listener){

        final ProgressDialog likeProgress = new ProgressDialog(context);
        likeProgress.setMessage(Languages.getPleaseWait());
        likeProgress.setCancelable(false);
        likeProgress.show();

        mFacebookSession = Session.getActiveSession();

        Bundle postParams = new Bundle();
        postParams.putString("object", link);
        // Unliking takes two steps: this GET on /me/og.likes for the link finds the like's id, and
        // a DELETE on that id then removes it.
        Request request = new Request(mFacebookSession, "/me/og.likes", postParams, HttpMethod.GET,
                new Request.Callback() {
                    @Override public void onCompleted(Response response) {
                        GBLog.v("FacebookSharer", "Result: " + response.toString());

                        try{
                            JSONArray likeResultData = response.getGraphObject().getInnerJSONObject().getJSONArray("data");

                            // An empty result means there is no like to remove, which is reported
                            // as success.
                            if (likeResultData.length() != 0) {
                                String idLike = likeResultData.getJSONObject(0).getString("id");
                                final Request unlikeRequest = new Request(mFacebookSession, idLike, null, HttpMethod.DELETE,
                                        new Request.Callback() {
                                            @Override public void onCompleted(Response innerResponse) {
                                                GBLog.v("FacebookSharer", "Result unlike: " + innerResponse.toString());
                                                likeProgress.dismiss();
                                                try {
                                                    JSONObject json = (innerResponse.getError() != null) ? innerResponse.getError().getRequestResultBody() : innerResponse.getGraphObject().getInnerJSONObject();
                                                    if (json.has("error")) {
                                                        listener.onUnlikeError();
                                                    } else {
                                                        listener.onUnlikeSuccess();
                                                    }
                                                } catch (Exception e) {
                                                    GBLog.w("FacebookSharer", "error parsing response 2");
                                                    listener.onUnlikeSuccess();
                                                }
                                            }
                                        });
                                RequestAsyncTask unlikeTask = new RequestAsyncTask(unlikeRequest);
                                unlikeTask.execute();
                            } else {
                                likeProgress.dismiss();
                                listener.onUnlikeSuccess();
                            }
                        } catch(JSONException e) {
                            GBLog.w("FacebookSharer", "error parsing JSON");
                            listener.onUnlikeError();
                            likeProgress.dismiss();
                        } catch (Exception e) {
                            GBLog.w("FacebookSharer", e.toString());
                            listener.onUnlikeError();
                            likeProgress.dismiss();
                        }
                    }
                });

        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }


    /**
     * Checks that the session has all permissions needed by the application, and requests them otherwise
     */
    public void checkForPermissions() {

        // Requires an active session and an earlier login or logout call. Any missing permission
        // from PERMISSIONS triggers a request for the whole list through mActivityWhoLoggedIn.
        mFacebookSession = Session.getActiveSession();
        List<String> currentPermissions = mFacebookSession.getPermissions();
        if (!isSubsetOf(PERMISSIONS, currentPermissions)) {
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivityWhoLoggedIn, PERMISSIONS);
            mFacebookSession.requestNewReadPermissions(newPermissionsRequest);
        }
    }

    /**
     * True when every element of subset is in superset; an empty subset gives true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    
    public void setFBSocialUser(final GBSocialUser.OnCreateSocialUserListener listener) {
        
    	// Refreshes the field so that the GBSocialUser below wraps whichever session is currently
    	// active.
    	mFacebookSession = Session.getActiveSession();

        // Remember that the user is connected to Facebook
        SharedPreferences settings = mActivityWhoLoggedIn.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, true);
        editor.commit();

        // The listener is passed through unchanged and may be null, as it is when this is called
        // from SessionStatusCallback.
        StatsManager.setSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK, new GBSocialUser(mFacebookSession, listener));
    }

    public static boolean hasValidCredentialsAndAuthEnabled() {
        // True only when the app_id_facebook resource passes Utils.isStringValid and the
        // compilation setting getGbsettingsCompilationSharingAuthdisabled() returns false.
        return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.app_id_facebook))
                && !com.obvizo.v2.data.Settings.getGbsettingsCompilationSharingAuthdisabled();
    }

    public static boolean hasValidCredentials() {
    	// Same resource check as above, without the compilation setting.
    	return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.app_id_facebook));
    }
    
    public Session retrieveFacebookUserForGBUserApi(){
        // May return null when no session has been made active.
        mFacebookSession = Session.getActiveSession();
        return mFacebookSession;
    }

    
}
