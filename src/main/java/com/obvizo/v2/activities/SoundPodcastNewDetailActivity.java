package com.obvizo.v2.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.sound.SoundPodcastDetailFragment;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;
import com.obvizo.v2.views.SoundPodcastNewPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the podcast detail screens with a toolbar (android, swipe, up): the podcasts of the
 * intent ("items", from "selectedItem" on), one SoundPodcastDetailFragment a page, the mini
 * player under the navbar (its previous and next buttons turn the pages and play) and the
 * toolbar's actions: favourite (then the offer to download the file, or the choice of what to
 * remove for a downloaded one), share, comments (Disqus), Facebook like, Pocket and the
 * podcast's purchase link. The subclass inflates its layout after this onCreate and sets
 * mMiniPlayer and the toolbar.
 */
public abstract class SoundPodcastNewDetailActivity extends DetailSwipeActivity implements AbstractToolbar.CommonToolbarListener,
		FacebookSharer.FacebookSharerLikesListener, FacebookSharer.FacebookSharerListener, SoundPodcastNewPlayer.PodcastNewPlayerListener {

	private static final int FONT_SIZE_DEFAULT = 15;

	protected List<GBSound> mSounds;
	protected int mSelectedIndex;
	protected int mSoundTextSize;
	/** Set before a page change that should play the new page's podcast. */
	protected boolean shouldAutoplay;
	protected int currentPosition;
	protected View mPodcastUnderNavbar;
	protected SoundPodcastMiniPlayer mMiniPlayer;
	protected boolean isLikeEnabled = false;
	private boolean mIsDownloadEnabled;
	private final ArrayList<Boolean> mSoundsLikedByUser = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Page to open first; 0 when the extra is missing. mSounds holds every page's podcast, in
		// page order.
		mSelectedIndex = getIntent().getIntExtra("selectedItem", 0);
		mSounds = getIntent().getParcelableArrayListExtra("items");
		mSoundTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
		// A size of 0 means none is set, so 15 is used.
		mSoundTextSize = (mSoundTextSize == 0) ? FONT_SIZE_DEFAULT : mSoundTextSize;
		// Downloads need the bookmark module, a section that allows them, and API 9 or later.
		mIsDownloadEnabled = Settings.isModulePresent(SettingsConstants.ModuleType.BOOKMARK)
				&& !Settings.getGbsettingsSectionsDownloaddisabled(mSectionId) && Utils.hasGingerbread_API9();
	}

	@Override
	protected Fragment newFragment(int pPosition) {
		// Each page is built from the podcast at its position in mSounds.
		return new SoundPodcastDetailFragment(mSectionId, mSounds.get(pPosition), mSoundTextSize,
				getResources().getDimensionPixelSize(R.dimen.toolbar_height));
	}

	@Override
	protected int nbFragments() {
		return mSounds.size();
	}

	/**
	 * A new page shows from its top: the navbar is whole again, as after a scroll back up.
	 */
	protected void simulateScroll() {
		mNavbar.setAspectScaleAnim(0f, 1f);
	}

	// //////////////////////////////////
	// Mini player
	// //////////////////////////////////

	@Override
	public void clickOnPrevious() {
		// There is no wrap-around: Previous on the first page does nothing. shouldAutoplay is set
		// before the page change so the new page's podcast plays.
		if (currentPosition > 0) {
			shouldAutoplay = true;
			mPager.setCurrentItem(currentPosition - 1, true);
		}
	}

	@Override
	public void clickOnNext() {
		// E.g. with 5 podcasts, Next works up to position 3, moving to the last page, 4.
		if (currentPosition < mSounds.size() - 1) {
			shouldAutoplay = true;
			mPager.setCurrentItem(currentPosition + 1, true);
		}
	}

	// //////////////////////////////////
	// Toolbar
	// //////////////////////////////////

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem pItem) {
		// Every action applies to the podcast of the pager's current page.
		GBSound sound = mSounds.get(mPager.getCurrentItem());
		switch (pItem.getType()) {
			case FAVORITE:
				// Selected means it is a favourite now, so this click removes it.
				if (pItem.isSelected()) {
					// A downloaded (or downloading) favourite asks whether its file goes too.
					if (Utils.hasGingerbread_API9() && GBDownloadManager.instance().isItemDownloadedOrDownloading(sound))
						buildAlertDialogToRemovePodcast(pItem, sound).show();
					else
						DataManager.instance().deleteFavorite(sound);
				} else {
					DataManager.instance().addFavorite(sound, mSectionId);
					StatsManager.getInstance().trackItemFavorite(sound, mSectionId, sound.getThumbnail());
					// The download offer needs downloads allowed here and a valid download URL.
					if (mIsDownloadEnabled && Utils.isStringValid(sound.getDownloadUrl()))
						buildAlertDialogToDownloadPodcast(this, sound).show();
				}
				// The button follows the stored state, not the click. While the remove dialog is
				// open the favourite still exists, so the button stays selected.
				pItem.setSelected(DataManager.instance().isFavorite(sound));
				break;
			case SHARE:
				IntentUtils.share(this, sound.getTitle(), sound.getUrl(), sound.getId(), mSectionId);
				break;
			case COMMENT:
				// A podcast has no comment list of its own: its comments are Disqus's.
				if (Settings.getGbsettingsSectionsDisqusenabled(mSectionId))
					DisqusCommentsActivity.startActivity(this, mSectionId, Settings.getGbsettingsSectionsDisqusshortname(mSectionId),
							sound.getUrl(), sound.getTitle());
				break;
			case LIKE:
				// Sandbox apps get a notice in place of the Facebook like.
				if (GBApplication.isSandboxApp()) {
					Utils.showSandboxDisableFeatureToast();
				} else if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
					// The like toggles: a liked podcast is unliked. The state is looked up by page
					// position.
					if (isItemLikedWithItsPosition(mPager.getCurrentItem()))
						FacebookSharer.getInstance().doUnlike(this, sound.getUrl(), this);
					else
						FacebookSharer.getInstance().doLike(this, sound.getUrl(), this);
				} else {
					// After login, updateUIAfterFacebookLogin only fetches the like states; the
					// like itself needs another click.
					FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(this, this);
				}
				break;
			case POCKET:
				if (GBApplication.isSandboxApp())
					Utils.showSandboxDisableFeatureToast();
				else if (PocketSharer.getInstance().isLoggedWithPocket())
					PocketSharer.getInstance().addItemToPocket(sound.getUrl(), this);
				else
					PocketSharer.getInstance().loginWithPocket(this);
				break;
			case PURCHASE:
				IntentUtils.startCustomBrowser(this, sound.getPurchaseUrl(), mSectionId);
				break;
			default:
				break;
		}
	}

	/**
	 * Removes the favourite with its downloaded file, or the file alone.
	 */
	private AlertDialog.Builder buildAlertDialogToRemovePodcast(final View pFavorite, final GBSound pSound) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(Languages.getRemoveFileOrFavorite());
		// The negative button removes both the favourite and its file; the positive one removes
		// only the file, so the favourite and its selected button stay.
		adb.setNegativeButton(Languages.getFavorites(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialog, int pWhich) {
				DataManager.instance().deleteFavorite(pSound);
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(pSound);
				// The button was already set when the dialog opened, so it is set again after the
				// removal.
				pFavorite.setSelected(DataManager.instance().isFavorite(pSound));
			}
		});
		adb.setPositiveButton(Languages.getFileInCache(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialog, int pWhich) {
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(pSound);
			}
		});
		return adb;
	}

	/**
	 * Offers to download the new favourite's file; one download runs at a time.
	 */
	private AlertDialog.Builder buildAlertDialogToDownloadPodcast(final Context pContext, final GBSound pSound) {
		AlertDialog.Builder adb = new AlertDialog.Builder(pContext);
		adb.setMessage(Languages.getDoYouWantToDownloadFile());
		adb.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialog, int pWhich) {
				// A false return is shown as a download already running.
				if (!GBDownloadManager.instance().beginDownload(pSound, mSectionId))
					Toast.makeText(pContext, "A content is already downloading, please try later", Toast.LENGTH_SHORT).show();
			}
		});
		adb.setNegativeButton("NO", null);
		return adb;
	}

	// //////////////////////////////////
	// Facebook likes
	// //////////////////////////////////

	/**
	 * The subclass calls it when its toolbar has a like button: the podcasts' like states are
	 * asked once the user is on Facebook.
	 */
	protected void launchLikeInit() {
		isLikeEnabled = true;
		// Without a Facebook session nothing is fetched; after a login, updateUIAfterFacebookLogin
		// calls this again.
		if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
			// URLs in mSounds order, so the answers line up with the pages by position.
			ArrayList<String> urls = new ArrayList<String>(mSounds.size());
			for (GBSound sound : mSounds)
				urls.add(sound.getUrl());
			FacebookSharer.getInstance().getAreLikesItems(urls, this);
		}
	}

	/** Not liked until the like states have come. */
	protected boolean isItemLikedWithItsPosition(int pPosition) {
		// An empty list means the states have not arrived; every podcast then counts as not liked,
		// so the button likes.
		return mSoundsLikedByUser.size() != 0 && mSoundsLikedByUser.get(pPosition);
	}

	protected void setItemLikedOnList(int pPosition, boolean pLiked) {
		// Requires the like states to have arrived: a set on the empty list throws
		// IndexOutOfBoundsException.
		mSoundsLikedByUser.set(pPosition, pLiked);
	}

	@Override
	public void updateUIAfterFacebookLogin() {
		launchLikeInit();
	}

	@Override
	public void updateLikedItems(List<Boolean> pAreLiked) {
		// An empty answer keeps the states already held.
		if (pAreLiked.size() != 0) {
			mSoundsLikedByUser.clear();
			mSoundsLikedByUser.addAll(pAreLiked);
		}
	}

	protected void showLikeStatus(Context pContext, boolean pSuccess) {
		new AlertDialog.Builder(pContext).setMessage(pSuccess ? Languages.getLikeSuccess() : Languages.getLikeFailed())
				.setNeutralButton("OK", null).show();
	}

	protected void showUnlikeStatus(Context pContext, boolean pSuccess) {
		new AlertDialog.Builder(pContext).setMessage(pSuccess ? Languages.getUnlikeSuccess() : Languages.getUnlikeFailed())
				.setNeutralButton("OK", null).show();
	}
}
