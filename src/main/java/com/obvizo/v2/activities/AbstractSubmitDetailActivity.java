/*
 * Drives a submission screen that gathers a photo, video or text item and posts it to a remote
 * API. onCreate reads the submission type and section from the launching intent. For photos and
 * videos it opens a chooser that offers both the gallery and the camera. onActivityResult turns
 * the picked item into a file path and a preview bitmap, then lets the subclass draw its views.
 * doSubmission asks for a photo size when needed, then runs SubmissionAsyncTask, which creates a
 * draft post, fetches an upload ticket, uploads the media as multipart data with progress, and
 * requests a notification mail. State passes between these steps through static fields that
 * onCreate resets, so they hold the values of the most recently created screen.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.ImageResizer;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.AnimationUtils;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.CustomMultiPartEntity;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Subclasses supply the preview, the two layouts (with and without a service connection), the
 * social logins and field checks. mPostAuthor and mPostContent are read by post.add, so they must
 * hold the text before doSubmission runs.
 */
@SuppressLint("NewApi")
public abstract class AbstractSubmitDetailActivity extends Activity
{ 
	public static final String TAG = AbstractSubmitDetailActivity.class.getSimpleName();

	/**
	 * Request codes for the chooser: 200 covers both the camera and a gallery image, 201 both
	 * video capture and a gallery video. Any other code reaching onActivityResult is handed to the
	 * Facebook session.
	 */
	private static final int CAPTURE_PHOTO_RESULT = 200;
	private static final int GALLERY_VIDEO_RESULT = 201;

	/**
	 * Starts as the camera's target file for a photo and is replaced by the content URI when the
	 * user picks from a provider; decodeUri reads the preview from it.
	 */
	protected static Uri mOutputFileUri;

	/**
	 * Preview bitmap for takeBitmapAndSetItInImageView: a camera thumbnail, a downsampled gallery
	 * image, or a video frame. The upload itself always uses mFilePath, not this bitmap.
	 */
	protected static Bitmap mSelectedImage;
	protected static String mFilePath;

	protected static String mSectionId;
	
	/**
	 * Most recently created screen; the social user listener casts it back to this class to
	 * continue the Facebook connection.
	 */
	private static Context mContext;
	private static String mWmApiKey;
	private static String mWmApiSecret;

	protected static ProgressDialog mProgressDialog;

	/**
	 * Shared Session callback: once a Facebook session reaches OPENED it starts registering the
	 * social user, which reports back through mSocialUserListener.
	 */
	public static Session.StatusCallback statusCallback = new SessionStatusCallback();
	protected static ProgressDialog mProgressSocialUser;
	
	/**
	 * One of "article", "photo" or "video", taken from the "submitServiceType" extra; it selects
	 * the chooser, the upload call and the dialog texts.
	 */
	protected static String mSubmitType; 
	protected int mServiceIndex;
	/**
	 * Null unless a social login was chosen; when it matches a GBSocialUser service type, post.add
	 * carries that user's id and name.
	 */
	protected static String mSocialService;
	
	/**
	 * Brackets social user creation with a "please wait" dialog; when creation ends it dismisses
	 * the dialog and resumes connectWithFacebook on the current screen.
	 */
	private static GBSocialUser.OnCreateSocialUserListener mSocialUserListener = new GBSocialUser.OnCreateSocialUserListener() 
	{
        @Override
        public void onFinishSocialUser() 
        {
            if (mProgressSocialUser != null) 
            {
            	mProgressSocialUser.dismiss();
            	mProgressSocialUser = null;
				
			}
            ((AbstractSubmitDetailActivity) mContext).connectWithFacebook();

        }

        @Override
        public void onCreateSocialUser() 
        {
            // Only one dialog is kept, so a second start notice while it is showing adds none.
            if (mProgressSocialUser == null) {
                mProgressSocialUser = ProgressDialog.show(mContext, "", "please wait...");
            }
        }
    };
    
	/**
	 * Target size for the photo sent: 800 or 2000 from the size dialog, or 0 to send the original
	 * file unchanged.
	 */
	protected static int resizePixel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Static fields outlive the previous screen, so every value from an earlier submission is
		// cleared before this one starts.
		resizePixel = 0;
		
		mContext = this;
		
		mOutputFileUri = null;
		mSelectedImage = null;
		mFilePath = null;
		mSocialService = null;
		
		
		// The plain layout is drawn before the extras are read; the auth check that runs later may
		// replace it with the connection layout.
		initViewWithoutServiceConnection();
		
		Bundle extra = getIntent().getExtras();
		// The launching intent must carry extras, and mSubmitType is dereferenced just below, so
		// "submitServiceType" is required.
		mSectionId = extra.getString("sectionId");
		mWmApiKey = GBApplication.getApiKey();
		mWmApiSecret = GBApplication.getApiSecretKey();
		mSubmitType = extra.getString("submitServiceType"); 
		mServiceIndex = extra.getInt("serviceIndex");
		
