/*
 * Base for swipeable video detail screens: it reads the section id, start index and video list
 * from the launching intent, picks a content template, and builds a banner or classic fragment per
 * pager position. Subclasses inflate the layout and must set mPager, mNavbar, mAdView,
 * mFullscreenVideo and mParams before the pager, ad callbacks or scrolling use them. Toolbar
 * clicks act on the video at the pager's current item. The font size is shared through one
 * preferences file and pushed to live fragments. The Facebook like state is kept in a list indexed
 * like mVideos.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.ads.NativeAd;
import com.obvizo.currusco.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.SettingsConstants.ContentTemplateType;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.video.AbstractVideoDetailFragment;
import com.obvizo.v2.fragments.video.VideoDetailBannerFragment;
import com.obvizo.v2.fragments.video.VideoDetailClassicFragment;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class VideoDetailActivity extends DetailSwipeActivity implements AdsManagerListener, FacebookSharer.FacebookSharerLikesListener, FacebookSharer.FacebookSharerListener, AbstractToolbar.CommonToolbarListener {
	
    private static final String TAG = VideoDetailActivity.class.getSimpleName();

    /**
     * Font steps in the same units as the stored text size. From the default 15, one minus gives
     * 12 and hits the minimum, while plus gives 18, 21, 24, then 27, which is clamped to 25.
     */
    protected static int FONT_SIZE_GAP = 3;
    protected static int FONT_SIZE_MIN = 12;
    protected static int FONT_SIZE_MAX = 25;
    private static int FONT_SIZE_DEFAULT = 15;
    
    /**
     * Preferences file with a single "textSize" key that is not scoped per section, so a size
     * chosen in one section carries over to every other.
     */
    private SharedPreferences mSharedPreferences;
    
    protected int mSelectedIndex;
    protected AdsBannerManager bannerManager;
    protected ViewGroup mAdView;
    protected RelativeLayout mFullscreenVideo;
    protected String mSectionId;
    protected List<GBVideo> mVideos;
    
    protected int mArticleTextSize;
    private boolean mIsDownloadEnabled;
    
    /**
     * Liked flags aligned by index with mVideos; the list stays empty until a Facebook lookup
     * answers, and an empty list reads as not liked.
     */
    private ArrayList<Boolean> mVideosLikedByUser = new ArrayList<Boolean>();
    private ArrayList<Integer> mVideosNbLikes = new ArrayList<Integer>();
    
    protected boolean isLikeEnabled = false;

    /**
     * The font button pressed last; it is re-enabled on the next font click so a button disabled
     * at a limit becomes usable again once the other direction is used.
     */
    protected CommonToolbarItem mLastFontItem;
    protected int mWebviewAdditionnalPadding = 0;
    
    protected RelativeLayout.LayoutParams mParams;
    private int mNavbarHeight = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.navbar_height);
    protected ContentTemplateType mContentTemplateType = ContentTemplateType.UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        mSectionId = bundle.getString("sectionIndex");
        mSelectedIndex = bundle.getInt("selectedItem");
        
        mVideos = getIntent().getParcelableArrayListExtra("items");
        
        mSharedPreferences = getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_TEXT_FONT_SIZE", Activity.MODE_PRIVATE);
        // -1 means no size has been saved yet. In that case the section setting is used, with 0
        // falling back to 15, and the result is saved right away so later screens read it
        // directly.
        mArticleTextSize = mSharedPreferences.getInt("textSize", -1);
                
        if( mArticleTextSize == -1 ) {
        	mArticleTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
        	mArticleTextSize = (mArticleTextSize == 0) ? FONT_SIZE_DEFAULT : mArticleTextSize;
        	Editor editor = mSharedPreferences.edit();
        	editor.putInt("textSize", mArticleTextSize);
        	editor.commit();
        }
        
        // Downloads are offered only with the bookmark module present, downloads not disabled for
        // this section, and API 9 or later.
        mIsDownloadEnabled = Settings.isModulePresent(ModuleType.BOOKMARK) && 
				        		!Settings.getGbsettingsSectionsDownloaddisabled(mSectionId) && 
				        		Utils.hasGingerbread_API9();
        mContentTemplateType = Settings.getGbsettingsSectionDetailContenttemplate(mSectionId);
        if (mContentTemplateType == ContentTemplateType.UNKNOWN) {
        	mContentTemplateType = getContentTypeByDefault();
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// The manager is built on the first resume and only refreshed after that; onStop stops the
    	// banner through onCloseAd.
    	if( bannerManager == null ) {
	        bannerManager = new AdsBannerManager(this, this, true);
    	}
    	else {
    		bannerManager.refreshBanner(this);
    	}
    }
    
	@Override
	public void onAdExists(View ad) {
		// mAdView must already be set by the subclass's onCreate, since the ad manager calls back
		// here after onResume.
		mAdView.removeAllViews();
		mAdView.addView(ad);
		mAdView.setVisibility(View.VISIBLE);	      
	}

	@Override
	public void onAdFailed() {
		mAdView.setVisibility(View.GONE);
	}
	
	@Override
	public void onAdExists(NativeAd ads) {
		//do nothing
	}
	
	public void onCloseAd() {
		if( bannerManager != null ) {
			bannerManager.stopBanner();
		}		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		onCloseAd();
	}
		 
    @Override
    protected Fragment newFragment(int position) {
    	Fragment fragment = null;
    	
    	// Positions outside the list yield null. A video's own template string overrides the
    	// section template; any type other than BANNER gets a classic fragment.
    	if( (position < mVideos.size()) && (position > -1) ) {
    		ContentTemplateType videoContentType;
    		if (mVideos.get(position).getContentTemplate() != null) {
    			videoContentType = getVideoContentTemplateType(mVideos.get(position).getContentTemplate());
    		} else {
    			videoContentType = mContentTemplateType;
    		}
    		
    		switch (videoContentType) {
    		case BANNER:
    			fragment = new VideoDetailBannerFragment(mSectionId, mVideos.get(position), mArticleTextSize, mWebviewAdditionnalPadding, mFullscreenVideo);
    			break;
    		default:
    			GBLog.w(TAG, "Cannot instanciate contentTemplate fragment for section" + mSectionId);
    			fragment = new VideoDetailClassicFragment(mSectionId, mVideos.get(position), mArticleTextSize, mWebviewAdditionnalPadding, mFullscreenVideo);
    			break;
    		}
    	}
    	    	
        return fragment;
    }
    
    @Override
    protected int nbFragments() {
        return mVideos.size();
    }
    
	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem item) {
		
		// Every action targets the video on the visible page, looked up by the pager's current
		// index.
		GBVideo currentVideo = mVideos.get(mPager.getCurrentItem());
		switch (item.getType()) {

		//zoom + and -
		case FONT_MINUS: {
			if( mLastFontItem != null )
				mLastFontItem.setEnabled(true);
			mLastFontItem = item;
			mArticleTextSize = mArticleTextSize - FONT_SIZE_GAP;
			// Clamp at the limit and disable this button. The opposite button was re-enabled above
			// through mLastFontItem.
			if( mArticleTextSize <= FONT_SIZE_MIN ) {
				mArticleTextSize = FONT_SIZE_MIN;
				item.setEnabled(false);
			}
			else {
				item.setEnabled(true);
			}
			StatsManager.getInstance().trackEvent("Article font", "Decreased", currentVideo.getTitle());
			setFontSizeInFragments();
			break;
		}

		case FONT_PLUS: {
			if( mLastFontItem != null )
				mLastFontItem.setEnabled(true);
			mLastFontItem = item;
			mArticleTextSize = mArticleTextSize + FONT_SIZE_GAP;
			if( mArticleTextSize >= FONT_SIZE_MAX ) {
				mArticleTextSize = FONT_SIZE_MAX;
				item.setEnabled(false);
			}
			else {
				item.setEnabled(true);
			}
			StatsManager.getInstance().trackEvent("Article font", "Increased", currentVideo.getTitle());
			setFontSizeInFragments();
			break;
		}
		
		//favorite
		case FAVORITE:
			// A selected item means the video is already a favorite. If it is also downloaded or
			// downloading, the dialog lets the user choose what to remove; otherwise the favorite
			// is simply deleted.
			if( item.isSelected() ) {
				if (Utils.hasGingerbread_API9() &&
					GBDownloadManager.instance().isItemDownloadedOrDownloading(currentVideo)) {
					buildAlertDialogToRemoveVideo(this, item, currentVideo).show();
				}
				else {
					DataManager.instance().deleteFavorite(currentVideo);					
				}
			}
			else {
				DataManager.instance().addFavorite(currentVideo, mSectionId);
				StatsManager.getInstance().trackItemFavorite(currentVideo, mSectionId, currentVideo.getThumbnail());
				// A new favorite is offered for download when the section allows downloads.
				if (mIsDownloadEnabled && Utils.isStringValid(currentVideo.getVideoUrl())) {
					buildAlertDialogToDownloadVideo(this, currentVideo).show();
				}
			}
			// Syncs the button with the stored favorite state. While the remove dialog is open the
			// video is still a favorite, so the dialog's own button updates the view later.
			item.setSelected(DataManager.instance().isFavorite(currentVideo));
			break;
			
		//share
		case SHARE:
			IntentUtils.share(this, currentVideo.getTitle(), currentVideo.getUrl(), currentVideo.getId(), mSectionId);
			break;
			
		//comment
		case COMMENT:
			CommentListActivity.startActivity(this, mSectionId, currentVideo.getCommentsUrl(), currentVideo.getCommentsPostUrl(), currentVideo.getId(), currentVideo.getTitle());
			break;
		case LIKE:
			
			if( GBApplication.isSandboxApp() ) {
				Utils.showSandboxDisableFeatureToast();
				return;
			}
			//check if the user is log on facebook
			if( FacebookSharer.getInstance().isLoggedOnFacebook() ) {
				// The liked list is read only once it has been filled, so before the lookup
				// answers every video counts as not liked and a like is sent.
				if((mVideosLikedByUser.size() != 0) && mVideosLikedByUser.get(mPager.getCurrentItem())) {
					FacebookSharer.getInstance().doUnlike(this, currentVideo.getUrl(), this);
				}
				else {
					FacebookSharer.getInstance().doLike(this, currentVideo.getUrl(), this);
				}
			}
			else {
				// Login reports back through updateUIAfterFacebookLogin, which starts the
				// liked-status lookup.
				FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(this, this);
			}
			break;	
			
		case POCKET:
			if( GBApplication.isSandboxApp() ) {
				Utils.showSandboxDisableFeatureToast();
				return;
			}
			if( PocketSharer.getInstance().isLoggedWithPocket() ) {
				PocketSharer.getInstance().addItemToPocket(currentVideo.getUrl(), this);
			}
			else {
				PocketSharer.getInstance().loginWithPocket(this);
			}
			break;
		default:
			break;
		}
	}
	
	private void setFontSizeInFragments() {
		// mFragList is a sparse array of weak references keyed by page; fragments already
		// collected are skipped. The new size is then saved so other screens open with it.
		for (int j = 0; j < mFragList.size(); j++) {
			int key = mFragList.keyAt(j);
			WeakReference<Fragment> wrf = mFragList.get(key);
			if ((wrf != null) && (wrf.get() != null)) {
				if (wrf.get() instanceof VideoDetailClassicFragment)
					((VideoDetailClassicFragment)(wrf.get())).updateFontSize(mArticleTextSize);
				else
					((VideoDetailBannerFragment)(wrf.get())).updateFontSize(mArticleTextSize);
			}
		}

		Editor editor = mSharedPreferences.edit();
    	editor.putInt("textSize", mArticleTextSize);
    	editor.commit();
	}
	
	public int getArticleTextSize(){
		return mArticleTextSize;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for the player request code or 101 go to the current page's fragment. All other
		// codes go to the superclass and the active Facebook session, and request 100, when not
		// cancelled, triggers a permission check if the user is logged in.
		if (requestCode == AbstractVideoDetailFragment.REQUEST_PLAYER
				|| requestCode == 101) {

			WeakReference<Fragment> wrf = mFragList.get(mPager.getCurrentItem());
			if ((wrf != null) && (wrf.get() != null)) {
				if (wrf.get() instanceof VideoDetailClassicFragment)
					((VideoDetailClassicFragment) wrf.get()).onActivityResult(requestCode, resultCode, data);
				else
					((VideoDetailBannerFragment) wrf.get()).onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			// Exceptions from the session call are logged rather than thrown, so a missing session
			// does not stop the handling that follows.
			try {
				Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);
			} catch (Exception e) {
				GBLog.w(TAG, e.toString());
			}
			if (requestCode == 100
					&& resultCode != RESULT_CANCELED) {
				if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
					GBLog.d(TAG, "Reauthorizing...");
					FacebookSharer.getInstance().checkForPermissions();
				}
			}
		}
	}
	
	/**
	 * Call this method from the concrete class to enable the like functionnality
	 */
	protected void launchLikeInit() {
		isLikeEnabled = true;
		
		//if we are connected to facebook, we get the liked status of all the items
		if( FacebookSharer.getInstance().isLoggedOnFacebook() ) {
			// URLs are built in mVideos order, so the returned flags line up with pager positions.
			FacebookSharer.getInstance().getAreLikesItems(getUrlsListOfVideos(mVideos), this);			
		}
	}
	
	//helper to return the list of url of all the videos of this section		
	private ArrayList<String> getUrlsListOfVideos(List<GBVideo> listOfVideos) {
		ArrayList<String> listOfUrls = new ArrayList<String>(listOfVideos.size());
		for (GBVideo video : listOfVideos) {
			listOfUrls.add(video.getUrl());
		}
		return listOfUrls;
	}
	
	/**
	 * Helper to check if the current item is liked
	 */
	protected boolean isItemLikedWithItsPosition(int itemPosition){
		// Gives false while no liked statuses have been received.
		return (mVideosLikedByUser.size() != 0) ? mVideosLikedByUser.get(itemPosition) : false;
	}
	
	//******************************************//
	// Facebook sharer delegate implementation //
	//******************************************//
	/**
	 * called when we have log on facebook
	 */
	@Override
	public void updateUIAfterFacebookLogin() {
		launchLikeInit();
	}
	
	/**
	 * called when the list of all liked item have been retrieved
	 */
	@Override
	public void updateLikedItems(List<Boolean> areLiked) {
		// An empty answer keeps the previous flags instead of wiping them.
		if( areLiked.size() != 0 ) {
			mVideosLikedByUser.clear();
			mVideosLikedByUser.addAll(areLiked);			
		}
	}
		
	protected void setItemLikedOnList(int index, boolean isLiked) {
		// Expects updateLikedItems to have filled the list so that index is in range.
		mVideosLikedByUser.set(index, isLiked);
	}
	
	protected void showLikeStatus(final Context context, boolean statusSuccess) {
		String message = (statusSuccess) ? Languages.getLikeSuccess() : Languages.getLikeFailed();

		AlertDialog.Builder al = new AlertDialog.Builder(context);
		al.setMessage(message).setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		al.show();
	}
	protected void showUnlikeStatus(final Context context, boolean statusSuccess) {
		String message = (statusSuccess) ? Languages.getUnlikeSuccess(): Languages.getUnlikeFailed();

		AlertDialog.Builder al = new AlertDialog.Builder(context);
		al.setMessage(message).setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});		
		al.show();
	}

	public void onScroll(float oldY, float newY) {
		// Only the HIDE navbar effect reacts. The top margin follows the scroll offset but stops
		// at minus the navbar height, and the scale is 1 - |y| / NAVBAR_HEIGHT. onScroll(0, 0)
		// gives margin 0 and scale 1, which restores the full navbar.
		if (mNavbar.mNavbarEffect == NavbarEffect.HIDE) {
			float newScaleY = 1 - Math.abs(newY) / CommonConstants.NAVBAR_HEIGHT;
			float oldScaleY = 1 - Math.abs(oldY) / CommonConstants.NAVBAR_HEIGHT;

			mParams.topMargin = newY > mNavbarHeight? -mNavbarHeight : (int)-newY;
			mNavbar.setLayoutParams(mParams);
			mNavbar.setAspectScaleAnim(oldScaleY, newScaleY);
		}
	}
	
	//***************************************//
	//           AlertDialog Builder         //
	//***************************************//
	@SuppressLint("NewApi")
	private AlertDialog.Builder buildAlertDialogToRemoveVideo(Context context, final View view, final GBVideo currentVideo) {
		
		AlertDialog.Builder adb;
		// The holo dark theme constructor exists only from API 11, so older devices use the
		// default builder.
		if (Utils.hasHoneycomb_API11()) {
			adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK); 
		} else {
			adb = new AlertDialog.Builder(context);
		}
		
		adb.setMessage(Languages.getRemoveFileOrFavorite());
		// The Favorites choice removes both the favorite and the downloaded file, then refreshes
		// the button, which the caller could not do while the dialog was open.
		adb.setNegativeButton(Languages.getFavorites(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DataManager.instance().deleteFavorite(currentVideo);
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentVideo);
				view.setSelected(DataManager.instance().isFavorite(currentVideo));
			}
		});
		
		// This choice deletes only the downloaded file and keeps the video as a favorite.
		adb.setPositiveButton(Languages.getFileInCache(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentVideo);
			}
		});
		return adb;
	}
	
	/**
	 * Yes downloads the video into the downloads cache; one download runs at a time.
	 */
	@SuppressLint("NewApi")
	private AlertDialog.Builder buildAlertDialogToDownloadVideo(final Context context, final GBVideo currentVideo) {
		AlertDialog.Builder adb = Utils.hasHoneycomb_API11() ? new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK) : new AlertDialog.Builder(context);
		adb.setMessage(Languages.getDoYouWantToDownloadFile());
		adb.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// beginDownload returns false when another download is running, and the user is
				// told to retry.
				if (!GBDownloadManager.instance().beginDownload(currentVideo, mSectionId)) {
					Toast.makeText(context, "A content is already downloading, please try later", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// A null listener means NO only closes the dialog.
		adb.setNegativeButton("NO", null);
		return adb;
	}
	
	private ContentTemplateType getContentTypeByDefault() {
		// The three known subclasses default to BANNER; any other subclass gets CLASSIC.
		if (this instanceof VideoDetailClassicActivity)
			return ContentTemplateType.BANNER;
		else if (this instanceof VideoDetailToolbarUpActivity)
			return ContentTemplateType.BANNER;
		else if (this instanceof VideoDetailToolbarSwipeActivity)
			return ContentTemplateType.BANNER;
		else 
			return ContentTemplateType.CLASSIC;
	}
	
	private static ContentTemplateType getVideoContentTemplateType(String value) {
		ContentTemplateType type;
		
		try {
			// Both banner template names map to BANNER. Any other string, including null, maps to
			// CLASSIC because equals is called on the constant.
			if ("GBArticleContentTemplateTypeBanner".equals(value)) {
				type = ContentTemplateType.BANNER;		
			} else if ("GBArticleContentTemplateTypeBannerInfos".equals(value)) {
				type = ContentTemplateType.BANNER;
			} else {
				type = ContentTemplateType.CLASSIC;
			}
		} catch(Exception e) {
			GBLog.v(TAG, "ContentTemplate type impossible to get " + value);
			type = ContentTemplateType.CLASSIC;
		}
		
		return type;
	}
}
