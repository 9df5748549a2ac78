package com.obvizo.v2.utils;

import android.content.Context;

import java.io.File;

/**
 * The offline map databases of the app: one file per map id, "&lt;map id&gt;.db" under the
 * app's files. The settings' cache cleaning removes them.
 */
public class GBMapOfflineDownloader {

	private static final String TAG = GBMapOfflineDownloader.class.getSimpleName();

	private final File mDirectory;

	private GBMapOfflineDownloader(Context pContext) {
		mDirectory = pContext.getApplicationContext().getFilesDir();
	}

	/** The offline maps of the context's app. */
	public static GBMapOfflineDownloader getOfflineMapDownloader(Context pContext) {
		return new GBMapOfflineDownloader(pContext);
	}

	private File databaseFile(String pMapId) {
		return new File(mDirectory, pMapId + ".db");
	}

	/** Whether the map of the given id has been saved for offline use. */
	public boolean isMapIdAlreadyAnOfflineMapDatabase(String pMapId) {
		return databaseFile(pMapId).isFile();
	}

	/** Deletes the offline database of the map; false when it could not be deleted. */
	public boolean removeOfflineMapDatabaseWithID(String pMapId) {
		GBLog.d(TAG, "Removing the offline map " + pMapId);
		return databaseFile(pMapId).delete();
	}
}
