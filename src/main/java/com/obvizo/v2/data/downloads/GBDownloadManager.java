package com.obvizo.v2.data.downloads;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.DiskCache;

/**
 * Media that the user downloads to play offline, kept in their own cache.
 */
public class GBDownloadManager {

	private static GBDownloadManager instance = null;

	private final DiskCache mDownloadsCache = new DiskCache(GBApplication.getSandboxDirPrefix() + "downloads");

	public static synchronized GBDownloadManager instance() {
		if (instance == null)
			instance = new GBDownloadManager();
		return instance;
	}

	public DiskCache getDownloadsCache() {
		return mDownloadsCache;
	}
}
