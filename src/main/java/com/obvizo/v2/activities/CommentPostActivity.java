/*
 * Lets a user write and submit a comment on an item. The name, email and body fields fill
 * placeholders in a URL template, and the result is sent as a GET request, with the logged-in
 * social identity appended when comments need authentication. The form views, the progress dialog
 * and the context are static, so that the static listener and refreshUi can reach them. refreshUi
 * runs on resume, on every text change and when a Facebook social user finishes building, and it
 * toggles the login overlay and the post button. The name and email are saved to shared
 * preferences on each post attempt and reloaded in the next onCreate.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;
import com.obvizo.v2.views.CommonNavbarButton;
import com.nineoldandroids.view.ViewHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CommentPostActivity extends GBNavbarActivity implements TextWatcher {

  private static final String TAG = CommentPostActivity.class.getSimpleName();

  private String postCommentUrl;
  private TextView postTitle;
  /**
   * Static so the static refreshUi can read them; each onCreate overwrites them with the newest
   * instance's views.
   */
  private static EditText postUsername;
  private static EditText postMail;
  private static EditText postBody;
  static CommonNavbarButton postButton;

  private static ViewGroup loginView;
  private TextView loginTitle;
  private ImageButton facebookLogin;
  private ImageButton twitterLogin;

  /**
   * Created by onCreateSocialUser and cleared by onFinishSocialUser; null means no dialog is
   * showing.
   */
  private static ProgressDialog mProgressDialog;
  /**
   * The last created activity, used by the static listener as the context for the progress dialog.
   */
  private static Context mContext;

  /**
   * Set once refreshUi fills the username from a social account; being static, it persists across
   * instances for the life of the process.
   */
  private static boolean mSocialUserAlreadySet = false;

  private String itemId;
  private String itemTitle;

  /**
   * Passed to setFBSocialUser after a Facebook session opens. onCreateSocialUser shows a dialog
   * only if none is open, and onFinishSocialUser acts only if a dialog is showing, so a finish
   * without a prior create does nothing.
   */
  private static GBSocialUser.OnCreateSocialUserListener mSocialUserListener = new GBSocialUser.OnCreateSocialUserListener() {
    @Override
    public void onFinishSocialUser() {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
        // Refreshes after the dialog closes, so the overlay can hide and the username can be
        // filled from the now complete social user.
        refreshUi();
      }
    }

    @Override
    public void onCreateSocialUser() {
      if (mProgressDialog == null)
        mProgressDialog = ProgressDialog.show(mContext, "", "please wait...");
    }
  };

  /**
   * The caller gets RESULT_OK for requestCode only after a successful
   * post.
   */
  public static void startActivity(Activity from, String postCommentsUrl, String itemId, String itemTitle, String sectionId, int requestCode) {
    // These keys must match the ones onCreate reads; "sectionIndex" is not read anywhere in this
    // class.
    Intent intent = new Intent(from, CommentPostActivity.class);
    intent.putExtra("sectionIndex", sectionId);
    intent.putExtra("postCommentUrl", postCommentsUrl);
    intent.putExtra("itemId", itemId);
    intent.putExtra("itemTitle", itemTitle);
    from.startActivityForResult(intent, requestCode);
    // Slides the form up from the bottom; every exit uses swipe_out_top_to_bottom to reverse it.
    from.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    // The extras must be present, so the activity has to be started with the extras that
    // startActivity puts in.
    Bundle b = getIntent().getExtras();
    postCommentUrl = b.getString("postCommentUrl");
    itemId = b.getString("itemId");
    itemTitle = b.getString("itemTitle");

    // The layout is inflated into mContent, the base activity's container, and this must happen
    // before the findViewById calls below.
    getLayoutInflater().inflate(R.layout.comment_post_activity, mContent, true);

    postTitle = (TextView) findViewById(R.id.comments_post_title);
    postUsername = (EditText) findViewById(R.id.comments_post_username);
    postMail = (EditText) findViewById(R.id.comments_post_mail);
    postBody = (EditText) findViewById(R.id.comments_post_body);

    loginView = (ViewGroup) findViewById(R.id.comments_loginview);
    loginTitle = (TextView) findViewById(R.id.comments_login_title);
    facebookLogin = (ImageButton) findViewById(R.id.comments_login_facebook);
    twitterLogin = (ImageButton) findViewById(R.id.comments_login_twitter);

    /* app specific -- set rtl */
    if (Settings.getGbsettingsSectionsIsrtl(mSectionId)) {
      postTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      postUsername.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      postMail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      // The body gets only RIGHT, without CENTER_VERTICAL, unlike the single-line fields above it.
      postBody.setGravity(Gravity.RIGHT);
    }

    mNavBar.overrideNavbarTextIfAny(Languages.getCommentsTitle());

    final String navbarBgUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
    int navbarButtoncolor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
    float navbarButtonopacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
    // Both navbar buttons share this color, with the section opacity folded into it.
    navbarButtoncolor = UiUtils.addOpacity(navbarButtoncolor, navbarButtonopacity);

    CommonNavbarButton backButton = new CommonNavbarButton(this);
    // The back and post buttons differ only in their label and their last two flags.
    backButton.initUI(this, Languages.getCancel(), Settings.getGbsettingsNavbarButtoniconcolor(),
        DataManager.instance().getSettingsBitmap(navbarBgUrl), navbarButtoncolor, null,
        CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);

    mNavBar.addLeftButton(backButton, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
      }
    });

    postButton = new CommonNavbarButton(this);
    postButton
        .initUI(this, Languages.getPostTitle(), Settings.getGbsettingsNavbarButtoniconcolor(),
            DataManager.instance().getSettingsBitmap(navbarBgUrl), navbarButtoncolor, null,
            CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, ViewGroup.LayoutParams.WRAP_CONTENT, false, true);

    mNavBar.addRightButton(postButton, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Saved before the request, so the values are kept even if posting fails; onCreate reloads
        // them next time.
        SharedPreferences.Editor e = getSharedPreferences(GBApplication.getSandboxDirPrefix()+"GB_USER_INFORMATIONS", MODE_PRIVATE).edit();
        e.putString("username", postUsername.getText().toString());
        e.putString("usermail", postMail.getText().toString());
        e.commit();

        AsyncTask<String, Void, Boolean> postCommentTask = new AsyncTask<String, Void, Boolean>() {

          @Override
          protected void onPreExecute() {
            // Disabled for the whole request so a second tap cannot start a second post;
            // onPostExecute enables it again.
            postButton.setEnabled(false);
            super.onPreExecute();
          }

          @Override
          protected Boolean doInBackground(String... arg0) {
            try {
              // Each value is URL-encoded before substitution so spaces, & and = cannot break the
              // query; for example "a b&c" becomes "a+b%26c".
              String name = URLEncoder.encode(postUsername.getText().toString(), "UTF-8");
              String mail = URLEncoder.encode(postMail.getText().toString(), "UTF-8");
              String body = URLEncoder.encode(postBody.getText().toString(), "UTF-8");

              // String.replace swaps every occurrence of each placeholder, not just the first one.
              String completeUrl = postCommentUrl.replace("[name]", name).replace("[email]", mail).replace("[content]", body);
              
              // Facebook wins when both services are logged in; Twitter is checked only when
              // Facebook is not.
              if (Settings.getGbsettingsAuthentificationComments()) {
                GBSocialUser userToUse = null;
                if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
                  userToUse = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
                } else if (TwitterSharer.getInstance().isLoggedOnTwitter()) {
                  userToUse = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER);
                }

                if (userToUse != null) {
                  String socialType = URLEncoder.encode(userToUse.mSocialServiceType, "UTF-8");
                  String socialUserId = URLEncoder.encode(userToUse.mUserId, "UTF-8");
                  // Falls back to the email when the social username is empty.
                  String socialUserName = URLEncoder.encode(userToUse.mUsername.length() != 0 ? userToUse.mUsername : userToUse.mEmail, "UTF-8");
                  // The parameters are appended with a leading &, so the template must already
                  // contain a query string.
                  completeUrl += "&socialType=" + socialType + "&socialUserId=" + socialUserId + "&socialUsername=" + socialUserName;
                }
              }

              // The comment is sent with GET, so the whole encoded body travels in the URL.
              HttpResult r = HttpClient2.instance().get(completeUrl, null);

              if (!r.is2XX())
                return false;

              // A status of "pending" counts as success; otherwise stat must equal "ok". Any other
              // response, including one with both keys missing, counts as failure.
              JSONObject json = new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
              String status = json.optString("status");
              if ("pending".equals(status))
                return true;

              String stat = json.optString("stat");
              return "ok".equals(stat);
            } catch (Exception e) {
              GBLog.e(TAG, "Error while posting comment", e);
              return false;
            }
          }

          @Override
          protected void onPostExecute(Boolean result) {
            // A toast is shown in both cases, with the text chosen by the result.
            String s = result.booleanValue() ? Languages.getCommentPosted() : Languages.getCommentNotPosted();
            Toast.makeText(CommentPostActivity.this, s, Toast.LENGTH_LONG).show();

            postButton.setEnabled(true);
            if (result) {
              // Tracking, RESULT_OK and closing happen only on success; on failure the form stays
              // open with its text for another try.
              StatsManager.getInstance().trackItemCommented(itemId, mSectionId, itemTitle);
              setResult(RESULT_OK, new Intent());
              finish();
              overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
            }

            super.onPostExecute(result);
          }

        };

        // Runs with no arguments; doInBackground never reads arg0.
        postCommentTask.execute();
      }
    });

    /******************************/
    /* FORM FIELDS */
    /******************************/

    postTitle.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
    postTitle.setText(Languages.getPostTitle());

    postUsername.setTextColor(Color.BLACK);
    postUsername.setHint(Languages.getUsername()+"*");
    // All three fields report to afterTextChanged, which reruns refreshUi, so the post button
    // follows every keystroke.
    postUsername.addTextChangedListener(this);

    postMail.setTextColor(Color.BLACK);
    postMail.setHint(Languages.getEmail()+"*");
    postMail.addTextChangedListener(this);

    postBody.setTextColor(Color.BLACK);
    postBody.setHint(Languages.getEnterText());
    postBody.addTextChangedListener(this);

    if (Settings.getGbsettingsAuthentificationComments()) {
      boolean facebookActivated = FacebookSharer.hasValidCredentialsAndAuthEnabled();
      boolean twitterActivated = TwitterSharer.hasValidCredentialsAndAuthEnabled();

      // Consumes every touch so the form beneath cannot be used while the overlay is showing.
      loginView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });

      loginTitle.setText(Languages.getConnectToSubmit());

      /*****************/
      /* FACEBOOK */
      /****************/
      facebookLogin.setVisibility(facebookActivated ? View.VISIBLE : View.GONE);
      // Once the Facebook session reaches OPENED, the social user is built with
      // mSocialUserListener, which shows a progress dialog and refreshes the UI when done.
      facebookLogin.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          FacebookSharer.getInstance().doLoginFacebook(CommentPostActivity.this, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
              if (state == SessionState.OPENED) {
                FacebookSharer.getInstance().setFBSocialUser(mSocialUserListener);
              }
            }
          });
        }
      });

      /**************/
      /* TWITTER */
      /**************/
      twitterLogin.setVisibility(twitterActivated ? View.VISIBLE : View.GONE);
      twitterLogin.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // No callback is passed here; the Twitter state is next read by refreshUi, for example
          // in onResume.
          TwitterSharer.getInstance().doLoginToTwitter(CommentPostActivity.this);
        }
      });
    }

    SharedPreferences sp = getSharedPreferences(GBApplication.getSandboxDirPrefix()+"GB_USER_INFORMATIONS", Activity.MODE_PRIVATE);
    String previousUsernameUsed = sp.getString("username", null);
    String previousEmailUsed = sp.getString("usermail", null);

    boolean shouldLog = Settings.getGbsettingsAuthentificationComments();

    // When authentication is required, the saved username is not restored, leaving the field empty
    // so refreshUi can fill it from the social account. The email is restored either way.
    if (!shouldLog && previousUsernameUsed != null && previousUsernameUsed.length() > 0) {
      postUsername.setText(previousUsernameUsed);
    }

    if (previousEmailUsed != null && previousEmailUsed.length() > 0) {
      postMail.setText(previousEmailUsed);
    }
  }

  /**
   * Recomputes the overlay visibility, the one-time username fill and the post button state from
   * the current logins and field contents. It uses the static views, so it acts on the most
   * recently created instance.
   */
  private static void refreshUi() {
    GBLog.i(TAG, "Twitter : " + (TwitterSharer.getInstance().getTwitterAccessToken() != null));
    GBLog.i(TAG, "Facebook : " + FacebookSharer.getInstance().isLoggedOnFacebook());

    boolean shouldLog = Settings.getGbsettingsAuthentificationComments();
    
    boolean isConnectedFacebook = FacebookSharer.getInstance().isLoggedOnFacebook();
    boolean isConnectedTwitter = TwitterSharer.getInstance().getTwitterAccessToken() != null;
    
    boolean isConnected = isConnectedFacebook || isConnectedTwitter;
    GBLog.i(TAG, "Should log " + shouldLog + " , is logged " + isConnected);
    // The overlay shows only when authentication is required and neither service is connected.
    // Twitter counts as connected here whenever an access token exists.
    loginView.setVisibility(shouldLog && !isConnected ? View.VISIBLE : View.GONE);

    // Fill an empty username once with the name of the logged in social user
    if ((postUsername.getText() == null || postUsername.getText().length() == 0) && !mSocialUserAlreadySet) {
      // The flag is set when a name is filled in, so a form opened before the login fills it
      // once the login is done. Being static, it stays set for later instances of this screen.
      // Facebook is used only once its social user is complete. Twitter needs only an access
      // token.
      if (isConnectedFacebook && StatsManager.getInstance().isFbSocialUserComplete()) {
        GBSocialUser fbSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
        mSocialUserAlreadySet = true;
        postUsername.setText(fbSocialUser.mName);
      } else if(isConnectedTwitter) {
        GBSocialUser twitterSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER);
        mSocialUserAlreadySet = true;
        postUsername.setText(twitterSocialUser.mName);
      }
    }

    boolean canPost = postUsername.length() > 0 && postMail.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(postMail.getText()).matches() && postBody.length() > 0;

    postButton.setEnabled(canPost);
    // Half opacity marks the disabled state, since setEnabled alone may not change how the button
    // looks.
    ViewHelper.setAlpha(postButton, canPost ? 1f : 0.5f);

  }

  @Override
  public void onStart() {
    super.onStart();
    // Counts started screens; onStop decrements the count and stops tracking when it reaches zero,
    // so tracking stays on while any counted screen is visible.
    GBApplication.incrementCounter();
    if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
      StatsManager.getInstance().startTracking();
    }
    StatsManager.getInstance().startTrackingExternStats(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    StatsManager.getInstance().trackPageView("PostComment");
    if (FacebookSharer.hasValidCredentials()) {
      // Facebook app events are activated only when valid Facebook credentials are configured.
      AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
    }
    // Refreshing here picks up logins and field changes made while the activity was not in the
    // foreground.
    refreshUi();
  }

  @Override
  public void onStop() {
    GBApplication.decrementCounter();
    if (GBApplication.getCounterStateForBackground() == 0) {
      StatsManager.getInstance().stopTracking();
    }
    StatsManager.getInstance().stopTrackingExternStats(this);
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    // Finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
    finish();
    overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Only this hook does any work; the other two TextWatcher methods are required by the
    // interface and are left empty.
    refreshUi();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every activity result, whatever its request code, is forwarded to the active Facebook
    // session.
    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
  }

}
