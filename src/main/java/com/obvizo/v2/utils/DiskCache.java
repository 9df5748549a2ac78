package com.obvizo.v2.utils;

import android.graphics.Bitmap;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.ImageResizer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of files in the app's cache directory. Keys are stored under their MD5 (hash = true,
 * the default) or under their own name (hash = false). Files are written to a temporary file
 * first, then renamed, so a reader never sees half a file.
 */
public class DiskCache {

	private static final String TAG = DiskCache.class.getSimpleName();

	/** Asset folder whose files seed the settings cache on the first launch. */
	private static final String SETTINGS_ASSETS_FOLDER = "cache/settings";

	private final File mDirectory;

	public DiskCache(String pDirName) {
		mDirectory = new File(GBApplication.getAppContext().getCacheDir(), pDirName);
	}

	public boolean cacheExists() {
		return mDirectory.isDirectory();
	}

	/**
	 * Deletes everything in the folder and leaves it empty.
	 */
	public void emptyCache() {
		emptyCacheWithoutTheseFiles(new ArrayList<String>());
	}

	/**
	 * Deletes everything in the folder but the files of the given on-disk names.
	 */
	public void emptyCacheWithoutTheseFiles(List<String> pKeptNames) {
		File[] files = mDirectory.listFiles();
		if (files != null) {
			for (File f : files) {
				if (!pKeptNames.contains(f.getName()))
					delete(f);
			}
		}
		mDirectory.mkdirs();
	}

	private static void delete(File pFile) {
		File[] children = pFile.listFiles();
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		pFile.delete();
	}

	/**
	 * Copies the bundled settings files (assets folder cache/settings) into this cache, under
	 * their own names.
	 */
	public void initCache() {
		mDirectory.mkdirs();
		try {
			for (String name : GBApplication.getAppAssetManager().list(SETTINGS_ASSETS_FOLDER)) {
				saveDataStream(GBApplication.getAppAssetManager().open(SETTINGS_ASSETS_FOLDER + "/" + name), name, false);
			}
		} catch (Exception e) {
			GBLog.e(TAG, "Bundled settings impossible to copy", e);
		}
	}

	/**
	 * Names of the plain files at the root of the folder.
	 */
	public ArrayList<String> getAllFilesNamesInCacheRootDirectory() {
		ArrayList<String> names = new ArrayList<String>();
		File[] files = mDirectory.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile())
					names.add(f.getName());
			}
		}
		return names;
	}

	public File getFile(String pKey, boolean pCreate) {
		return getFile(pKey, pCreate, true);
	}

	/**
	 * The file of a key; with pCreate its parent folders are made, ready for writing.
	 */
	public File getFile(String pKey, boolean pCreate, boolean pHash) {
		File f = new File(mDirectory, pHash ? CryptoHelper.toMD5(pKey) : pKey);
		if (pCreate)
			f.getParentFile().mkdirs();
		return f;
	}

	public boolean deleteFile(String pKey, boolean pHash) {
		return getFile(pKey, false, pHash).delete();
	}

	public boolean saveData(byte[] pData, String pKey) {
		return saveData(pData, pKey, true);
	}

	public boolean saveData(byte[] pData, String pKey, boolean pHash) {
		return saveDataStream(new ByteArrayInputStream(pData), pKey, pHash);
	}

	public boolean saveDataStream(InputStream pStream, String pKey) {
		return saveDataStream(pStream, pKey, true);
	}

	/**
	 * Writes the stream to the key's file and closes it; false when it fails.
	 */
	public boolean saveDataStream(InputStream pStream, String pKey, boolean pHash) {
		File f = getFile(pKey, true, pHash);
		File tmp = new File(f.getParentFile(), f.getName() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = pStream.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				pStream.close();
			}
			return tmp.renameTo(f);
		} catch (Exception e) {
			GBLog.e(TAG, "File impossible to save " + pKey, e);
			tmp.delete();
			return false;
		}
	}

	public boolean saveText(String pText, String pKey) {
		return saveText(pText, pKey, true);
	}

	public boolean saveText(String pText, String pKey, boolean pHash) {
		return saveData(pText.getBytes(StandardCharsets.UTF_8), pKey, pHash);
	}

	public String getText(String pKey) {
		return getText(pKey, true);
	}

	/**
	 * The key's file as UTF-8 text, or null when it is absent.
	 */
	public String getText(String pKey, boolean pHash) {
		File f = getFile(pKey, false, pHash);
		if (!f.isFile())
			return null;
		try {
			return Utils.getTextFromStream(new FileInputStream(f));
		} catch (Exception e) {
			GBLog.e(TAG, "File impossible to read " + pKey, e);
			return null;
		}
	}

	public String getData(String pKey, boolean pHash) {
		return getText(pKey, pHash);
	}

	public boolean saveObject(Object pObject, String pKey) {
		return saveObject(pObject, pKey, true);
	}

	/**
	 * Stores a Serializable object with Java serialization.
	 */
	public boolean saveObject(Object pObject, String pKey, boolean pHash) {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(pObject);
			out.close();
			return saveData(bytes.toByteArray(), pKey, pHash);
		} catch (Exception e) {
			GBLog.e(TAG, "Object impossible to save " + pKey, e);
			return false;
		}
	}

	/**
	 * The object stored under a hashed key, or null when it is absent or unreadable.
	 */
	public Object getObject(String pKey) {
		File f = getFile(pKey, false);
		if (!f.isFile())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			GBLog.e(TAG, "Object impossible to read " + pKey, e);
			return null;
		}
	}

	public Bitmap getBitmap(String pKey, int pWidth, int pHeight) {
		return ImageResizer.decodeSampledBitmapFromFile(getFile(pKey, false).getAbsolutePath(), pWidth, pHeight);
	}
}
