/*
 * Builds a classic submission form for one section: a navbar with a back button and a send button,
 * a themed background, an author field, a message field, and an image preview except when the
 * submit type is "article". Tapping send runs prepareAndCheckFieldsForSubmission and calls
 * doSubmission only when it returns true. On sections that require auth, the send button starts
 * disabled, and connectWithFacebook or connectWithTwitter turn it on once a stored social user
 * exists. Otherwise those methods start a login and record mSocialService, so onStart can repeat
 * the connection when the activity comes back.
 */
package com.obvizo.v2.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

public class SubmitDetailClassicActivity extends AbstractSubmitDetailActivity {

	private CommonNavbarButton returnButton;
	private CommonNavbarButton sendButton;
	
	private ImageView mediaImageView;
	private EditText emailEditText;
	
	private RelativeLayout obtrusiveConnectionView;
	private Button fbConnectionButton;
	private Button twConnectionButton;
	private EditText messageEditText;
	
	private RelativeLayout mEmailEdittextBackground;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The layout is inflated before super.onCreate, so findViewById calls in the overridden
        // initView methods below resolve against this layout whenever they run.
        setContentView(R.layout.submit_classic_detail_activity);
        
        super.onCreate(savedInstanceState);
        
        // Starts with no pending login, so onStart does nothing until a connect method records
        // which service it sent the user to.
        mSocialService = null;
        
        CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
        navbar.initUI(mSectionId, -1);
        
        //Check if the text should be aligned on the right
		boolean isRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        
        //RETURN BUTTON
        returnButton = CommonNavbarButton.createBackButton(this,mSectionId);
        