		// Text posts need no media, so they skip the chooser and go straight to the auth check.
		if (!mSubmitType.contentEquals("article"))  
		{
		   

			String pickTitle;
			Intent pickIntent = new Intent();
			Intent initialIntent;
			pickIntent.setAction(Intent.ACTION_GET_CONTENT);
			int requestCode = -1;
			if (mSubmitType.contentEquals("photo"))
			{
				pickIntent.setType("image/*");
				
				// Determine Uri of camera image to  save.
			    File photoFile = new File(Environment.getExternalStorageDirectory(), "AppSubmit.jpg"); 
			    // The camera writes its full-size photo to this fixed file, overwriting any
			    // earlier one; onActivityResult reads this path back when the camera returns only
			    // a thumbnail.
			    mOutputFileUri = Uri.fromFile(photoFile);
			    
				initialIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				initialIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
				pickTitle = Languages.getSelectOrTakePhoto();
				
				requestCode = CAPTURE_PHOTO_RESULT;
				
			}
			else
			{
				pickIntent.setType("video/*");	
				initialIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
				pickTitle = Languages.getSelectOrTakeVideo();
				requestCode = GALLERY_VIDEO_RESULT;
			}
			// The chooser lists gallery pickers for the MIME type and adds the matching capture
			// intent as an extra entry, so one request code covers both sources.
			Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
			// Add the initial intents
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {initialIntent});
			// Start the chooser
			startActivityForResult(chooserIntent, requestCode);
		}
		else 
		{			
			checkAuthAndManageViews();
		}
	}
	
	@Override
    public void onStart() 
	{
		// The counter tracks visible screens across the app: stats tracking starts when needed
		// here, and onStop stops it once the count drops back to zero.
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		StatsManager.getInstance().trackPageView("SubmitDetail");
		StatsManager.getInstance().trackEvent("Submit detail view", "Did Appear", "");
		// The Facebook app event is logged only when stored Facebook credentials are valid.
		if (FacebookSharer.hasValidCredentials())
		{
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
		}
	}
	
	@Override
	public void onStop() 
	{
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}
	
	private void doSubmissionProcess()
	{	
		new SubmissionAsyncTask(this).execute();	

	}
	
	/**
	 * Called by subclasses once the fields are ready. Photos first ask for an upload size; other
	 * types start the upload task at once.
	 */
	protected void doSubmission()
	{
		if (!mSubmitType.contentEquals("photo"))
		{
			doSubmissionProcess();
		}
		else
		{
			// AlertView propose submission sizes for photos

			buildAlertDialogForPictureSizeChooser(this).show();

		}
	}
	
	private AlertDialog.Builder buildAlertDialogForPictureSizeChooser(Context c)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(c);
		adb.setTitle(Languages.getChooseSize());
	  	
	    // Small sends an image sampled to fit 800 pixels and Medium 2000. Big sets 0, which makes
	    // getWmApiHttpEntityForPostUpload send the file as it is.
	    adb.setPositiveButton(Languages.getSmall(), new AlertDialog.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				resizePixel  = 800;
				dialog.dismiss();
				doSubmissionProcess();
			}
		});
	    
	    adb.setNeutralButton(Languages.getMedium(), new AlertDialog.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{	
				resizePixel  = 2000;
				dialog.dismiss();
				doSubmissionProcess();
			}
		});
	    
	    adb.setNegativeButton(Languages.getBig(), new AlertDialog.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				resizePixel  = 0;
				dialog.dismiss();
				doSubmissionProcess();
			}
		});
		return adb;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {       
        // For photos, a result with a "data" extra is treated as the camera's thumbnail, and one
        // with a URI as a gallery pick.
        if (requestCode == CAPTURE_PHOTO_RESULT)
        {
            // Cancelling the chooser or the camera closes the screen, since nothing is left to
            // submit.
            if (resultCode == RESULT_CANCELED) {
                finish();
                return;
            }

            if (data != null)
            {           
            	if (data.hasExtra("data")) 
            	{
            		mSelectedImage = data.getParcelableExtra("data");
            		// A thumbnail only: the photo itself is the file that the camera saved.
            		mFilePath = mOutputFileUri.getPath();
            		
            	}
            	else if (data.getData() != null)
            	{
            		// Folder for copies of content that has no file path; it is created on demand
            		// below.
            		File copyFolder = new File(Environment.getExternalStorageDirectory(), ".OCFL311"); 
            		               		

                    mOutputFileUri = data.getData();
                    
                    // Media.DATA gives the file path when the provider exposes one; the display
                    // name column only decides whether the content can be copied instead.
                    String[] filePathColumn = { Media.DATA, Media.DISPLAY_NAME };
                    
                    Cursor cursor = getContentResolver().query(mOutputFileUri, filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                		// A missing column gives null rather than an error, which sends control to
                		// the copy step below.
                		mFilePath = columnIndex != -1 ? cursor.getString(columnIndex) : null;
                		
                		
                    
                	if (mFilePath == null)
                    {
                    	// Content is copied only when the provider has a display name column;
                    	// otherwise mFilePath stays null.
                    	if (cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) != -1)
                    	{
                    		// No file path available: copy the content to a local file
                    		
                    		 if (!copyFolder.exists())
                    		 {
                    			 copyFolder.mkdirs();
                    		 
                    		 }
                    			
                    		 File f = new File(copyFolder, "AppSubmit.jpg");
                    		
                    		
							// Every copy goes to the same file name and replaces the previous
							// copy. The loop moves 1024 bytes at a time until read returns -1.
							// mFilePath is set only after the whole stream is written, so any
							// exception leaves it null and is only logged.
							try (InputStream is = getContentResolver().openInputStream(mOutputFileUri); OutputStream os = new FileOutputStream(f)) {
			                    byte[] buffer = new byte[1024]; 
			                    int len; 
			                    while((len = is.read(buffer)) != -1)
			                    { 
			                        os.write(buffer, 0, len); 
			                    } 
			                        os.close();	
			                        mFilePath = f.getAbsolutePath();
			                   	    is.reset();
			                   	    
			                   	  
    	
							} catch (Exception e) {

								GBLog.d(TAG, "Exception: " + e.getMessage());
								e.printStackTrace();
							} 
                    	}
                    }
                      cursor.close();
                      
                    try
                    {
                        // The preview is decoded from the URI rather than the path, so it works
                        // whether or not a file path was found.
                        mSelectedImage = decodeUri(mOutputFileUri);
                    } catch (Exception e) 
                    {
						e.printStackTrace();
					}
            	}
            	else
            		finish();
            }
            // finish() does not end this method, so these two calls also run when nothing was
            // returned. When data is null, mSelectedImage and mFilePath keep whatever they held
            // before.
            takeBitmapAndSetItInImageView();
    		checkAuthAndManageViews();
        }
        else if (requestCode == GALLERY_VIDEO_RESULT)
        {
            if (resultCode == RESULT_CANCELED) 
            {
                finish();
                return;
            }

        	if (data != null)             
            {
                // Video picks and recordings both arrive as a content URI. Only the DATA column is
                // queried, so a provider without a file path leaves mFilePath null.
                mOutputFileUri = data.getData(); 
                               
                String[] filePathColumn = { Media.DATA };
                Cursor cursor = getContentResolver().query(mOutputFileUri, filePathColumn, null, null, null);
                   
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                mFilePath = columnIndex != -1 ? cursor.getString(columnIndex) : null;
                         
                cursor.close();
                                                
                try
                {
                   // A MINI_KIND frame of the video file serves as the preview; a failure is only
                   // printed and leaves the preview unset.
                   mSelectedImage = ThumbnailUtils.createVideoThumbnail(mFilePath,Thumbnails.MINI_KIND);
                } catch (Exception e) 
                {
					e.printStackTrace();
				}

            	takeBitmapAndSetItInImageView();
            	
            	checkAuthAndManageViews();
            }
        }
        else
        {
        	// Codes other than the two chooser codes belong to the Facebook login, so the active
        	// session consumes them.
        	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    protected abstract void takeBitmapAndSetItInImageView();
    
    /**
     * Sections whose settings require authentication get the layout with a service connection; all
     * others get the plain one.
     */
    private void checkAuthAndManageViews()
    {  	    	
    	if (Settings.getGbsettingsSectionsAuth(mSectionId))
    	{
    		initViewToConnectToService();
    	}
    	else
    	{
        	initViewWithoutServiceConnection();
    	}
    }
    
    /**
     * Decodes in two passes over the stream: the first reads only the bounds, the second decodes
     * with a power-of-two sample size. The loop halves both sides while each half stays at least
     * 140. For 1000x800 it goes to 500x400 (scale 2), then 250x200 (scale 4), then stops because
     * 125 < 140, giving about 250x200. Images under 280 pixels on either side decode at scale 1.
     */
    private Bitmap decodeUri(Uri selectedImage) throws IOException
    {
    // Decode image size
    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
    boundsOptions.inJustDecodeBounds = true;
    try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
        BitmapFactory.decodeStream(in, null, boundsOptions);
    }

    // The new size we want to scale to
    final int REQUIRED_SIZE = 140;

    // Find the correct scale value. It should be the power of 2.
    int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
    int scale = 1;
    while(true){
        if(width_tmp/2 < REQUIRED_SIZE
           || height_tmp/2 < REQUIRED_SIZE){
            break;
        }
        width_tmp /= 2;
        height_tmp /= 2;
        scale *= 2;
    }

    // Decode with inSampleSize
    BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
    sampleOptions.inSampleSize = scale;
    // A fresh stream is needed because the bounds pass consumed the first one.
    try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
        return BitmapFactory.decodeStream(in, null, sampleOptions);
    }
    }
        
    /**
     * Runs the whole submission off the UI thread and reports progress as a 0 to 100 percentage.
     * It is static and reads the outer static fields, so it sends the values set by the latest
     * screen. The Activity it holds is used for the dialogs and to finish the screen.
     */
    public static class SubmissionAsyncTask extends AsyncTask<Void, Integer, Boolean> 
    {
    	private Activity mContext;
    	 
    	public SubmissionAsyncTask(Activity context)
    	{
    		mContext = context;
    	}
        /**
         * Signature sent as api_sig: the MD5 of secret, key and method name joined in that order,
         * in lower case. The name passed must match the "method" field of the same request.
         */
        private static String getApiSigWithMethodName(String methodName)
        {
        	String key = getWmApiSecret() + getWmApiKey() + methodName;
        	
        	String afterMd5 = CryptoHelper.toMD5(key);
			return afterMd5.toLowerCase();
        }
        
        /**
         * Always "0"; used as the parent_id of every post.
         */
        private static String getWMRubriqueId()
        {
        	return "0";
        }
        
        
        private static String getWmApiKey()
        {
            return mWmApiKey ;
        }

        private static String getWmApiSecret()
        {
            return mWmApiSecret;
        }
 
        @Override
        protected void onPreExecute() 
        {
        	// Not cancellable, so the screen stays blocked until onPostExecute dismisses it.
        	mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(Languages.getPullToRefreshLoading());
			mProgressDialog.setCancelable(false);
			// Media uploads report progress, so they get a horizontal bar; text posts keep the
			// spinner.
			if (!mSubmitType.contains("article")) 
			{
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.splash_progress));
	
				if (Utils.hasHoneycomb_API11()) 
				{
					// Hides the numeric counter under the bar, leaving only the bar itself.
					mProgressDialog.setProgressNumberFormat(null);
				}
			}
			mProgressDialog.show();
        }
          
        /**
         * True only when the JSON has "stat" equal to "ok"; a null response or a parse error gives
         * false.
         */
        private static boolean getResponseStatusBoolean(String response)
        {
        	boolean b = false;
        	if (response != null)
        	{
	        	ObjectMapper mapper = new ObjectMapper();
	        	JsonFactory factory = mapper.getFactory();
	        	JsonParser jp;
	        	
	
				try
				{
					jp = factory.createJsonParser(response);
					if (((JsonNode) mapper.readTree(jp)).get("stat").textValue().contentEquals("ok"))
		        		b = true;
				}
				catch (JsonParseException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}	                  
				
        	}
			return b;
        }

        /**
         * Asks the API for the upload ticket used by the photo and video upload calls. Only the
         * first line of the body is parsed. A null entity, a non-2xx status or any exception
         * yields null, and the caller passes that on unchanged.
         */
        private static String getPostUploadTicket()
        {
            HttpEntity entity = getWmApiHttpEntityForPostUploadGetTicket();

            if (entity != null) 
            {
                try 
                {
                    HttpResult r = HttpClient2.instance().post(GBApplication.getAppResources().getString(R.string.wm_api_url), entity);
                    
                    if (!r.is2XX()) 
                    {
                        GBLog.w(TAG, "Impossible to submit POST request");
                    } 
                    else 
                    {
                            BufferedReader reader =
                                    new BufferedReader(new InputStreamReader(r.getDownloadStream()));
                            String s1 = reader.readLine();
                            reader.close();
                                                        
                            GBLog.d(TAG,"String Ticket received : " + s1);
                            
                            ObjectMapper mapper = new ObjectMapper();
                            JsonNode actualObj = mapper.readTree(s1);

                            return actualObj.get("ticket_id").textValue();
                    }
                } 
                catch (Exception e) 
                {
                    GBLog.e(TAG, "Eror while posting UploadTicket ", e);
                }
            }

            return null;
        }        

        /**
         * Sends the photo with a 60000 ms timeout. It returns true only when the server answers
         * 2xx with stat "ok".
         */
        private boolean doPostUpload(String post_id, String paragraph_id, String ticket_id)
        {
            HttpEntity entity = getWmApiHttpEntityForPostUpload(post_id, paragraph_id, ticket_id);
            
            if (entity != null) 
            {
                try 
                {
                    HttpResult r = HttpClient2.instance().postWithExtendedTimeout(GBApplication.getAppResources().getString(R.string.wm_api_url), entity, 60000);
                    
                    if (!r.is2XX()) 
                    {
                        GBLog.w(TAG, "Impossible to submit POST request");
                    } 
                    else 
                    {
                            BufferedReader reader =
                                    new BufferedReader(new InputStreamReader(r.getDownloadStream()));
                            String s = reader.readLine();
                            reader.close();
                                                        
                            GBLog.d(TAG,"String paragraph_id received : " + s);

                            return getResponseStatusBoolean(s);
                            
                    }
                } 
                catch (Exception e) 
                {
                    GBLog.e(TAG, "Eror while doing UploadTicket ", e);
                }
            }

            return false;
        	
        }
        
        /**
         * Same flow as doPostUpload, but with the video entity and a 90000 ms timeout.
         */
        private boolean doVideoUpload(String post_id, String paragraph_id, String ticket_id)
        {
            HttpEntity entity = getWmApiHttpEntityForVideoUpload(post_id, paragraph_id, ticket_id);
            
            if (entity != null) 
            {
                try 
                {
                    HttpResult r = HttpClient2.instance().postWithExtendedTimeout(GBApplication.getAppResources().getString(R.string.wm_api_url), entity, 90000);
                    
                    if (!r.is2XX()) 
                    {
                        GBLog.w(TAG, "Impossible to submit POST request");
                    } 
                    else 
                    {
                            BufferedReader reader =
                                    new BufferedReader(new InputStreamReader(r.getDownloadStream()));
                            String s = reader.readLine();
                            reader.close();
                                                        
                            GBLog.d(TAG,"String paragraph_id received : " + s);
                            
                            return getResponseStatusBoolean(s);
                            
                    }
                } 
                catch (Exception e) 
                {
                    GBLog.e(TAG, "Eror while doing VideoUpload ", e);
                }
            }

            return false;
        	
        }

        /**
         * Form fields for post.uploadGetTicket, encoded with the library's default charset. An
         * encoding error is logged and gives a null entity, which getPostUploadTicket treats as
         * failure.
         */
        private static HttpEntity getWmApiHttpEntityForPostUploadGetTicket() 
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("api_key", getWmApiKey()));
            nameValuePairs.add(new BasicNameValuePair("api_sig", getApiSigWithMethodName("post.uploadGetTicket")));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("method", "post.uploadGetTicket"));
            
            UrlEncodedFormEntity entity = null;
            try
            {
                 entity = new UrlEncodedFormEntity(nameValuePairs);
            }
            catch (UnsupportedEncodingException e)
            {
                GBLog.e(TAG, "Impossible to create entity", e);
            }

            return entity;
        
	   }

       /**
        * Builds the post.add request that creates a draft post under parent "0", with the author
        * and first paragraph taken from the static fields. It is encoded as UTF-8 because it
        * carries user text.
        */
       private HttpEntity getWmApiHttpEntityForPostAdd()
       {
           List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
           nameValuePairs.add(new BasicNameValuePair("status", "draft")); 
           nameValuePairs.add(new BasicNameValuePair("title", "Sent by Android application"));
           nameValuePairs.add(new BasicNameValuePair("parent_id", getWMRubriqueId()));
           nameValuePairs.add(new BasicNameValuePair("author", mPostAuthor));
           nameValuePairs.add(new BasicNameValuePair("first_paragraph", mPostContent));
           nameValuePairs.add(new BasicNameValuePair("api_key", getWmApiKey()));
           nameValuePairs.add(new BasicNameValuePair("api_sig", getApiSigWithMethodName("post.add")));
           nameValuePairs.add(new BasicNameValuePair("format", "json"));
           nameValuePairs.add(new BasicNameValuePair("method", "post.add"));
           
   		   // Social fields are added only for a known service. Facebook sends the user's email as
   		   // socialUsername; Twitter sends the username.
   		   if (mSocialService != null)
   		   {
   		   
   			     if (mSocialService.contentEquals(GBSocialUser.SERVICE_TYPE_FACEBOOK))
   			     {
   			    	 GBSocialUser fbSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
   			    	
	   			     nameValuePairs.add(new BasicNameValuePair("socialType", GBSocialUser.SERVICE_TYPE_FACEBOOK));
					 nameValuePairs.add(new BasicNameValuePair("socialUserID", fbSocialUser.mUserId));
					 nameValuePairs.add(new BasicNameValuePair("socialUsername", fbSocialUser.mEmail));
   			     }
   			     if (mSocialService.contentEquals(GBSocialUser.SERVICE_TYPE_TWITTER))
   			     {
   			    	 GBSocialUser twSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER);
   			    	
	   			     nameValuePairs.add(new BasicNameValuePair("socialType", GBSocialUser.SERVICE_TYPE_TWITTER));
					 nameValuePairs.add(new BasicNameValuePair("socialUserID", twSocialUser.mUserId));
					 nameValuePairs.add(new BasicNameValuePair("socialUsername", twSocialUser.mUsername));
   			     }
   		   
   		   }
   		   
   		   double lng = StatsManager.getInstance().getLongitude();
   		   double lat = StatsManager.getInstance().getLatitude();
   		   
   		   // A position of 0,0 is taken as no fix, so coordinates are sent only when either one is
   		   // non-zero.
   		   if (lng != 0 || lat != 0)
   		   {
   		     nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
   		     nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
   		   }
   		   
   		   
           UrlEncodedFormEntity entity = null;
           try
           {
                entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
           }
           catch (UnsupportedEncodingException e) 
           {
           		GBLog.e(TAG, "Impossible to create entity", e);
           }
           return entity;
       }
       
       /**
        * Builds the multipart post.upload request for a photo. Each name-value pair becomes one
        * part, and the "file" pair becomes the image: either resized PNG bytes or the file itself.
        */
       private HttpEntity getWmApiHttpEntityForPostUpload(String post_id, String paragraph_id, String ticket_id)
       {
           List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
           nameValuePairs.add(new BasicNameValuePair("api_key", getWmApiKey())); 
           nameValuePairs.add(new BasicNameValuePair("api_sig", getApiSigWithMethodName("post.upload")));
           nameValuePairs.add(new BasicNameValuePair("format", "json"));
           nameValuePairs.add(new BasicNameValuePair("method", "post.upload"));
           nameValuePairs.add(new BasicNameValuePair("post_id", post_id));
           nameValuePairs.add(new BasicNameValuePair("paragraph_id", paragraph_id));
           nameValuePairs.add(new BasicNameValuePair("align", "top"));
            nameValuePairs.add(new BasicNameValuePair("type", "photo"));
           nameValuePairs.add(new BasicNameValuePair("ticket_id", ticket_id));
           nameValuePairs.add(new BasicNameValuePair("file", mFilePath));
       
           CustomMultiPartEntity entity = null;
           try 
           {
   			    entity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new CustomMultiPartEntity.ProgressSubmitListener()
		   	    {
						@Override
						public void transferred(long num)
						{
							// Turns bytes sent into a percentage of the length measured after all
							// parts were added; for example, 250000 of 1000000 bytes gives 25.
							publishProgress((int) ((num / (float) totalSize) * 100));


						}

		   	    } );
               
               for(int index=0; index < nameValuePairs.size(); index++)
               {
                       if(nameValuePairs.get(index).getName().equalsIgnoreCase("file"))
                       {
                    	    
		   	   		        // A resizePixel of 0 (Big) sends the original file; any other value
		   	   		        // sends the resampled image.
		   	   		        if (resizePixel != 0)
                    	    {
                    	    	 entity.addPart(nameValuePairs.get(index).getName(), getResizedImage());
                    	    	       		       
                    	    }
                    	    else
                    	    {
                                   // If the key equals to "file", we use FileBody to transfer the data
                                   entity.addPart(nameValuePairs.get(index).getName(), new FileBody(new File (nameValuePairs.get(index).getValue())));
                                   GBLog.d(TAG,"image path : " + nameValuePairs.get(index).getValue());
                    	    }
                    
                       }
                       else
                       {
                               // Normal string data
                          entity.addPart(nameValuePairs.get(index).getName(), new StringBody(nameValuePairs.get(index).getValue()));
                       }
               }
               
               // The total is read after every part is added and before any byte is sent, so
               // progress is measured against the full request length.
               totalSize = ( entity).getContentLength();
           } 
           catch (Exception e) 
           {
        	   GBLog.e(TAG, "Error while creating entity", e);
        	   entity = null;
           }
           
           return entity;
       }
       
       /**
        * Shared by both upload entities; holds the length of the request currently being sent.
        */
       private static long totalSize;
       
	
       
       /**
        * Decodes mFilePath sampled toward a resizePixel square and re-encodes it as PNG in memory;
        * the quality argument has no effect for PNG. The part keeps the name "file", while the
        * body itself carries the file name "test".
        */
       private ContentBody getResizedImage()
       {
	           	    Bitmap bm = ImageResizer.decodeSampledBitmapFromFile(mFilePath, resizePixel, resizePixel);

		    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

	    			return new ByteArrayBody(baos.toByteArray(), "test");
       }
       
       /**
        * Like the photo entity but for video.upload: the paragraph goes as "para_id", and the file
        * is always sent as is, with no resize step.
        */
       private HttpEntity getWmApiHttpEntityForVideoUpload(String post_id, String paragraph_id, String ticket_id)
       {
           List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
           nameValuePairs.add(new BasicNameValuePair("api_key", getWmApiKey())); 
           nameValuePairs.add(new BasicNameValuePair("api_sig", getApiSigWithMethodName("video.upload")));
           nameValuePairs.add(new BasicNameValuePair("format", "json"));
           nameValuePairs.add(new BasicNameValuePair("method", "video.upload"));
           nameValuePairs.add(new BasicNameValuePair("post_id", post_id));
           nameValuePairs.add(new BasicNameValuePair("para_id", paragraph_id));
           nameValuePairs.add(new BasicNameValuePair("ticket_id", ticket_id));
           nameValuePairs.add(new BasicNameValuePair("file", mFilePath));
       
           CustomMultiPartEntity entity = null;
           try 
           {
        	   entity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,  new CustomMultiPartEntity.ProgressSubmitListener()
               {
						@Override
						public void transferred(long num)
						{
							publishProgress((int) ((num / (float) totalSize) * 100));

						}

               }
		       );
               
               for(int index=0; index < nameValuePairs.size(); index++)
               {
                       if(nameValuePairs.get(index).getName().equalsIgnoreCase("file"))
                       {
                                 // If the key equals to "file", we use FileBody to transfer the data
                                   entity.addPart(nameValuePairs.get(index).getName(), new FileBody(new File (nameValuePairs.get(index).getValue())));
                                   GBLog.d(TAG,"video path : " + nameValuePairs.get(index).getValue());
                           
                       }
                       else
                       {
                               // Normal string data
                          entity.addPart(nameValuePairs.get(index).getName(), new StringBody(nameValuePairs.get(index).getValue()));
                       }
               }
               
               totalSize = ( entity).getContentLength();
           } 
           catch (Exception e) 
           {
        	   GBLog.e(TAG, "Error while creating entity", e);
        	   entity = null;
           }
           
           return entity;
       }
        
        
                
 	
        /**
         * Chains the calls. post.add creates the draft, and a "fail" stat ends with false. Text
         * posts finish there. Photo and video posts take post_id and para_id from the answer, get
         * a ticket and upload the media. A successful path sends the mail request before returning
         * true; any exception or an unmatched type gives false.
         */
        @Override
        protected  Boolean doInBackground(Void... params) 
        {   
            try 
            {
               HttpEntity entity = getWmApiHttpEntityForPostAdd();

               if (entity != null) 
               {
                   HttpResult r = HttpClient2.instance().post(GBApplication.getAppResources().getString(R.string.wm_api_url), entity);
                   
                   if (!r.is2XX()) 
                   {
                       GBLog.w(TAG, "Impossible to submit POST request");
                       return false;
                   } 
                   else 
                   {
                           BufferedReader reader =
                                   new BufferedReader(new InputStreamReader(r.getDownloadStream()));
                           String s = reader.readLine();
                           reader.close();
                           
                           GBLog.d(TAG,"String received : " + s);
                           
                           ObjectMapper mapper = new ObjectMapper();
                           JsonNode actualObj = mapper.readTree(s);

                           // Only "fail" counts as failure here; any other stat value moves on to
                           // the next step.
                           if (actualObj.get("stat").textValue().contentEquals("fail"))
                           {
                        	   return false;
                           }
                           else
                           {
		                           if (mSubmitType.contentEquals("article"))
		                           {
		                        	   String postId =  actualObj.get("post_id").textValue();
		                        	   sendMailSubmitSuccessful(postId, "text");
		                               return true;  
		                           }
		                           
	                        	   String postId =  actualObj.get("post_id").textValue();
	                        	   String paragraphId = actualObj.get("para_id").textValue();
                    		   
                                   GBLog.d(TAG, "getPostUploadTicket will begin");
                    			   
                    		   
                    		   String ticket_id;
                    		   
                                   // A null ticket is not checked here and is passed straight to
                                   // the upload call.
                                   ticket_id = getPostUploadTicket();
                    			   
                                   if (mSubmitType.contentEquals("photo"))
            		               {
                                       // execute the upload process
	                        		   if (doPostUpload(postId, paragraphId, ticket_id))
	                        		   {
	                        			   sendMailSubmitSuccessful(postId, "photo");
	                        			   return true;  
	                        		   }
                    			   }
                                   if (mSubmitType.contentEquals("video"))
            		               {
                                       if (doVideoUpload(postId, paragraphId, ticket_id))
                                       {
                    			           sendMailSubmitSuccessful(postId, "video");
                    			           return true;  
                    		           }
                    			   }
                           }
                   }
               }
            } 
            catch (Exception e) 
            {
            	GBLog.e(TAG, "Error while submitting", e);
            }
			return false;
        }        
  
       @Override
        protected void onProgressUpdate(Integer... progress) 
        {
            // Runs on the UI thread with the percentage published by the upload listeners.
            mProgressDialog.setProgress(progress[0]);
        }
       
 
        @Override
        protected void onPostExecute(Boolean success) 
        {   
        	// Both the success and the error dialog finish the screen when their button is
        	// pressed.
        	mProgressDialog.dismiss();
            AlertDialog.Builder ad;

            if (success)
            {
            	ad = setSuccessAlertDialog(mContext);
            }
            else
            {
            	ad = setErrorAlertDialog(mContext);
            }
            
            ad.show();
        }
        
    	private AlertDialog.Builder setErrorAlertDialog(Context c)
    	{
    		AlertDialog.Builder ad = new AlertDialog.Builder(c);
    		ad.setTitle(Languages.getFailed());
    		
    		// An unknown type leaves the dialog without a message.
    		if (mSubmitType.contentEquals("article"))
    			ad.setMessage(Languages.getTextNotSubmited()); 
    		else if (mSubmitType.contentEquals("photo"))
    			ad.setMessage(Languages.getPhotoNotSubmited()); 
    		else if (mSubmitType.contentEquals("video"))
    			ad.setMessage(Languages.getVideoNotSubmited()); 	    		

    	    ad.setNeutralButton(GBApplication.getAppResources().getString(R.string.ok_string), new AlertDialog.OnClickListener() 
    	    {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) 
    	        {
    	        	dialog.dismiss();
    	        	mContext.finish();
    	        }
    	    });
    	    return ad;
    	}
        
        private static AlertDialog.Builder setSuccessAlertDialog(final Activity a)
    	{
    		AlertDialog.Builder ad = new AlertDialog.Builder(a);
    		ad.setTitle(Languages.getSuccessfulSend());
    		if (mSubmitType.contentEquals("article"))
    			ad.setMessage(Languages.getTextSubmited()); 
    		else if (mSubmitType.contentEquals("photo"))
    			ad.setMessage(Languages.getPhotoSubmited()); 
    		else if (mSubmitType.contentEquals("video"))
    			ad.setMessage(Languages.getVideoSubmited()); 	    		

    	    ad.setNeutralButton(GBApplication.getAppResources().getString(R.string.ok_string), new AlertDialog.OnClickListener() 
    	    {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) 
    	        {
    	        	dialog.dismiss();
    	        	a.finish();
    	        }
    	    });
    	    return ad;
    	}
    
        /**
         * Asks the server to send a mail about the new item. Failures are only logged; the caller
         * already treats the submission as successful, and this call cannot change that result.
         */
        private void sendMailSubmitSuccessful(String postId, String type)
        {
        	Map <String, String> params = getSendMailParams(postId, type); 
        	
        	if (!params.isEmpty())
	        {
		      	try 
	            {
		          		      
		              HttpResult r = HttpClient2.instance().get(GBApplication.getAppBaseUrl()+"/apiv3/sendMail/", params);
		              
		              // A non-2xx status is only logged; the body is still read and logged.
		              if (!r.is2XX()) 
		              {
		                  GBLog.w(TAG, "Mail not send : is not 2xx");
		              }
		              
		              BufferedReader reader =
		                      new BufferedReader(new InputStreamReader(r.getDownloadStream()));
		              String s = reader.readLine();
		              reader.close();
		                                  
		              GBLog.d(TAG,"Response mail received : " + s);
	            } 
	            catch (Exception e) 
	            {
	                GBLog.e(TAG, "Mail not send ", e);
	            }

	        }
        	
        }
        
        /**
         * Query parameters for the mail request: the post id, the item type as "text", "photo" or
         * "video", and the section from the launching intent.
         */
        private static Map<String, String> getSendMailParams(String post_id, String type)
        {

            Map<String, String> params = new HashMap<String, String>();
            params.put("item_id", post_id);
            params.put("platform", "android");
            params.put("type", "submitteditem");            
            params.put("item", type);
            params.put("section_id", mSectionId);

            return params;        	
        }
    }
    
  	// Registers the Facebook social user once the session is opened
  	private static class SessionStatusCallback implements Session.StatusCallback 
  	{
  	    		@Override
  	    		public void call(Session session, SessionState state, Exception exception)
  	    		{
  	    			// Other session states are ignored; only an opened session registers the
  	    			// social user.
  	    			if (state ==  SessionState.OPENED )
  	    			{
  	    				FacebookSharer.getInstance().setFBSocialUser(mSocialUserListener);
  	    			}
  	    		
  	    		}
  	} 
  	
	protected abstract void initViewToConnectToService();	
	
	protected abstract void initViewWithoutServiceConnection();	
	
	protected abstract void connectWithTwitter();
	
	protected abstract void connectWithFacebook();
	
	protected abstract boolean prepareAndCheckFieldsForSubmission();
	
	/**
	 * Flashes a field red, shakes it, and restores the given colour after 2500 ms. The Handler
	 * posts to the calling thread's looper, so this must be called on the UI thread.
	 */
	protected static void animateFieldError(final RelativeLayout fieldBackground, final int normalBackgroundColor)
	{
		fieldBackground.setBackgroundColor(Color.RED);
		AnimationUtils.processErrorTranslateAnimationWithView(fieldBackground);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				fieldBackground.setBackgroundColor(normalBackgroundColor);
			}
		}, 2500);
	}
	
	/**
	 * Author and first paragraph sent by post.add for every submission type.
	 */
	protected static String mPostAuthor;
	protected static String mPostContent;
}
