package com.obvizo.v2.data.downloads;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.DiskCache;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

/**
 * Media that the user downloads to play offline (podcasts, videos), kept in their own cache
 * under their download URL. One download runs at a time.
 */
public class GBDownloadManager {

	private static final String TAG = GBDownloadManager.class.getSimpleName();
	private static GBDownloadManager instance = null;

	private final DiskCache mDownloadsCache = new DiskCache(GBApplication.getSandboxDirPrefix() + "downloads");
	/** The item being downloaded, or null. */
	private volatile GBItem mDownloading = null;

	public static synchronized GBDownloadManager instance() {
		if (instance == null)
			instance = new GBDownloadManager();
		return instance;
	}

	public DiskCache getDownloadsCache() {
		return mDownloadsCache;
	}

	/** The URL an item's media is downloaded from. */
	private static String getDownloadUrl(GBItem pItem) {
		// Any item that is not a GBSound is cast to GBVideo, so other item types throw
		// ClassCastException.
		return (pItem instanceof GBSound) ? ((GBSound) pItem).getDownloadUrl() : ((GBVideo) pItem).getVideoUrl();
	}

	/**
	 * Starts downloading the item's media in the background; false, and nothing started, while
	 * another download runs.
	 */
	public synchronized boolean beginDownload(final GBItem pItem, String pSectionId) {
		// The check and the set both run under the instance lock, so two calls at once never start
		// two downloads.
		if (mDownloading != null)
			return false;
		mDownloading = pItem;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResult r = HttpClient2.instance().get(getDownloadUrl(pItem), null);
				if (!r.is2XX() || !mDownloadsCache.saveDataStream(r.getDownloadStream(), getDownloadUrl(pItem)))
					GBLog.e(TAG, "Download failed " + getDownloadUrl(pItem));
				// Cleared after success and failure alike, so a failed download frees the slot for
				// the next one.
				mDownloading = null;
			}
		}).start();
		return true;
	}

	public boolean isItemDownloadedOrDownloading(GBItem pItem) {
		// Read once into a local, since the download thread may set the field to null between the
		// null check and getId.
		GBItem downloading = mDownloading;
		return (downloading != null && downloading.getId().equals(pItem.getId())) || mDownloadsCache.getFile(getDownloadUrl(pItem), false).exists();
	}

	public void deleteItemFromDownloadsDirectory(GBItem pItem) {
		mDownloadsCache.deleteFile(getDownloadUrl(pItem), true);
	}

	/**
	 * Where the player reads a sound: its downloaded file, else its stream.
	 */
	public String getDataSource(GBSound pSound) {
		java.io.File file = mDownloadsCache.getFile(pSound.getDownloadUrl(), false);
		return file.exists() ? file.getAbsolutePath() : pSound.getStreamUrl();
	}
}