        navbar.addLeftButton(returnButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
      //SEND BUTTON
    	String buttonBackgroundUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
    	int buttonBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
	    float opacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
	    
	    // The navbar colour and opacity from settings are merged into one colour for the rounded
	    // send button.
	    buttonBackgroundColor = UiUtils.addOpacity(buttonBackgroundColor, opacity);
	    
	    sendButton = new CommonNavbarButton(this);
		sendButton.initUI(	this,
						  	Settings.getGbsettingsSectionsPostbuttontitle(mSectionId),
							Settings.getGbsettingsNavbarButtoniconcolor(),
							DataManager.instance().getSettingsBitmap(buttonBackgroundUrl),
							buttonBackgroundColor,
							null,
							CommonNavbarButton.CommonNavbarButtonType.ROUNDED,
							mSectionId,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							false,
							true);
		
		navbar.addRightButton(sendButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(prepareAndCheckFieldsForSubmission()) {
					doSubmission();
				}
			}
		});
		
		ImageView background = (ImageView)findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        //Set the default background.
        background.setImageDrawable(backgroundDrawable);
	
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

        RelativeLayout submitLayoutContainer = (RelativeLayout) findViewById(R.id.submit_detail_classic_container);
        submitLayoutContainer.setPadding(marginLeft, marginTop, marginRight, marginBottom);
        
        
        LinearLayout innerContainer = (LinearLayout) findViewById(R.id.submit_detail_classic_container_2);
        int containerPadding = getResources().getDimensionPixelOffset(R.dimen.submit_detail_classic_container_padding);
        innerContainer.setPadding(containerPadding, containerPadding, containerPadding, containerPadding);
        
        //The list background color 
	    float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
	    innerContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), backgroundOpacity));
		
	    emailEditText = (EditText) findViewById(R.id.submit_detail_classic_email_edittext);
	    emailEditText.setHint(Settings.getGbsettingsSectionsServicesAuthorplaceholder(mSectionId, mServiceIndex));
	    
	    mEmailEdittextBackground =  (RelativeLayout) findViewById(R.id.submit_detail_classic_edittext_background);
	    
	    messageEditText = (EditText) findViewById(R.id.submit_detail_classic_text_edittext);
	    messageEditText.setHint(Settings.getGbsettingsSectionsServicesYourtextplaceholder(mSectionId, mServiceIndex));
	    
	    if(isRtl) {
			emailEditText.setGravity(Gravity.RIGHT);
			messageEditText.setGravity(Gravity.RIGHT);
			
		}
	    
	    mediaImageView = (ImageView) findViewById(R.id.submit_detail_classic_media);
	    RelativeLayout mediaContainer = (RelativeLayout) findViewById(R.id.submit_detail_classic_media_container);
	    RelativeLayout messageContainer = (RelativeLayout) findViewById(R.id.submit_detail_classic_text_edittext_container);
	    
	    // For "article" submissions the media preview is removed, and the message container gets
	    // zero height with weight 9 so it stretches to fill the inner LinearLayout. The section's
	    // top margin is reused as its top margin.
	    if(mSubmitType.contentEquals("article")) {
	    	
	    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	    																 0,
	    																 9);
	    	
			lp.setMargins(0, marginTop,0,0);
	   
	    	mediaContainer.setVisibility(View.GONE);
	    	
	    	messageContainer.setLayoutParams(lp);
	    	
	    	// The default "add description" hint makes no sense without media, so it is swapped
	    	// for the plain "enter text" hint.
	    	if(messageEditText.getHint().toString().contains(Languages.getAddDescription())){
	    		
	    		messageEditText.setHint(Languages.getEnterText());
	    	}
	    	

	    }
	    
	    // With auth on, sending stays blocked until a connect method finds a social user and
	    // enables the button again.
	    if(Settings.getGbsettingsSectionsAuth(mSectionId)) {
	    	sendButton.setEnabled(false);
	    }
	    
	}
    
    @Override
    public void onStart() {
       
    	super.onStart();
    	
    	// When the user comes back from a login screen, the pending service is retried only if its
    	// sharer now reports a session. The connect method then fills the form.
    	if(mSocialService != null) {
    		
	    	if (mSocialService.contentEquals(GBSocialUser.SERVICE_TYPE_FACEBOOK) && FacebookSharer.getInstance().isLoggedOnFacebook()) {
				connectWithFacebook();
			}
			
			if (mSocialService.contentEquals(GBSocialUser.SERVICE_TYPE_TWITTER) && TwitterSharer.getInstance().isLoggedOnTwitter()) {
				connectWithTwitter();
			}
	    	
    	}
 
    }

	@Override
	protected boolean prepareAndCheckFieldsForSubmission() {
		
		boolean fieldsOk = true;
		mPostAuthor = emailEditText.getText().toString();
		
		// Fails when the author text is rejected by isStringValid. It also fails when the section
		// turns on email checking and the author does not match the pattern. The message itself is
		// not checked and is read only when the author passes, so a failed check leaves
		// mPostContent unchanged.
		if(!Utils.isStringValid(mPostAuthor) || (Settings.getGbsettingsSectionsEmailregex(mSectionId) && !Utils.isRegexValid(mPostAuthor, "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$"))) {
			
			animateFieldError(mEmailEdittextBackground, Color.parseColor("#DADADA"));
			
			//The author field is empty or not a valid email
			fieldsOk = false;
			
		} else {
			mPostContent = messageEditText.getText().toString();
		}
		
		return fieldsOk;
		
	}

	@Override
	protected void connectWithFacebook() {
		
			// A stored Facebook user unlocks the form: the overlay is hidden, the message becomes
			// editable, and the author is filled with the user's name and shown as fixed text. The
			// author field stays disabled from initViewToConnectToService. With no stored user, a
			// login is started and onStart finishes the job.
			GBSocialUser fbSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
			
			if(fbSocialUser != null) {
				
				obtrusiveConnectionView.setVisibility(View.GONE);
				messageEditText.setEnabled(true);
				emailEditText.setText(fbSocialUser.mName);
				emailEditText.setGravity(Gravity.CENTER_HORIZONTAL);
				emailEditText.setBackgroundColor(Color.TRANSPARENT);
				emailEditText.setTextColor(Color.DKGRAY);
				mEmailEdittextBackground.setBackgroundColor(Color.TRANSPARENT);
				sendButton.setEnabled(true);
			
			} else {
			
				mSocialService = GBSocialUser.SERVICE_TYPE_FACEBOOK;
				FacebookSharer.getInstance().doLoginFacebook(this,statusCallback);
			
			}
		}

	@Override
	protected void connectWithTwitter() {
		
			// Same flow as the Facebook path, but the author is filled with the Twitter username
			// rather than the display name, and login needs no callback argument.
			GBSocialUser twSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER);
			
			if(twSocialUser != null) {
				
				obtrusiveConnectionView.setVisibility(View.GONE);
				messageEditText.setEnabled(true);
				emailEditText.setText(twSocialUser.mUsername);
				emailEditText.setGravity(Gravity.CENTER_HORIZONTAL);
				emailEditText.setBackgroundColor(Color.TRANSPARENT);
				emailEditText.setTextColor(Color.DKGRAY);
				mEmailEdittextBackground.setBackgroundColor(Color.TRANSPARENT);
				sendButton.setEnabled(true);
	
			} else {
	
				mSocialService = GBSocialUser.SERVICE_TYPE_TWITTER;
				TwitterSharer.getInstance().doLoginToTwitter(this);
	
			}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void takeBitmapAndSetItInImageView() {
		
		// A bitmap that was already decoded is shown again as is. Otherwise the file is decoded to
		// fit the view's current size.
		if(mSelectedImage == null) {
        	
	    	int width = mediaImageView.getWidth();  
	    	int height = mediaImageView.getHeight();
	    	
	    	// Before layout the view is 0 by 0. Then nothing is decoded and mSelectedImage stays
	    	// null, so the call is made again once the view is laid out.
	    	if(width != 0 && height != 0) {
	    	 
		    	BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
		    	factoryOptions.inJustDecodeBounds = true;
		    	
		    	BitmapFactory.decodeFile(mOutputFileUri.getPath(), factoryOptions);
				
				int imageWidth = factoryOptions.outWidth;
				int imageHeight = factoryOptions.outHeight;
				
				// Example: a 4000x3000 image in a 1000x500 view gives min(4, 6) = 4, so it is
				// decoded at a quarter of each side. If the image is smaller than the view,
				// integer division gives 0, which BitmapFactory treats as 1 (full size).
				int scaleFactor = Math.min(imageWidth/width, imageHeight/height);
				
				factoryOptions.inJustDecodeBounds = false;
				factoryOptions.inSampleSize = scaleFactor;
				factoryOptions.inPurgeable = true;
				
				// The sample size comes from the file at mOutputFileUri, while the pixels come
				// from mFilePath. The URI path is used for both only when mFilePath was not
				// already set.
				if(mFilePath == null)
				{
					mFilePath = mOutputFileUri.getPath();
				}

				mSelectedImage = BitmapFactory.decodeFile(mFilePath,factoryOptions);
	    	 
				mediaImageView.setImageBitmap(mSelectedImage);
				
	    	} else mediaImageView.post(this::takeBitmapAndSetItInImageView);
		} else {
			
			mediaImageView.setImageBitmap(mSelectedImage);
		}
		
	}
	
	@Override
	protected void initViewToConnectToService(){
		
		// Shows the "connect to submit" overlay and disables both fields until a login succeeds. A
		// service's button is shown and wired only when its sharer has valid credentials and auth
		// enabled; otherwise the button is hidden.
		TextView connectTextView = (TextView)findViewById(R.id.submit_connect_to_submit_textview);
		connectTextView.setText(Languages.getConnectToSubmit());
		
		obtrusiveConnectionView = (RelativeLayout) findViewById(R.id.submit_detail_obstusive_view);
		obtrusiveConnectionView.setVisibility(View.VISIBLE);
		
		fbConnectionButton = (Button) findViewById(R.id.submit_connect_to_submit_fb_button);
		
		// The fields are looked up here too, so they are non-null whichever of this method and the
		// lookups in onCreate runs first.
		emailEditText = (EditText) findViewById(R.id.submit_detail_classic_email_edittext);
		emailEditText.setEnabled(false);
		
		messageEditText = (EditText) findViewById(R.id.submit_detail_classic_text_edittext);
		messageEditText.setEnabled(false);
		
		if(FacebookSharer.hasValidCredentialsAndAuthEnabled()) {
			fbConnectionButton.setBackgroundResource(R.drawable.login_facebook);
			fbConnectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					connectWithFacebook();
				}
			});
		} else {
			
			fbConnectionButton.setVisibility(View.GONE);
		}
		
		twConnectionButton = (Button) findViewById(R.id.submit_connect_to_submit_tw_button);
		
		if(TwitterSharer.hasValidCredentialsAndAuthEnabled()) {
			twConnectionButton.setBackgroundResource(R.drawable.login_twitter);
			twConnectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					connectWithTwitter();
				}
			});
		
		} else {
		
			twConnectionButton.setVisibility(View.GONE);
		
		}
	}

	@Override
	protected void initViewWithoutServiceConnection() {
	
		// Without a required connection only the overlay is hidden. The fields keep their default
		// enabled state.
		obtrusiveConnectionView = (RelativeLayout) findViewById(R.id.submit_detail_obstusive_view);
		obtrusiveConnectionView.setVisibility(View.GONE);
	}

	
}
