/*
 * Central data access singleton for the app. At launch a background task seeds the item, settings
 * and download caches from bundled assets when they are missing, then refreshes the settings JSON,
 * its images, fonts, HTML, plugin, controller and GeoJSON files, and the language strings from the
 * server, and deletes settings files the new settings no longer reference. Afterwards the getters
 * read those files back from the settings disk cache, and decoded bitmaps are kept in a memory
 * cache keyed by name and size. Item lists, comments, single items, geolocated lists and
 * thumbnails are fetched by runnables on one four-thread priority pool, and results reach
 * listeners through one shared Handler. Favorites are an id-to-section map in the items cache,
 * which the pruning after a full list refresh leaves in place.
 */
package com.obvizo.v2.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Pair;
import android.widget.ImageView;

import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBItemFactory;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBLink;
import com.obvizo.v2.models.GBPageInfosFactory;
import com.obvizo.v2.models.GBPageinfos;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.BitmapCache;
import com.obvizo.v2.utils.Blur;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.DiskCache;
import com.obvizo.v2.utils.DownloadRunnable;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.AbstractHttpClient;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IDataManager as a process-wide singleton; every cache, the worker pool and the UI
 * Handler are created once in the private constructor and shared by all inner tasks.
 */
public class DataManager implements IDataManager {

	private static final String TAG = DataManager.class.getSimpleName();
	/**
	 * Created lazily by the synchronized instance() method, so concurrent first calls still build
	 * a single DataManager.
	 */
	private static IDataManager instance = null;

	/**
	 * Decoded bitmaps, looked up and stored with a name plus the requested decode width and
	 * height, so one file decoded at two sizes takes two entries; blurred copies use their own
	 * derived names.
	 */
	private BitmapCache memCache = null;
	/**
	 * Three separate disk caches under the sandbox directory prefix: items holds item objects, id
	 * lists, page infos, thumbnails and favorites; settings holds the settings and language JSON,
	 * timestamps, images, fonts, HTML and plugin files; plugins holds what plugin requests save.
	 */
	private DiskCache itemsCache, settingsCache, pluginCache;
	/**
	 * Built with no Looper argument, so it posts to the thread that first calls instance(); that
	 * thread must have a Looper, and every listener callback and ImageView update posted here runs
	 * on it.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Four fixed worker threads; queued tasks wait in an unbounded PriorityBlockingQueue ordered
	 * by DownloadRunnable.COMPARATOR, so the initial capacity of 1 only sizes the backing array
	 * and the pool never grows beyond four threads.
	 */
	private ExecutorService PRIMARY_EXECUTOR = new ThreadPoolExecutor(
			4, 4,
			10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(1,
					DownloadRunnable.COMPARATOR));

	/**
	 * Monitor for mPauseWork: image workers wait on it before showing a bitmap, and
	 * setPauseWork(false) wakes them with notifyAll.
	 */
	private final Object mPauseWorkLock = new Object();
	/**
	 * Serialises ImageView bitmap updates made from loadItemImage with the posting done by image
	 * workers.
	 */
	private final Object mUpdateUiLock = new Object();
	protected boolean mPauseWork = false;
	/**
	 * Set to true when an item list request answers HTTP 410 and reset to false by every
	 * successful item list notification; read through isAppDeactivate().
	 */
	private boolean isAppDeactivate = false;

	/**
	 * Runs once from instance(); each DiskCache gets its own subfolder so clearing or pruning one
	 * never touches the others.
	 */
	private DataManager() {
		BitmapCache.ImageCacheParams memCacheParams = new BitmapCache.ImageCacheParams();
		// 0.2 is passed to BitmapCache, which decides how that share of memory is turned into a
		// cache size.
		memCacheParams.setMemCacheSizePercent(0.2f);

		memCache = new BitmapCache(memCacheParams);
		itemsCache = new DiskCache(GBApplication.getSandboxDirPrefix() + "items");
		settingsCache = new DiskCache(GBApplication.getSandboxDirPrefix()
				+ "settings");
		pluginCache = new DiskCache(GBApplication.getSandboxDirPrefix()
				+ "plugins");

	}

	public static synchronized IDataManager instance() {
		if (instance == null)
			instance = new DataManager();
		return instance;
	}

	public boolean isAppDeactivate() {
		return isAppDeactivate;
	}

	/**
	 * Starts the launch task on the default AsyncTask executor and returns at once; progress
	 * arrives on the background thread, the final result on the UI thread.
	 */
	public void init(InitListener listener) {
		new LaunchAsyncTask(listener).execute();
	}

	/**
	 * Launch pipeline run in the background: seed caches from assets, refresh settings and their
	 * resources, refresh languages, load the user, then report success through the weakly held
	 * InitListener.
	 */
	private class LaunchAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Recorded for logging only; the value handed to onInitDone comes from the stored settings
		 * timestamp instead.
		 */
		private boolean initSettingsOk = false;
		private boolean initLanguagesOk = false;

		/**
		 * Weak so that a finished or destroyed listener is not kept alive by a long running
		 * launch.
		 */
		private WeakReference<InitListener> listener = null;

		public LaunchAsyncTask(InitListener listener) {
			this.listener = new WeakReference<InitListener>(listener);
		}

		/**
		 * Integer percentage, for example current 3 of total 8 gives 300 / 8 = 37; total must be
		 * non-zero, and the call runs on the background thread, not the UI thread.
		 */
		private void showProgression(int current, int total) {
			int percentage = (current * 100) / total;
			GBLog.i(TAG, String.format("Progression %d/%d (%d%%)", current, total, percentage));
			listener.get().onInitProgress(percentage);
		}

		/**
		 * Fetches an encrypted token, decrypts it with CryptoHelper and splits it on "|" into
		 * login and password, stored in GBApplication's static fields for later Basic auth. "a|b"
		 * gives login a and password b; "a|b|c" and "a|" (split drops the trailing empty part) are
		 * rejected, and the method returns false.
		 */
		private boolean retrieveAndStoreToken() {
			boolean result = false;
			HttpResult r = HttpClient2.instance().get(
					GBApplication.getAppBaseUrl() + "/apiv3/getToken", null);
			if (!r.is2XX())
				GBLog.important(TAG, "Token impossible to get");
			else {
				byte[] token = Utils.getBinaryFromStream(r.getDownloadStream());
				String decrypted = CryptoHelper.decrypt(token);
				String loginAndPassword[] = decrypted.split("\\|");
				if (loginAndPassword != null && loginAndPassword.length == 2) {
					GBApplication.httpLogin = loginAndPassword[0];
					GBApplication.httpPassword = loginAndPassword[1];
					GBLog.d(TAG, String.format("Login : %s",
							GBApplication.httpLogin));
					GBLog.important(TAG, "Apps Login process finished");
					result = true;
				} else
					GBLog.important(TAG, "Token and password are malformed");
			}
			return result;
		}

		/**
		 * Returns the cache file name for every URL while removing from the caller's set the URLs
		 * whose file already exists, so afterwards the set holds only URLs still to download. It
		 * loops over an array copy because removing from a set while iterating it would throw
		 * ConcurrentModificationException.
		 */
		private ArrayList<String> removeFilesInCacheAndRetrieveAllFilesName(
				Set<String> urls) {

			String[] array = new String[urls.size()];
			urls.toArray(array);
			ArrayList<String> filesName = new ArrayList<String>();
			for (String url : array) {
				File file = settingsCache.getFile(url, false);
				filesName.add(file.getName());
				if (file.exists()) {
					urls.remove(url);
				}
			}
			return filesName;
		}

		/**
		 * Like the method above but leaves the set untouched, so section HTML files keep their
		 * names in the keep-list and are downloaded again on every refresh.
		 */
		private ArrayList<String> retrieveFilesNamesFromUrl(Set<String> urls) {
			String[] array = new String[urls.size()];
			urls.toArray(array);
			ArrayList<String> filesName = new ArrayList<String>();
			for (String url : array) {
				File file = settingsCache.getFile(url, false);
				filesName.add(file.getName());
			}
			return filesName;
		}

		/**
		 * Drops the URLs already listed in settings_plugin_urls from the caller's set and returns
		 * the plugin file names with the leading slash cut off, for example "/plugins/12/a.js"
		 * becomes "plugins/12/a.js". A URL whose name cannot be built is skipped in the names but
		 * may still be removed from the set.
		 */
		private ArrayList<String> removePluginsFilesInCacheAndRetrieveAllFileNames(
				Set<String> urls) throws UnsupportedEncodingException {

			String[] array = new String[urls.size()];
			urls.toArray(array);
			Set<String> oldPluginsList = getPluginsUrlFromTextFileInCache();
			ArrayList<String> filesName = new ArrayList<String>();

			for (String url : array) {

				if (oldPluginsList != null && oldPluginsList.contains(url))
					urls.remove(url);
				String filename = getPluginFilenameFromUrl(url);
				if(filename != null)
				{
					filesName.add(filename.substring(1));
				}
			}
			return filesName;
		}

		private String getPluginFilenameFromUrl(String pluginFileUrl) throws UnsupportedEncodingException
		{
			String filename = null;
			Pattern p = Pattern.compile(".*/([^\\?]+)");
			Matcher m = p.matcher(pluginFileUrl);

			Pattern pSection = Pattern.compile("section/(\\d+)/");
			Matcher mSection = pSection.matcher(pluginFileUrl);

			if (m.find() && mSection.find()) {
				String decodedName = URLDecoder.decode(m.group(1), "UTF-8");
				// The check runs on the decoded name because decoding can turn an encoded
				// separator into a real "/" or "\".
				if (staysInPluginFolder(decodedName)) {
					filename = "/plugins/" + mSection.group(1) + "/"
							+ decodedName;
				} else {
					GBLog.w(TAG, "Plugin file name rejected : " + decodedName);
				}
			}
			return filename;
		}

		/**
		 * Splits on both "/" and "\" and rejects any segment that is exactly "..": "x/../y"
		 * returns false while "..a" and "x/y" return true.
		 */
		private boolean staysInPluginFolder(String relativePath) {
			for (String part : relativePath.split("[/\\\\]")) {
				if ("..".equals(part)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Starts from every file in the settings cache root and drops the hashed names of the
		 * settings JSON, current language JSON, both timestamps and the plugin URL list, so those
		 * bookkeeping files are never treated as stale. The rest are deletion candidates until
		 * processSettings removes the names still referenced.
		 */
		private ArrayList<String> getAllSettingsFilesInCachesWithoutJsonsAndTimestamps()
		{
			ArrayList<String> filesInSettingsCache = settingsCache.getAllFilesNamesInCacheRootDirectory();
			if(filesInSettingsCache.size() != 0)
			{
				String[] jsonsAndTimestampFilenames = {Settings.getLang() + "_timestamp", Settings.getLang() + "__json","settings_json", "settings_timestamp", "settings_plugin_urls"};
				for(String filename: jsonsAndTimestampFilenames)
				{
					String hashedName = settingsCache.getFile(filename, false).getName();
					if(filesInSettingsCache.contains(hashedName))
					{
						filesInSettingsCache.remove(hashedName);
					}
				}
			}
			return filesInSettingsCache;
		}
		
		/**
		 * Null entries are skipped; each remaining name goes to DiskCache.deleteFile with the flag
		 * false.
		 */
		private void deleteAllSettingsUnusedFiles(ArrayList<String> filesToDelete)
		{
			for(String filename: filesToDelete)
			{
				if(filename != null)
				{
					settingsCache.deleteFile(filename, false);
				}
			}
		}

		/**
		 * Reads the plugin URLs saved by the previous successful refresh, one per line. A missing,
		 * unreadable or empty file yields null rather than an empty set, and the caller checks for
		 * null.
		 */
		private Set<String> getPluginsUrlFromTextFileInCache()
		{
			File f = settingsCache.getFile("settings_plugin_urls", false);
			Set<String> pluginsUrlsInCache = new HashSet<String>();
			if (f.exists()) {
				try {
					BufferedReader reader = new BufferedReader(new FileReader(f));
					String s = "";
					while ((s = reader.readLine()) != null) {
						pluginsUrlsInCache.add(s);
					}
					reader.close();

				} catch (Exception e) {
					GBLog.e(TAG, "problem while reading plugins urls in cache",
							e);
				}
			}
			if (pluginsUrlsInCache.size() == 0)
				pluginsUrlsInCache = null;
			return pluginsUrlsInCache;
		}

		/**
		 * Overwrites the list with one URL per line; processSettings passes the set copied before
		 * any URLs were removed, so the next run sees every plugin URL of these settings.
		 */
		private void savePluginFilesUrlsInSettingsCache(
				Set<String> newPluginsUrls)
		{
			try {
				FileWriter writer = new FileWriter(settingsCache.getFile(
						"settings_plugin_urls", true));

				for (String url : newPluginsUrls) {
					writer.write(url + "\n");
				}
				writer.close();
			} catch (Exception e) {
				GBLog.e(TAG, "Can't writing plugins url in text file", e);
			}
		}

		private void startNewDownloadSettingsImages(Set<String> imagesUrls, int totalDownloads)
		{

			GBLog.d(TAG, "New Download process with  " + imagesUrls.size() + " images");
			HttpEntity entity = getEntityForPublishFiles(imagesUrls);
			if (entity == null) {
				GBLog.e(TAG, "entity for getPublishedFiles is null");
			} else {
				try {
					HttpResult r = HttpClient2
							.instance()
							.postWithExtendedTimeout(
									GBApplication.getAppBaseUrl()
											+ "/apiv3/getPublishedFiles",
											entity, 20 * 1000);
					if (r.is2XX()) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(r.getDownloadStream()));
						String s = "", imageUrl = null;
						int currentDownloadIndex = 0;
						while ((s = reader.readLine()) != null) {
							if (s.startsWith("http://")) {
								imageUrl = s;
							} else if (s.contentEquals("----------------")) {
								imageUrl = null;
							} else if (imageUrl != null) {
								settingsCache.saveData(Base64.decode(s, Base64.DEFAULT), imageUrl);
								currentDownloadIndex++;
								showProgression(currentDownloadIndex, totalDownloads);
							}
						}
						reader.close();
					} else {
						GBLog.w(TAG, "Impossible to submit POST request");
					}
				} catch (Exception e) {
					GBLog.e(TAG, "Eror while posting UploadTicket ", e);
				}

			}
		}
		
		private boolean startNewDownloadSettingsPlugins(Set<String> pluginUrls)
		{
			boolean result = false;
			GBLog.d(TAG, "New Download process with  " + pluginUrls.size() + " plugin files");
			HttpEntity entity = getEntityForPublishFiles(pluginUrls);
			if (entity == null) {
				GBLog.e(TAG, "entity for getPublishedFiles is null");
			} else {
				try {
					HttpResult r = HttpClient2.instance().post( GBApplication.getAppBaseUrl() + "/apiv3/getPublishedFiles", entity);
					if (!r.is2XX()) {
						GBLog.w(TAG, "Impossible to submit POST request");
					} else {
						BufferedReader reader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));
						String s = "", filename = null;
						while ((s = reader.readLine()) != null) {
							if (s.startsWith("http://")) {
								filename = getPluginFilenameFromUrl(s);
							} else if (s.contentEquals("----------------")) {
								filename = null;
							} else if (filename != null) {
								settingsCache.saveData(Base64.decode(s, Base64.DEFAULT), filename, false);
							}
						}
						reader.close();
						result = true;
					}
				} catch (Exception e) {
					GBLog.e(TAG, "Eror while posting UploadTicket ", e);
				}

			}
			return result;
		}

		/**
		 * Form body with format=text and one files[] pair per URL; returns null if the form entity
		 * cannot be encoded, which both batch methods check before posting.
		 */
		private HttpEntity getEntityForPublishFiles(Set<String> imagesUrls) {
			HttpEntity entity;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("format", "text"));
			for (String imageUrl : imagesUrls) {
				nameValuePairs.add(new BasicNameValuePair("files[]", imageUrl));
			}
			try {

				entity = new UrlEncodedFormEntity(nameValuePairs);
			} catch (UnsupportedEncodingException e) {
				GBLog.e(TAG, "Impossible to create entity", e);
				entity = null;
			}
			return entity;
		}

		/**
		 * Returns true when the settings are already current or every blocking step succeeded,
		 * false otherwise. Image or font download failures and any exception abort before the new
		 * settings and timestamp are saved, so the next launch tries again from the old timestamp.
		 */
		private boolean processSettings() {
			try {
				GBLog.important(TAG, "processing settings");
				JsonNode tempSettings = null;
				// -1 when no timestamp file exists, so any server Last-Modified value is newer and
				// a first launch always downloads.
				long oldSettingsTimestamp = getSettingsTimestamp();

				boolean settingsDownloadOk = false;
				List<String> data = new ArrayList<String>();

				// Download settings (retry if login/password not valid)
				for (int i = 1; i <= CommonConstants.NB_AUTHENT_RETRY; i++) {
					GBLog.important(TAG, "Attempt #" + i + " to get settings");

					if (retrieveAndStoreToken()) {
						AbstractHttpClient.HTTPParams params = HttpClient2.instance().getParams();
						params.BASIC_AUTH = new Pair<String, String>(GBApplication.httpLogin, GBApplication.httpPassword);
						HttpClient2.instance().setParams(params);

						HashMap<String, String> settingsParams = new HashMap<String, String>(
								2);
						settingsParams.put("platform", "android");
						// Fallback version sent when the package info lookup fails.
						String binaryVersion = "10";
						try {
							binaryVersion = String.valueOf(GBApplication
									.getAppContext()
									.getPackageManager()
									.getPackageInfo(
											GBApplication.getAppContext()
											.getPackageName(), 0).versionCode);
						} catch (PackageManager.NameNotFoundException e1) {
							GBLog.e(TAG, "problem with binary version", e1);
						}

						HttpResult r;

						// Sandbox apps request local settings without a version; others send the
						// version code and use the custom settings URL only when it starts with
						// "http", else the standard endpoint.
						if (GBApplication.isSandboxApp()) {
							r = HttpClient2.instance()
									.get(GBApplication.getAppBaseUrl() + "/apiv3/getLocalSettings", settingsParams);
						} else {
							GBLog.important(TAG, "binaryVersion = " + binaryVersion);

							settingsParams.put("version", binaryVersion);

							String customURL = GBApplication.getAppCustomSettingsUrl();
							if (!customURL.startsWith("http")) {
								r = HttpClient2.instance().get(GBApplication.getAppBaseUrl() + "/apiv3/getSettings",settingsParams);
							} else {
								r = HttpClient2.instance().get(customURL,settingsParams);
							}
						}
						if (r.getHTTPCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
							if (!r.is2XX()) {
								GBLog.e(TAG, "Settings impossible to download");
								return false;
							} else {
								GBLog.d(TAG,"Old settings timestamp : "+ oldSettingsTimestamp+ ", new : "+ r.getLastModifiedTimestamp());
								// Nothing further is downloaded when the stored timestamp is at
								// least the server's Last-Modified value; the early true also
								// skips languages' dependency on this method only, since
								// processLanguages runs regardless.
								if (oldSettingsTimestamp >= r.getLastModifiedTimestamp()) {
									GBLog.i(TAG,"According to timestamp, settings up to date");
									return true;
								}

								String settings = Utils.getTextFromStream(r.getDownloadStream());
								GBLog.i(TAG,"According to timestamp, settings need update");
								tempSettings = new ObjectMapper().readValue(settings, JsonNode.class);
								settingsDownloadOk = true;
								break;
							}
						} else {
							GBApplication.httpPassword = null;
							GBApplication.httpLogin = null;
						}
					}
				}

				if (!settingsDownloadOk) {
					GBLog.e(TAG, "Impossible to download settings");
					return false;
				}

				// Process settings
				Set<String> imagesUrls = Settings.getStringValuesFromJson(tempSettings, "imageUrl");
				Set<String> fontsUrls = Settings.getStringValuesFromJson(tempSettings, "urlFont");
				fontsUrls.addAll(Settings.getStringValuesFromJson(tempSettings, "localFont"));
				Set<String> htmlFilesUrls = Settings.getStringValuesFromJson(tempSettings, "sectionUrl");
				Set<String> pluginFiles = Settings.getArrayStringValuesFromJson(tempSettings, "files");
				Set<String> controllerUrl = Settings.getStringValuesFromJson(tempSettings, "controllerUrl");
				Set<String> geoJsonUrl = Settings.getStringValuesFromJson(tempSettings, "geojsonUrl");
				
				// Get all the filenames that exist in cache
				ArrayList<String> listOfOldListOfFilesInCacheToRemove = getAllSettingsFilesInCachesWithoutJsonsAndTimestamps();

				// Get All the filenames of the files described in the settings (settings redesigned and images)
				ArrayList<String> fileNamesOfObjectsInJson = new ArrayList<String>();

				// Drop urls already cached from the sets and retrieve all files names.
				fileNamesOfObjectsInJson.addAll(removeFilesInCacheAndRetrieveAllFilesName(imagesUrls));
				fileNamesOfObjectsInJson.addAll(removeFilesInCacheAndRetrieveAllFilesName(fontsUrls));
				fileNamesOfObjectsInJson.addAll(removeFilesInCacheAndRetrieveAllFilesName(controllerUrl));
				fileNamesOfObjectsInJson.addAll(retrieveFilesNamesFromUrl(htmlFilesUrls));
				fileNamesOfObjectsInJson.addAll(removeFilesInCacheAndRetrieveAllFilesName(geoJsonUrl));
				// Copies the plugin URLs before the next call removes already known ones, because
				// the complete list is what gets saved for the next run.
				Set<String> originalPluginFiles = new HashSet<String>(pluginFiles.size());
				java.util.Iterator<String> iterator = pluginFiles.iterator();
				while (iterator.hasNext()) {
					String pluginUrl = iterator.next();
					originalPluginFiles.add(pluginUrl);
				}

				fileNamesOfObjectsInJson.addAll(removePluginsFilesInCacheAndRetrieveAllFileNames(pluginFiles));

				// compare the two lists to Obtain all the files to erase form
				// the cache.
				iterator = fileNamesOfObjectsInJson.iterator();
				// List.remove drops one matching entry, so what remains are settings cache files
				// that no URL in the new settings maps to, deleted only after everything else
				// succeeds.
				while (iterator.hasNext()) {
					String filename = iterator.next();
					if (listOfOldListOfFilesInCacheToRemove.contains(filename)) {
						listOfOldListOfFilesInCacheToRemove.remove(filename);
					}
				}

				// Downloading of all settings resources
				int totalDownloads = imagesUrls.size() + fontsUrls.size() + htmlFilesUrls.size() + pluginFiles.size() + controllerUrl.size()+ geoJsonUrl.size();
				int currentDownloadIndex = 0;


				ActivityManager am = (ActivityManager)GBApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
				GBLog.important(TAG, "memory of app :"+ am.getMemoryClass());
				// getMemoryClass is the per-app heap limit in megabytes; batch downloads are used
				// only above 64 MB and, for images, only when more than five are missing.
				boolean phoneCanProcessNewDownload = am.getMemoryClass() > 64;

				if (phoneCanProcessNewDownload && imagesUrls.size() > 5)
				{
					startNewDownloadSettingsImages(imagesUrls, totalDownloads);
				}

				// Cached images are skipped; in a sandbox app a 404 is logged and skipped, while
				// any other failure returns false and aborts the whole refresh.
				iterator = imagesUrls.iterator();
				while (iterator.hasNext()) {
					String imageUrl = iterator.next();

					if (settingsCache.getFile(imageUrl, false).exists())
						GBLog.d(TAG, "Image "+ imageUrl.replaceAll(".*/", "")+ " already exists in cache, no need to download");
					else {
						GBLog.d(TAG, "Downloading " + imageUrl);
						HttpResult r = HttpClient2.instance().get(imageUrl, null);
						if (!r.is2XX()) {
							if (r.is404() && GBApplication.isSandboxApp()) {
								GBLog.e(TAG, "404 on " + imageUrl);
							} else {
								GBLog.e(TAG, "Fail to download mImage");
								return false;
							}
						}

						// Guards the sandbox 404 case, which reaches this point without a body
						// worth saving.
						if (!r.is404()) {
							settingsCache.saveDataStream(r.getDownloadStream(),
									imageUrl);
						}

					}

					currentDownloadIndex++;
					showProgression(currentDownloadIndex, totalDownloads);
				}
				GBLog.important(TAG, "Design processed");

				// Cached fonts use continue and so do not advance progress, matching their
				// exclusion from the total; any font download failure aborts the refresh.
				iterator = fontsUrls.iterator();
				while (iterator.hasNext()) {
					String fontUrl = iterator.next();

					if (settingsCache.getFile(fontUrl, false).exists()) {
						GBLog.d(TAG, "Font "+ fontUrl.replaceAll(".*/", "")+ " already exists in cache, no need to download");
						continue;
					}

					else {
						GBLog.d(TAG, "Downloading " + fontUrl);
						HttpResult r = HttpClient2.instance().get(fontUrl, null);
						if (!r.is2XX()) {
							GBLog.e(TAG, "Fail to download font");
							return false;
						}

						settingsCache.saveDataStream(r.getDownloadStream(),fontUrl);
					}

					currentDownloadIndex++;
					showProgression(currentDownloadIndex, totalDownloads);
				}
				GBLog.important(TAG, "Fonts processed");

				// HTML files are fetched every time; a failed request or a body containing
				// "goto_error" is logged and skipped, leaving any previously cached copy in place.
				GBLog.d(TAG, htmlFilesUrls.size() + " Html file(s) to download");
				iterator = htmlFilesUrls.iterator();
				while (iterator.hasNext()) {
					String htmlFileUrl = iterator.next();
					GBLog.d(TAG, "Downloading " + htmlFileUrl);
					HttpResult r = HttpClient2.instance().get(htmlFileUrl, null);
					if (!r.is2XX()) {
						GBLog.w(	TAG,
								String.format("Fail to download HTML file %s, error %d. Still we continue initialization...",
										htmlFileUrl, r.getHTTPCode()));
					} else {
						String content = Utils.getTextFromStream(r.getDownloadStream());
						if (content == null || content.contains("goto_error")) {
							GBLog.e(TAG, "Error in HTML file " + htmlFileUrl);
						} else {
							settingsCache.saveText(content, htmlFileUrl);
						}

					}
					currentDownloadIndex++;
					showProgression(currentDownloadIndex, totalDownloads);
				}

				GBLog.d(TAG, pluginFiles.size() +" Plugin file(s) to download");

				// URLs are URL-decoded once here; getPluginFilenameFromUrl decodes the file name
				// part again when building the cache name.
				Set<String> sanitizedPluginFiles = new HashSet<String>(pluginFiles.size());
				iterator = pluginFiles.iterator();
				while (iterator.hasNext()) {
					String file = iterator.next();
					sanitizedPluginFiles.add(URLDecoder.decode(file, "UTF-8"));
				}
				
				// The batch runs only on devices above 64 MB with more than five plugin files, and
				// progress jumps by the whole set size when it succeeds; otherwise each file is
				// fetched on its own below.
				if(phoneCanProcessNewDownload && sanitizedPluginFiles.size() > 5 && startNewDownloadSettingsPlugins(sanitizedPluginFiles))
				{
					currentDownloadIndex = currentDownloadIndex + sanitizedPluginFiles.size();
					showProgression(currentDownloadIndex, totalDownloads);
				}
				else
				{
					//Will be executed only if classic version is in use.
					iterator = sanitizedPluginFiles.iterator();
					while (iterator.hasNext()) {
						String pluginFileUrl = iterator.next();
						// A null name (pattern mismatch or a ".." segment) skips the download but
						// still advances progress so the percentage can reach 100.
						String filename = getPluginFilenameFromUrl(pluginFileUrl);
						if(filename != null)
						{
							GBLog.d(TAG, "Downloading " + pluginFileUrl);
							HttpResult r = HttpClient2.instance().get(pluginFileUrl, null);
							
							if (!r.is2XX()) {
								GBLog.w(TAG,String.format("Fail to download HTML file %s, error %d. Still we continue initialization...",pluginFileUrl, r.getHTTPCode()));
							} else {
								byte content[] = Utils.getBinaryFromStream(r.getDownloadStream());
								if (content == null) {
									GBLog.e(TAG, "Error in plugin file " + pluginFileUrl);
								} else if (filename != null) {
									settingsCache.saveData(content, filename, false);
								}
							}
						}
						
						currentDownloadIndex++;
						showProgression(currentDownloadIndex, totalDownloads);
					}
				}
				GBLog.important(TAG, "Plugins processed");
				// Written even when some plugin downloads failed, so those URLs count as known on
				// the next refresh.
				savePluginFilesUrlsInSettingsCache(originalPluginFiles);
				GBLog.d(TAG, controllerUrl.size()	+ " Controller from scratch file(s) to download");
				// Controller files follow the HTML rules: always fetched, failures and
				// "goto_error" bodies skipped without aborting.
				iterator = controllerUrl.iterator();
				while (iterator.hasNext()) {
					String controllerFileUrl = iterator.next();
					GBLog.d(TAG, "Downloading " + controllerFileUrl);
					HttpResult r = HttpClient2.instance().get(controllerFileUrl, null);
					if (!r.is2XX()) {
						GBLog.w(	TAG,	String.format("Fail to download HTML file %s, error %d. Still we continue initialization...",controllerFileUrl, r.getHTTPCode()));
					} else {
						String content = Utils.getTextFromStream(r.getDownloadStream());
						if (content == null || content.contains("goto_error")) {
							GBLog.e(TAG, "Error in HTML file " + controllerFileUrl);
						} else {
							settingsCache.saveText(content, controllerFileUrl);
						}

					}
					currentDownloadIndex++;
					showProgression(currentDownloadIndex, totalDownloads);
				}
				GBLog.d(TAG, geoJsonUrl.size()	+ " Controller from scratch file(s) to download");
				// GeoJSON files follow the same tolerant rules and are read back later by
				// getGeojson.
				iterator = geoJsonUrl.iterator();
			    while (iterator.hasNext())
			    {
			      String geoJsonFileUrl = iterator.next();
			      GBLog.d(TAG, "Downloading " + geoJsonFileUrl);
			      HttpResult r = HttpClient2.instance().get(geoJsonFileUrl, null);
			      if (!r.is2XX())
			      {
			        GBLog.w(TAG, String.format("Fail to download HTML file %s, error %d. Still we continue initialization...", geoJsonFileUrl, r.getHTTPCode()));
			      }
			      else
			      {
			        String content = Utils.getTextFromStream(r.getDownloadStream());
			        if ((content == null) || (content.contains("goto_error"))) {
			          GBLog.e(TAG, "Error in HTML file " + geoJsonFileUrl);
			        } else {
			          settingsCache.saveText(content, geoJsonFileUrl);
			        }
			      }
			      currentDownloadIndex++;
			      showProgression(currentDownloadIndex, totalDownloads);
			    }
				// Order matters: the JSON is saved and the in-memory Settings dropped before the
				// timestamp is written, so an interruption earlier leaves the old timestamp and
				// forces a full refresh next launch.
				saveSettings(tempSettings);
				Settings.invalidateSettings();
				// Device time in seconds, for example 123456789 ms gives 123456; this becomes the
				// value compared against the server's Last-Modified on the next launch.
				long currentTimestamp = System.currentTimeMillis() / 1000L;
				setSettingsTimestamp(currentTimestamp);
				
				GBLog.important(TAG, "nb files to delete from settings cache = " + listOfOldListOfFilesInCacheToRemove.size());
				if(listOfOldListOfFilesInCacheToRemove.size() != 0)
				{
					deleteAllSettingsUnusedFiles(listOfOldListOfFilesInCacheToRemove);
				}
				return true;
			} catch (Exception e) {
				GBLog.e(TAG, "Settings failed to update", e);
				return false;
			}
		}

		/**
		 * Downloads the strings for the current language only when the server's Last-Modified is
		 * newer than "<lang>_timestamp". Credentials left by processSettings are reused; a token
		 * is requested only when both are null, and a 401 clears them for the next attempt.
		 */
		private boolean processLanguages() {
			try {
				JsonNode tempLanguage = null;
				String lang = Settings.getLang();
				long oldLanguageTimestamp = getLanguagesTimestamp(lang);

				boolean languagesDownloadOk = false;
				// Download languages (retry if login/password not valid)
				for (int i = 1; i <= CommonConstants.NB_AUTHENT_RETRY; i++) {
					GBLog.d(TAG, "Attempt #" + i + " to get languages");

					if (GBApplication.httpLogin != null
							|| GBApplication.httpPassword != null
							|| retrieveAndStoreToken()) {
						AbstractHttpClient.HTTPParams authParams = HttpClient2.instance().getParams();
						authParams.BASIC_AUTH = new Pair<String, String>(GBApplication.httpLogin, GBApplication.httpPassword);
						HttpClient2.instance().setParams(authParams);

						HashMap<String, String> params = new HashMap<String, String>(
								1);
						params.put("lg", lang);

						HttpResult r = HttpClient2.instance().get(
								GBApplication.getAppBaseUrl()
								+ "/apiv3/getLanguage", params);

						// Any non-401 failure returns false at once; a 2XX that is not newer
						// returns true without touching the saved files.
						if (r.getHTTPCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
							if (!r.is2XX()) {
								GBLog.e(TAG, "Languages impossible to download");
								return false;
							} else {
								GBLog.d(TAG, "Old language timestamp : "
										+ oldLanguageTimestamp + ", new : "
										+ r.getLastModifiedTimestamp());
								if (oldLanguageTimestamp >= r
										.getLastModifiedTimestamp()) {
									GBLog.i(TAG,
											"According to timestamp, language up to date");
									return true;
								}
								GBLog.i(TAG,
										"According to timestamp, language needs update");

								String data = Utils
										.getTextFromStream(r
												.getDownloadStream());
								tempLanguage = new ObjectMapper().readValue(
										data, JsonNode.class);
								languagesDownloadOk = true;
								break;
							}
						} else {
							GBApplication.httpPassword = null;
							GBApplication.httpLogin = null;
						}
					}
				}

				if (!languagesDownloadOk) {
					GBLog.e(TAG, "Impossible to download languages");
					return false;
				}

				// Process languages
				for (Iterator<Map.Entry<String, JsonNode>> it = tempLanguage
						.fields(); it.hasNext();) {
					Map.Entry<String, JsonNode> aLanguage = it.next();
					saveLanguage(aLanguage.getValue(), aLanguage.getKey());
				}
				Languages.invalidateLanguage();
				long currentTimestamp = System.currentTimeMillis() / 1000L;
				// Only the requested language gets a new timestamp, even when the reply contained
				// several languages.
				settingsCache.saveText(String.valueOf(currentTimestamp), lang
						+ "_timestamp", false);
				return true;
			} catch (Exception e) {
				GBLog.e(TAG, "Languages failed to update", e);
				return false;
			}
		}

		/**
		 * Each asset file is a JSON item list; its file name becomes the name of the id list saved
		 * in the items cache. A failure to list the folder returns false, while a bad file is
		 * skipped by the helpers.
		 */
		private boolean copyContentAssetFolderInCache(String assetsFolder) {
			AssetManager assetManager = GBApplication.getAppAssetManager();
			try {
				String[] files = assetManager.list(assetsFolder);
				for (String filename : files) {
					String assetName = assetsFolder + "/" + filename;
					createAndSavePreloadedObjects(
							retrieveContentJsonObject(assetManager, assetName),
							filename);
				}
			} catch (Exception e) {
				GBLog.e(TAG, "Failed to copy asset folder " + assetsFolder, e);
				return false;
			}
			return true;
		}

		/**
		 * Returns the parsed object only when its "stat" is "ok"; a missing stat, a different
		 * value or any read or parse error gives null.
		 */
		private JSONObject retrieveContentJsonObject(AssetManager assetManager,
				String assetName) {
			try {
				JSONObject o = new JSONObject(
						Utils.getTextFromStream(assetManager.open(assetName)));
				String stat = o.optString("stat", "");
				if ("ok".equals(stat)) {
					return o;
				}
				return null;
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Saves every item the factory accepts as "<id>.item" and then the list of those ids under
		 * the asset file name with flag false; a null object does nothing and JSON errors are only
		 * logged.
		 */
		private void createAndSavePreloadedObjects(
				JSONObject preloadedContentJson,
				String correspondancyListFilenameHashed) {
			if (preloadedContentJson == null) {
				return;
			}
			try {
				JSONArray items = preloadedContentJson.getJSONArray("items");
				List<String> correspondancyList = new ArrayList<String>();
				for (int i = 0; i < items.length(); i++) {
					GBItem item = GBItemFactory.createItem(items
							.getJSONObject(i));
					if (item != null) {
						correspondancyList.add(item.getId());
						itemsCache.saveObject(item, item.getId() + ".item");
					}
				}
				itemsCache.saveObject(correspondancyList,
						correspondancyListFilenameHashed, false);
			} catch (Exception e) {
				GBLog.e(TAG, "Problem copying preloaded items", e);
			}
		}

		/**
		 * Copies each bundled image into the items cache under its asset file name, flag false, so
		 * thumbnail lookups by that name hit the disk cache.
		 */
		private boolean copyImagesAssetFolderInCache(String assetsFolder) {
			AssetManager assetManager = GBApplication.getAppAssetManager();
			try {
				String[] files = assetManager.list(assetsFolder);
				for (String filename : files) {
					String assetName = assetsFolder + "/" + filename;
					copyPreloadedImagesToCache(assetManager, assetName,
							filename);
				}
			} catch (Exception e) {
				GBLog.e(TAG, "Failed to copy asset folder " + assetsFolder, e);
				return false;
			}
			return true;
		}

		/**
		 * A failing image is logged and skipped; the loop in the caller continues.
		 */
		private void copyPreloadedImagesToCache(AssetManager assetManager,
				String assetName, String imageFilenameHashed) {
			try {
				itemsCache.saveDataStream(assetManager.open(assetName),
						imageFilenameHashed, false);
			} catch (Exception e) {
				GBLog.e(TAG, "Problem copying preloaded items", e);
			}
		}

		/**
		 * Bundled sounds go to the download manager's cache rather than the items cache, under
		 * their asset file names.
		 */
		private boolean copySoundAssetFolderInCache(String assetsFolder) {
			AssetManager assetManager = GBApplication.getAppAssetManager();
			try {
				String[] files = assetManager.list(assetsFolder);
				for (String filename : files) {
					String assetName = assetsFolder + "/" + filename;
					copyPreloadedSoundToCache(assetManager, assetName,
							filename);
				}
			} catch (Exception e) {
				GBLog.e(TAG, "Failed to copy asset folder " + assetsFolder, e);
				return false;
			}
			return true;
		}

		private void copyPreloadedSoundToCache(AssetManager assetManager,
				String assetName, String imageFilenameHashed) {
			try {
				GBDownloadManager
				.instance()
				.getDownloadsCache()
				.saveDataStream(assetManager.open(assetName),
						imageFilenameHashed, false);
			} catch (Exception e) {
				GBLog.e(TAG, "Problem copying preloaded items", e);
			}
		}

		/**
		 * Returns true whenever a settings timestamp above zero exists, so a launch with no
		 * network still succeeds if an earlier launch saved settings; the processSettings and
		 * processLanguages results are only logged.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// A missing settings cache is emptied and initialised; what initCache puts in it is
			// decided by DiskCache.
			if (!settingsCache.cacheExists()) {
				GBLog.important(TAG, "Copying settings from assets to cache");
				settingsCache
				.emptyCache();
				settingsCache.initCache();
				GBLog.important(TAG,
						"Copying settings from assets to cache FINISH");
			}

			// Asset seeding happens only when the items cache does not exist, so a normal launch
			// keeps downloaded content.
			if (!itemsCache.cacheExists()) {
				GBLog.important(TAG, "Copying content from assets to cache");
				itemsCache.emptyCache();
				copyContentAssetFolderInCache("cache/content");
				copyImagesAssetFolderInCache("cache/contentImages");
				GBLog.important(TAG,
						"Copying content from assets to cache FINISH");

				GBLog.important(TAG, "Copying podcasts from assets to cache");
				copySoundAssetFolderInCache("cache/contentSounds");
				GBLog.important(TAG,
						"Copying podcasts from assets to cache FINISH");
			}

			initSettingsOk = processSettings();
			if (!initSettingsOk) {
				GBLog.important(TAG, "Settings init KO");
			}

			initLanguagesOk = processLanguages();
			if (!initLanguagesOk) {
				GBLog.important(TAG, "Languages init KO");
			}
			// Runs on this background thread and blocks until the user request finishes, before
			// onInitDone can fire.
			GBApiUserManager.instance().doGetUserSynchronously();

			return (getSettingsTimestamp() > 0);
		}

		/**
		 * Runs on the UI thread; if the listener was collected the result is dropped.
		 */
		@Override
		protected void onPostExecute(Boolean initOk) {

			InitListener l = listener.get();
			if (l != null) {
				l.onInitDone(initOk);
			}
		}
	}

	/**
	 * Creates a Typeface from the font file cached under that name; any exception falls back to
	 * Typeface.DEFAULT rather than returning null.
	 */
	public Typeface getTypeface(String fontName) {
		Typeface typeface = null;
		try {
			String url = settingsCache.getFile(fontName, false)
					.getAbsolutePath();
			typeface = Typeface.createFromFile(url);

		} catch (Exception e) {
			GBLog.w(TAG, "Typeface impossible to get " + fontName);
			typeface = Typeface.DEFAULT;
		}

		return typeface;
	}

	/**
	 * Returns the cached HTML text or null when reading throws.
	 */
	public String getHTML(String filename) {
		String html = null;
		try {
			html = settingsCache.getText(filename);
		} catch (Exception e) {
			GBLog.w(TAG, "HTML file impossible to get " + filename);
		}
		return html;
	}

	/**
	 * Parses the cached GeoJSON text saved by processSettings; returns null on any read or parse
	 * error.
	 */
	public GeoJSONObject getGeojson(String filename) {
		GeoJSONObject geojson = null;
		try {
			String geojsonString = settingsCache.getText(filename);
			geojson = GeoJSON.parse(geojsonString);
		} catch (Exception e) {
			GBLog.e(TAG, "Impossible to get settings");
		}
		return geojson;
	}

	public String getPluginsBaseUrl(String sectionId) {

		return "file://"
				+ settingsCache
				.getFile("/plugins/" + sectionId + "/", false, false)
				.getAbsolutePath();
	}

	public String getPluginsBasePathWithSectionId(String sectionId) {
		return settingsCache
				.getFile("/plugins/" + sectionId + "/", false, false)
				.getAbsolutePath();
	}

	/**
	 * Null name gives null; otherwise the absolute path of the settings cache file for that name.
	 */
	@Override
	public String getItemsAbsoluteUrl(String name) {
		return (name != null) ? settingsCache.getFile(name, false)
				.getAbsolutePath() : null;
	}

	/**
	 * Memory cache first, keyed by name and decode size; on a miss the file is decoded and sampled
	 * by ImageResizer and then cached. A null or empty name, or any exception, yields null.
	 */
	public Bitmap getSettingsBitmap(String filename, int decodedWidth,
			int decodedHeight) {
		Bitmap bmp = null;
		if (filename == null || "".equals(filename)) {
			GBLog.w(TAG, "Empty bitmap requested");
		} else {
			try {
				bmp = memCache.getBitmapFromMemCache(filename, decodedWidth,
						decodedHeight);
				if (bmp == null) {
					String absolutePath = settingsCache.getFile(filename, false)
							.getAbsolutePath();
					bmp = ImageResizer.decodeSampledBitmapFromFile(absolutePath,
							decodedWidth, decodedHeight);

					memCache
					.addBitmapToCache(filename, bmp, decodedWidth, decodedHeight);
				}
			} catch (Exception e) {
				GBLog.w(TAG, "Cannot load bitmap " + filename);
				bmp = null;
			}
		}
		return bmp;

	}

	/**
	 * Blurs a region given as fractions of the full bitmap and caches the result under a name
	 * built from them: "bg" with 0.1, 0.25, 0.5, 0.333 becomes "bg_blur_10_25_50_33". On a 400
	 * pixel wide image, x = floor(400 × 0.1) = 40 and width = round(400 × 0.5) = 200.
	 */
	private Bitmap getSettingsBitmapWithBlur(Context context, String filename,
			int decodedWidth, int decodedHeight, int radiusBlur,
			double blurXInitPerc, double blurYInitPerc, double blurWidthPerc,
			double blurHeightPerc) {
		Bitmap bmp = null;
		if (filename == null || "".equals(filename)) {
			GBLog.w(TAG, "Empty bitmap requested");
		} else {
			try {
				String filenameBlur = filename + "_blur_"
						+ (int) (100.0d * blurXInitPerc) + "_"
						+ (int) (100.0d * blurYInitPerc) + "_"
						+ (int) (100.0d * blurWidthPerc) + "_"
						+ (int) (100.0d * blurHeightPerc);
				bmp = memCache.getBitmapFromMemCache(filenameBlur, decodedWidth,
						decodedHeight);
				if (bmp == null) {
					// The source is loaded at -1 × -1 through getSettingsBitmap, independent of
					// the decode size used for the blurred cache key.
					Bitmap imageBlur = getSettingsBitmap(filename);

					int blurXInit = (int) Math.floor(imageBlur.getWidth()
							* blurXInitPerc);
					int blurYInit = (int) Math.floor(imageBlur.getHeight()
							* blurYInitPerc);

					int blurWidth = (int) Math.round(imageBlur.getWidth()
							* blurWidthPerc);
					int blurHeight = (int) Math.round(imageBlur.getHeight()
							* blurHeightPerc);

					bmp = Blur.fastblur(context, imageBlur, radiusBlur,
							blurXInit, blurYInit, blurWidth, blurHeight);

					memCache
					.addBitmapToCache(filenameBlur, bmp, decodedWidth, decodedHeight);
				}
			} catch (Exception e) {
				GBLog.w(TAG, "Cannot load bitmap " + filename);
				bmp = null;
			}
		}
		return bmp;

	}

	/**
	 * Wraps getSettingsBitmap in a BitmapDrawable; a failed load gives a drawable with a null
	 * bitmap, not a null drawable.
	 */
	public Drawable getSettingsDrawable(String filename, int decodedWidth,
			int decodedHeight) {
		return new BitmapDrawable(GBApplication.getAppResources(),
				getSettingsBitmap(filename, decodedWidth, decodedHeight));
	}

	private Drawable getSettingsDrawableWithBlur(Context context,
			String filename, int decodedWidth, int decodedHeight,
			int radiusBlur, double blurXInitPerc, double blurYInitPerc,
			double blurWidthPerc, double blurHeightPerc) {
		return new BitmapDrawable(GBApplication.getAppResources(),
				getSettingsBitmapWithBlur(context, filename, decodedWidth,
						decodedHeight, radiusBlur, blurXInitPerc,
						blurYInitPerc, blurWidthPerc, blurHeightPerc));
	}

	public Bitmap getSettingsBitmap(String filename) {
		return getSettingsBitmap(filename, -1, -1);
	}

	public Drawable getSettingsDrawable(String filename) {
		return getSettingsDrawable(filename, -1, -1);
	}

	/**
	 * Public entry that uses -1 × -1 as the decode size, the same size the other no-size overloads
	 * use.
	 */
	@Override
	public Drawable getSettingsDrawableWithBlur(Context context,
			String filename, int radiusBlur, double blurXInitPerc,
			double blurYInitPerc, double blurWidthPerc, double blurHeightPerc) {
		return getSettingsDrawableWithBlur(context, filename, -1, -1,
				radiusBlur, blurXInitPerc, blurYInitPerc, blurWidthPerc,
				blurHeightPerc);
	}

	/**
	 * -1 when the file is missing or its text does not parse as a long; processLanguages then
	 * treats any server timestamp as newer.
	 */
	private long getLanguagesTimestamp(String language) {
		long timestamp = -1;
		try {
			String content = settingsCache.getText(language + "_timestamp",
					false);
			timestamp = (content != null) ? Long.parseLong(content) : -1;
		} catch (Exception e) {
			GBLog.w(TAG, "Fail to get settings timestamp from file");
		}
		return timestamp;
	}

	/**
	 * Reads a raw resource fully as text; returns null on failure.
	 */
	public String getStringFromResources(int resourceId) {
		String html = null;
		try {
			Resources res = GBApplication.getAppResources();
			InputStream is = res.openRawResource(resourceId);
			html = Utils.getTextFromStream(is);
		} catch (Exception e) {
			GBLog.e(TAG, "Impossible to get static file", e);
		}

		return html;
	}

	/**
	 * The memory cache key is the string that res.getString returns for the resource id; if that
	 * lookup or the decode throws, the error is logged and null returned.
	 */
	public Bitmap getBitmapFromResources(int resourceId, int decodedWidth,
			int decodedHeight) {
		Bitmap bmp = null;
		try {
			Resources res = GBApplication.getAppResources();
			String name = res.getString(resourceId);
			bmp = memCache.getBitmapFromMemCache(name, decodedWidth,
					decodedHeight);
			if (bmp == null) {
				bmp = ImageResizer.decodeSampledBitmapFromResource(res,
						resourceId, decodedWidth, decodedHeight);
				memCache.addBitmapToCache(name, bmp, decodedWidth, decodedHeight);
			}
		} catch (Exception e) {
			GBLog.e(TAG, "Impossible to get bitmap from resources", e);
		}

		return bmp;
	}

	public Bitmap getBitmapFromResources(int resourceId) {
		return getBitmapFromResources(resourceId, -1, -1);
	}

	/**
	 * Index -1 selects the section's own content URL, any other the subsection's; the call uses
	 * the cache first, full replacement, saves the id list and uses the default timeout.
	 */
	public void getItems(ItemsListener listener, String sectionId,
			int subsectionIndex, boolean useCache) {
		String url = null;
		if (subsectionIndex == -1)
			url = Settings.getGbsettingsSectionsContentUrl(sectionId);
		else
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(sectionId,
					subsectionIndex);

		GBLog.d(TAG, "Section " + sectionId + " subsection " + subsectionIndex
				+ " url = " + url);
		getItems(listener, url, sectionId, subsectionIndex, null, useCache,
				false, true, false);
	}

	/**
	 * Queues the request with priority 0; the listener may be called twice, first with cached
	 * items and then with the network result.
	 */
	public void getItems(ItemsListener listener, String url, String sectionId,
			int subsectionIndex, String sortingName, boolean useCache,
			boolean isRTLM, boolean saveCorrespondancyList,
			boolean useExtendedTimeout) {
		PRIMARY_EXECUTOR.execute(new ItemsDownloadRunnable(url, listener,
				sectionId, subsectionIndex, sortingName, 0, useCache, isRTLM,
				saveCorrespondancyList, useExtendedTimeout));
	}

	public List<GBItem> getItemsFromCacheForDetails(ArrayList<String> listIds) {
		return getItemsInCacheWithIdsList(listIds);
	}

	/**
	 * The flag adds "?vide_cache=1" to the request; comments are never read from or written to the
	 * cache.
	 */
	public void getComments(ItemsListener listener,
			String url, boolean videCache) {
		PRIMARY_EXECUTOR.execute(new CommentsDownloadRunnable(url, listener, 0,
				videCache));
	}

	/**
	 * Reads the section's id list and loads each "<id>.item"; missing item files come back as null
	 * and are removed, so the result can be shorter than the list. Returns null when the list file
	 * is missing or empty.
	 */
	private List<GBItem> getItemsInCache(String sectionId,
			int subsectionIndex, String sortingName) {
		String correspondancyListName = getCorrespondancyFilename(sectionId,
				subsectionIndex, sortingName);
		if (!itemsCache.getFile(correspondancyListName, false).exists()) {
			GBLog.d(TAG, "No correspondancy file for section " + sectionId
					+ " and subsection " + subsectionIndex);
			return null;
		}

		List<String> ids = (List<String>) itemsCache
				.getObject(correspondancyListName);
		if (ids == null || ids.isEmpty()) {
			GBLog.d(TAG, "Correspondancy file " + correspondancyListName
					+ " is empty");
			return null;
		}

		List<GBItem> items = new ArrayList<GBItem>(ids.size());
		GBLog.d(TAG, "Correspondancy file " + correspondancyListName
				+ " contains " + ids.size() + " items");
		for (String id : ids) {
			items.add((GBItem) itemsCache.getObject(id + ".item"));
		}
		items.removeAll(Collections.singleton(null));
		return items;
	}

	/**
	 * Keeps the order of the given ids and skips ids without a cached item; null or empty input
	 * returns null.
	 */
	private List<GBItem> getItemsInCacheWithIdsList(ArrayList<String> listIds) {
		List<GBItem> items;
		if (listIds == null || listIds.isEmpty()) {
			GBLog.d(TAG, "getItemsInCacheWithIdsList Problem");
			return null;
		}

		items = new ArrayList<GBItem>(listIds.size());

		for (String id : listIds) {
			GBItem item = ((GBItem) itemsCache.getObject(id + ".item"));
			if (item != null)
				items.add(item);
		}
		if (items.size() != listIds.size())
			GBLog.i(TAG, "some items were not saved");
		return items;
	}

	/**
	 * Null when no page info file exists for that section, subsection and sort.
	 */
	private GBPageinfos getPageinfosInCache(String sectionId,
			int subsectionIndex, String sortingName) {
		String pageinfosName = getPageInfosFilename(sectionId, subsectionIndex,
				sortingName);
		if (!itemsCache.getFile(pageinfosName, false).exists()) {
			GBLog.d(TAG, "No page infos for section " + sectionId
					+ " and subsection " + subsectionIndex);
			return null;
		}
		return (GBPageinfos) itemsCache.getObject(pageinfosName);
	}

	/**
	 * Pausing makes image workers wait just before showing their bitmap; unpausing wakes all of
	 * them at once.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	@Override
	public void loadItemImage(String filename, ImageView iv, Bitmap defaultBmp) {
		loadItemImage(filename, iv, defaultBmp, true, true, false);

	}

	/**
	 * A null, "null" or empty name shows the default bitmap. Otherwise the memory cache is tried
	 * with the view's current size (0 × 0 before layout) under the name, or name plus "blur"; a
	 * miss starts a background load unless the same name is already loading into this view.
	 */
	public void loadItemImage(String filename, ImageView iv,
			Bitmap defaultBmp, boolean doFading, boolean saveImageinCache,
			boolean applyBlur) {
		if (filename == null || "null".equalsIgnoreCase(filename)
				|| "".equals(filename)) {
			if (iv != null)
				iv.setImageBitmap(defaultBmp);
			return;
		}

		Bitmap bmp = null;
		if (memCache != null) {
			if (applyBlur) {
				bmp = memCache.getBitmapFromMemCache(filename + "blur",
						iv.getWidth(), iv.getHeight());
			} else {
				bmp = memCache.getBitmapFromMemCache(filename, iv.getWidth(),
						iv.getHeight());
			}
		}
		if (bmp != null) {
			synchronized (mUpdateUiLock) {
				iv.setImageBitmap(bmp);
			}
		} else if (cancelPotentialWork(filename, iv)) {
			GBLog.v(TAG, "No thumb " + filename
					+ " in cache, start fetching from disk or network");
			// The FutureTask lets cancelPotentialWork interrupt the worker, and the AsyncDrawable
			// shows defaultBmp while linking the view to this task.
			DownloadRunnable r = new ImageDownloadRunnable(filename, iv, 0,
					doFading, saveImageinCache, applyBlur);
			FutureTask<Void> f = new FutureTask<Void>(r, null);
			AsyncDrawable asyncDrawable = new AsyncDrawable(
					GBApplication.getAppResources(), defaultBmp, f, r);
			iv.setImageDrawable(asyncDrawable);

			PRIMARY_EXECUTOR.execute(f);
		}
	}

	/**
	 * Loads one thumbnail for one ImageView, from the items disk cache or the network, and shows
	 * it only if the view is still bound to this task.
	 */
	public class ImageDownloadRunnable extends DownloadRunnable {
		private final String TAG = ImageDownloadRunnable.class.getSimpleName();

		/**
		 * Length in milliseconds of the cross-fade from the placeholder to the loaded bitmap.
		 */
		private int mFadingTime = 300;
		private boolean mSaveImageInCache = false;
		private boolean mApplyBlur = false;

		/**
		 * Weak so a recycled or destroyed view is not retained; the decode size is fixed when the
		 * task is created.
		 */
		private WeakReference<ImageView> mImage;
		private int mDecodedWidth, mDecodedHeight;
		private boolean mDoFading;

		public ImageDownloadRunnable(String url, ImageView iv, int threadPriority,
				boolean doFading, boolean saveImageinCache, boolean applyBlur) {
			super(threadPriority, url);
			mImage = new WeakReference<ImageView>(iv);
			mDecodedWidth = iv.getWidth();
			mDecodedHeight = iv.getHeight();
			mDoFading = doFading;
			mSaveImageInCache = saveImageinCache;
			mApplyBlur = applyBlur;
		}

		/**
		 * Each stage first checks that the view still points at this task, so a view reused for
		 * another image stops further disk or network work.
		 */
		@Override
		public void run() {
			Bitmap bmp = null;

			if(Thread.currentThread().isInterrupted())
			{
				return;
			}

			if (getAttachedImageView() != null && itemsCache.getFile(getUrl(), false).exists()) {
				String absolutePath = itemsCache.getFile(getUrl(), false).getAbsolutePath();
				bmp = ImageResizer.decodeSampledBitmapFromFile(absolutePath, mDecodedWidth, mDecodedHeight);

				GBLog.d(TAG, "Thumb " + getUrl() + " retrieved from disk cache");
			}

			if (bmp == null && getAttachedImageView() != null) {
				GBLog.d(TAG, "[" + getUrl() + "]");
				HttpResult r = HttpClient2.instance().get(getUrl(), null);
				if (!r.is2XX()) {
					GBLog.e(TAG, "Thumb download went wrong");
					return;
				}
				// The download is written to disk and decoded back from it; when the image should
				// not be kept, the file is deleted right after decoding.
				itemsCache.saveDataStream(r.getDownloadStream(), getUrl());
				bmp = itemsCache.getBitmap(getUrl(), mDecodedWidth, mDecodedHeight);

				if(!mSaveImageInCache)
				{
					itemsCache.deleteFile(getUrl(), true);
				}

			}

			if (bmp != null) {

				// Radius 20 blur; the result is cached under the name plus "blur", the same key
				// loadItemImage looks up.
				if (mApplyBlur) {

					bmp = Blur.fastblur(GBApplication.getAppContext(), bmp, 20);
					memCache.addBitmapToCache(getUrl() + "blur", bmp,
							mDecodedWidth, mDecodedHeight);

				} else {
					memCache.addBitmapToCache(getUrl(), bmp, mDecodedWidth,
							mDecodedHeight);
				}
				setImageBitmap(bmp);
			}
		}

		/**
		 * Waits while work is paused, returns quietly if interrupted, then posts to the UI
		 * Handler. With fading, a TransitionDrawable goes from the current drawable, usually the
		 * placeholder, to the new bitmap.
		 */
		private void setImageBitmap(final Bitmap bitmap) {
			if(Thread.currentThread().isInterrupted())
			{
				GBLog.d(TAG, "INTERRUPTED");
				return;
			}
			try {
				synchronized (mPauseWorkLock) {
					while (mPauseWork) {
						GBLog.d(TAG, "WAIT");
						mPauseWorkLock.wait();
					}
				}
			} catch (InterruptedException e) {
				GBLog.d(TAG, "Interrupted");
				return;
			}

			final ImageView imageView = getAttachedImageView();
			if (imageView != null) {
				GBLog.v(TAG, "Drawable set!");
				synchronized (mUpdateUiLock) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mDoFading) {
								Resources res = GBApplication.getAppResources();
								Drawable drawable = (imageView.getDrawable() != null) ? imageView
										.getDrawable()
										: new ColorDrawable(
												android.R.color.transparent);
										Drawable endDrawable = new BitmapDrawable(res,
												bitmap);
										TransitionDrawable td = new TransitionDrawable(
												new Drawable[] {
														drawable, endDrawable });
										imageView.setImageDrawable(td);
										td.startTransition(mFadingTime);
							} else {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}

			}
		}

		/**
		 * Returns the view only when its current AsyncDrawable refers to this very runnable; after
		 * the view was given another image it returns null.
		 */
		private ImageView getAttachedImageView() {
			ImageView imageView = mImage.get();
			DownloadRunnable bitmapWorkerTask = getRunnable(imageView);
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}

	}

	/**
	 * Null when the view is null or its drawable is not an AsyncDrawable.
	 */
	private static Future<Void> getFuture(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getFuture();
			}
		}
		return null;

	}

	private static DownloadRunnable getRunnable(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getRunnable();
			}
		}
		return null;
	}

	/**
	 * Placeholder drawable that also carries weak links to the task loading the real image,
	 * letting the view find and cancel that task.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<Future<Void>> mFuture;
		private final WeakReference<DownloadRunnable> mRunnable;

		public AsyncDrawable(Resources res, Bitmap bitmap, Future<Void> future,
				DownloadRunnable runnable) {
			super(res, bitmap);
			mFuture = new WeakReference<Future<Void>>(future);
			mRunnable = new WeakReference<DownloadRunnable>(runnable);
		}

		public Future<Void> getFuture() {
			return mFuture.get();
		}

		public DownloadRunnable getRunnable() {
			return mRunnable.get();
		}
	}

	/**
	 * Returns true when a new load should start: no task is attached, or the attached task loads
	 * another URL, which is then cancelled with interruption. Loading "a.jpg" into a view already
	 * loading "a.jpg" returns false.
	 */
	private boolean cancelPotentialWork(String url, ImageView imageView) {
		boolean cancel = true;
		Future<Void> future = getFuture(imageView);
		DownloadRunnable runnable = getRunnable(imageView);
		if (future != null && runnable != null) {
			String runnableUrl = runnable.getUrl();
			if (url != null && url.equals(runnableUrl)) {
				cancel = false;
			} else {
				future.cancel(true);
				GBLog.d(TAG, "cancelPotentialWork - cancelled work for " + url );
			}
		}
		return cancel;
	}

	// ITEMS

	private String getCorrespondancyFilename(String sectionId,
			int subsectionIndex, String sortingName) {
		// Builds the id list file name. Index -1 on a section with exactly one subsection uses
		// that subsection's title; otherwise the title at the given index. Section "7", subsection
		// "News" and sort "date" give "section_7_News_date.correspondancy"; a null title gives
		// "section_7...".
		String subsectionName;
		if (subsectionIndex == -1 && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) == 1)
			subsectionName = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, 0);
		else
			subsectionName = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionIndex);

		String name;
		if (subsectionName != null)
			name = "section_" + sectionId + "_" + subsectionName;
		else
			name = "section_" + sectionId;

		if (Utils.isStringValid(sortingName))
			name += "_" + sortingName;

		name += ".correspondancy";
		GBLog.d(TAG, "Correspondancy name is " + name);
		return name;
	}
	
	/**
	 * Must build the same base as the id list name so a list and its page info stay paired; only
	 * the suffix ".pageinfo" differs.
	 */
	private String getPageInfosFilename(String sectionId, int subsectionIndex,	String sortingName) {
		String subsectionName;
		if (subsectionIndex == -1 && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) == 1)
			subsectionName = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, 0);
		else
			subsectionName = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionIndex);

		String name;
		if (subsectionName != null)
			name = "section_" + sectionId + "_" + subsectionName;
		else
			name = "section_" + sectionId;

		if (Utils.isStringValid(sortingName))
			name += "_" + sortingName;

		name += ".pageinfo";
		GBLog.d(TAG, "Pageinfos name is " + name);
		return name;
	}
	

	/**
	 * Downloads one page of items for a section, optionally emitting cached items first, saves
	 * items and the id list, stores page info, and prunes items that dropped out of a fully
	 * refreshed list.
	 */
	private class ItemsDownloadRunnable extends DownloadRunnable {

		private final String TAG = ItemsDownloadRunnable.class.getSimpleName();

		private WeakReference<ItemsListener> mListener;
		private String mSectionId;
		private int mSubsectionIndex;
		private String mSortingName;
		/**
		 * isRTLM appends to the stored id list instead of replacing it; saveCorrespondancyList
		 * decides whether the list is written; useExtendedTimeout selects 10000 instead of -1.
		 */
		private boolean useCache, isRTLM, saveCorrespondancyList,
		useExtendedTimeout;

		public ItemsDownloadRunnable(String url, ItemsListener li,
				String sectionId, int subsectionIndex, String sortingName,
				int threadPriority, boolean pUseCache, boolean pIsRTLM,
				boolean pSaveCorrespondancyList, boolean pUseExtendedTimeout) {
			super(threadPriority, url);
			mListener = new WeakReference<ItemsListener>(li);
			mSectionId = sectionId;
			mSubsectionIndex = subsectionIndex;
			mSortingName = sortingName;
			useCache = pUseCache;
			isRTLM = pIsRTLM;
			saveCorrespondancyList = pSaveCorrespondancyList;
			useExtendedTimeout = pUseExtendedTimeout;
		}

		@Override
		public void run() {
			if (mUrl == null) {
				GBLog.w(TAG, "No items to download for section " + mSectionId
						+ " and subsection " + mSubsectionIndex);
				return;
			}

			// Cached items are delivered before the network request, so listeners must accept a
			// second call with fresh data.
			if (useCache) {
				ItemsContainer container = new ItemsContainer();
				container.items = DataManager.this.getItemsInCache(mSectionId,
						mSubsectionIndex, mSortingName);
				container.infos = DataManager.this.getPageinfosInCache(
						mSectionId, mSubsectionIndex, mSortingName);
				if (container.items != null && !container.items.isEmpty()) {
					GBLog.d(TAG, container.items.size()
							+ " items retrieved from cache");
					container.isRTLM = isRTLM;
					notifyItemsRetrieved(container);
				}
			}

			GBLog.d(TAG, "Refreshing items");
			int timeout = (useExtendedTimeout) ? 10000 : -1;
			HttpResult r = HttpClient2.instance().get(getUrl(), null, true, timeout);
			if (!r.is2XX()) {
				GBLog.e(TAG, "Items download went wrong, HTTP code "+ r.getHTTPCode());
				// HTTP 410 marks the app as deactivated before the failure is reported.
				if (r.getHTTPCode() == HttpURLConnection.HTTP_GONE)
					isAppDeactivate = true;
				notifyItemsNotRetrieved();
				return;
			}

			String correspondancyListName = getCorrespondancyFilename(mSectionId, mSubsectionIndex, mSortingName);
			List<String> correspondancyList;
			if (!itemsCache.getFile(correspondancyListName, false).exists())
			{
				correspondancyList = new ArrayList<String>();
			}
			else
			{
				correspondancyList = (List<String>) itemsCache.getObject(correspondancyListName);
			}
			// Snapshot of the stored ids, used after the refresh to find items that no longer
			// appear.
			List<String> oldCorrespondancyList = new ArrayList<String>(correspondancyList.size());
			oldCorrespondancyList.addAll(correspondancyList);
			try {
				JSONObject o;
				try {
					o = new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
				} catch (Exception e) {
					// A body that cannot be read or parsed is handled as a "ko" reply, reporting
					// not retrieved.
					o = new JSONObject("{\"stat\" : \"ko\"}");
				}
				String stat = o.getString("stat");
				if ("ok".equals(stat)) {
					ItemsContainer container = new ItemsContainer();
					container.isRTLM = isRTLM;
					boolean isUser = false;
					JSONArray allItems;
					// When both arrays exist, "users" wins and items are built as users.
					if (o.has("users")) {
						allItems = o.getJSONArray("users");
						isUser = true;
					} else {
						allItems = o.getJSONArray("items");
					}

					List<GBItem> itemsList = new LinkedList<GBItem>();
					// A full refresh starts a new list; an isRTLM request appends, so the list
					// grows page by page.
					if (!isRTLM)
						correspondancyList = new ArrayList<String>();
					for (int i = 0; i < allItems.length(); i++) {
						GBItem item;
						if (isUser)
							item = GBItemFactory.createUserItem(allItems.getJSONObject(i));
						else
							item = GBItemFactory.createItem(allItems.getJSONObject(i));
						if (item != null) {
							correspondancyList.add(item.getId());
							itemsList.add(item);
							itemsCache.saveObject(item, item.getId() + ".item");
						}
					}

					if (saveCorrespondancyList) {
						itemsCache.saveObject(correspondancyList,
								getCorrespondancyFilename(mSectionId,
										mSubsectionIndex, mSortingName));
					}

					container.items = itemsList;
					// A next page is set only when this page had items and the value is not
					// "null", "false" or "no" in any case; sandbox apps append "?local=1".
					if (o.has("next_page")) {
						String nextPage = o.getString("next_page").toLowerCase();
						if (!nextPage.equals("null") && !nextPage.equals("false") && !nextPage.equals("no") && itemsList.size() != 0) {
							if (GBApplication.isSandboxApp())
								container.nextPage = o.getString("next_page") + "?local=1";
							else
								container.nextPage = o.getString("next_page");
						}
					}

					// page_info is used before account_info; a JSON error here is logged and the
					// items are still delivered.
					try{
						//Retrieving Infos
						if (o.has("page_info"))
						{
							GBPageinfos item = GBPageInfosFactory.createItem(o.getJSONObject("page_info"));
							if(item != null)
							{
								itemsCache.saveObject(item, getPageInfosFilename(mSectionId, mSubsectionIndex, mSortingName));
							}
							container.infos = item;
						}
						else if (o.has("account_info"))
						{
							GBPageinfos item = GBPageInfosFactory.createItem(o.getJSONObject("account_info"));
							if(item != null)
							{
								itemsCache.saveObject(item, getPageInfosFilename(mSectionId, mSubsectionIndex, mSortingName));
							}
							container.infos = item;
						}
						else
						{
							GBLog.i(TAG, "No page infos for these items");
						}
					}
					catch(JSONException jse)
					{
						GBLog.e(TAG, "Error retrieving page infos for these items", jse);
					}
					//CRITIC PART FOR CACHE, LOOKUP IMAGES THEN DELETE
					GBLog.i(TAG, "Flush cache START");

					// Only a full refresh that saves a non-empty list over a non-empty old one
					// prunes. Old ids minus new ids minus favorites are deleted with their images:
					// old [a, b, c], new [b, d] and favorite c delete only a.
					if (!isRTLM)
					{
						if(saveCorrespondancyList && correspondancyList.size() != 0 &&  oldCorrespondancyList.size() != 0)
						{
							for(String idToDelete: correspondancyList)
							{
								if(oldCorrespondancyList.contains(idToDelete))
									oldCorrespondancyList.remove(idToDelete);
							}
							Iterator<Map.Entry<String, String>> iterator = getFavoritesIds().entrySet().iterator();

							while(iterator.hasNext())
							{
								Map.Entry<String, String> favorite = iterator.next();
								if(oldCorrespondancyList.contains(favorite.getKey()))
								{
									oldCorrespondancyList.remove(favorite.getKey());
								}
							}

							if (oldCorrespondancyList.size() != 0)
								removeOldItemsFromCacheWithList(oldCorrespondancyList);
						}

					}
					GBLog.i(TAG, "Flush cache END");

					notifyItemsRetrieved(container);
				} else {
					notifyItemsNotRetrieved();
				}

			} catch (Exception e) {
				GBLog.e(TAG, "Problem downloading items", e);
				notifyItemsNotRetrieved();
			}
		}

		/**
		 * Gathers each removed item's image files by type, then its "<id>.item"; ids no longer in
		 * the cache are skipped, and types not listed contribute only the item file.
		 */
		private void removeOldItemsFromCacheWithList(List<String> list)
		{
			ArrayList<String> filesToDelete = new ArrayList<String>();
			for(String id: list)
			{
				GBItem item = getItemByIdInCache(id);
				if(item == null)
					continue;
				else
				{

					if(item.getType().equals("article"))
					{
						GBArticle article = (GBArticle)item;
						List<GBItemPhoto> photoList = article.getImages();
						for(GBItemPhoto photo: photoList)
						{
							if(photo != null)
								filesToDelete.add(photo.getUrl());
						}
						filesToDelete.add(article.getThumbnail());
						filesToDelete.add(article.getLargeThumbnail());
					}
					else if(item.getType().equals("photo"))
					{
						GBPhoto photo = (GBPhoto)item;
						List<GBPhoto.GBPhotoImage> photoList = photo.getImages();
						for(GBPhoto.GBPhotoImage image: photoList)
						{
							if(image != null)
								filesToDelete.add(image.getUrl());
						}
					}
					else if(item.getType().equals("sound"))
					{
						GBSound sound = (GBSound)item;
						List<GBItemPhoto> photoList = sound.getImages();
						for(GBItemPhoto photo: photoList)
						{
							if(photo != null)
								filesToDelete.add(photo.getUrl());
						}
						filesToDelete.add(sound.getThumbnail());
					}
					else if(item.getType().equals("video"))
					{
						GBVideo video = (GBVideo)item;
						filesToDelete.add(video.getThumbnail());
						filesToDelete.add(video.getLargeThumbnail());
						filesToDelete.add(video.getImage());
					}
					else if(item.getType().equals("link"))
					{
						GBLink link = (GBLink)item;
						filesToDelete.add(link.getThumbnail());
					}
					filesToDelete.add(id + ".item");
				}
			}

			GBLog.i(TAG, "number items to delete "+ filesToDelete.size());

			deleteItemsInCache(filesToDelete);
		}



		/**
		 * Null names from items without a thumbnail are skipped.
		 */
		private void deleteItemsInCache(ArrayList<String>filesToDelete)
		{
			for(String filename: filesToDelete)
			{
				if(filename != null)
				{
					itemsCache.deleteFile(filename, true);
				}
			}
		}

		/**
		 * Clears the deactivation flag on the worker thread, then posts to the UI Handler; nothing
		 * happens if the listener was collected.
		 */
		private void notifyItemsRetrieved(final ItemsContainer container) {
			isAppDeactivate = false;
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items retrieved");
						il.itemsRetrieved(container);
					}
				});
			}
		}

		private void notifyItemsNotRetrieved() {
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items not retrieved");
						il.itemsNotRetrieved();
					}
				});
			}
		}
	}

	/**
	 * Makes sure the image at urlGet is in the items cache, then posts its absolute path to the
	 * listener through a Handler created on the calling thread, which therefore needs a Looper. A
	 * failed download returns without any callback.
	 */
	public void getItemPhoto(final String photoId, final String urlGet,
			final ImageListener il, int decodedWidth,
			final int decodedHeight) {

		final WeakReference<ImageListener> listener = new WeakReference<ImageListener>(
				il);

		final Handler h = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				if (itemsCache.getFile(urlGet, false).exists()) {
					saved = true;
				} else {
					HttpResult r = HttpClient2.instance().get(urlGet, null);
					if (!r.is2XX()) {
						GBLog.e(TAG, "Image download went wrong");
						return;
					}
					saved = itemsCache.saveDataStream(r.getDownloadStream(),
							urlGet);
				}
				if (saved && listener.get() != null) {
					h.post(new Runnable() {
						@Override
						public void run() {
							listener.get().imageRetrieved(photoId,
									itemsCache.getFile(urlGet, false).getAbsolutePath());
						}
					});
				}
			}
		};
		PRIMARY_EXECUTOR.execute(r);
	}

	/**
	 * Deletes everything in the items cache, favorites included.
	 */
	public void clearItemsCache() {
		if (itemsCache != null)
			itemsCache.emptyCache();
	}

	/**
	 * Keeps the favorites file and each favorite's "<id>.item", given as MD5 of those names, and
	 * clears the memory cache afterwards. Without a favorites file the keep-list is empty and the
	 * whole items cache is emptied.
	 */
	public void clearItemsCacheWithoutFavorites()

	{
		if (itemsCache != null) {
			Iterator<Map.Entry<String, String>> iterator = getFavoritesIds().entrySet().iterator();
			ArrayList<String> itemsToNotDelete = new ArrayList<String>();
			if(itemsCache.getFile("favorites", false).exists())
			{
				itemsToNotDelete.add(CryptoHelper.toMD5("favorites"));
				while(iterator.hasNext())
				{
					Map.Entry<String, String> favorite = iterator.next();
					itemsToNotDelete.add(CryptoHelper.toMD5(favorite.getKey() + ".item"));
				}
			}
			itemsCache.emptyCacheWithoutTheseFiles(itemsToNotDelete);
		}
		clearMemoryCache();

	}

	public void clearMemoryCache() {
		if (memCache != null)
			memCache.clearCache();
	}

	// Favorite
	public boolean addFavorite(GBItem i, String sectionId) {
		// The bookmark event is tracked even when the item is already a favorite; a new id maps to
		// its section and the whole map is saved again.
		Map<String, String> items = getFavoritesIds();
		StatsManager.getInstance().trackEvent("Item", "Bookmarked",
				i.getTitle());
		if (!items.containsKey(i.getId())) {
			items.put(i.getId(), sectionId);
			GBLog.d(TAG, "Ajout du favoris " + i.getId() + " dans section "
					+ sectionId);
			itemsCache.saveObject(items, "favorites");
			return true;
		} else {
			GBLog.w(TAG, "Can't add an item already in favorites!");
			return false;
		}
	}

	/**
	 * A new empty map when no file exists; otherwise the saved object is cast to LinkedHashMap,
	 * whose insertion order is the favorites order.
	 */
	private Map<String, String> getFavoritesIds() {
		LinkedHashMap<String, String> items;
		if (!itemsCache.getFile("favorites", false).exists()) {
			GBLog.d(TAG, "No favorites yet");
			items = new LinkedHashMap<String, String>();
		} else {
			items = (LinkedHashMap<String, String>) itemsCache
					.getObject("favorites");
		}
		return items;

	}

	/**
	 * Keys are cached item objects in favorites order; favorites whose item file is missing are
	 * left out.
	 */
	public Map<GBItem, String> getFavorites() {
		LinkedHashMap<GBItem, String> allFavorites = new LinkedHashMap<GBItem, String>();
		Iterator<Map.Entry<String, String>> it = getFavoritesIds().entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> favorite = it.next();
			String filename = favorite.getKey() + ".item";
			GBItem item = (GBItem) itemsCache.getObject(filename);
			if (item != null)
				allFavorites.put(item, favorite.getValue());
		}
		return allFavorites;
	}

	/**
	 * The unbookmark event is tracked even when the id was not a favorite; removal rewrites the
	 * whole map.
	 */
	public boolean deleteFavorite(GBItem i) {
		Map<String, String> items = getFavoritesIds();
		StatsManager.getInstance().trackEvent("Item", "Unbookmarked",
				i.getTitle());
		if (items.containsKey(i.getId())) {
			items.remove(i.getId());
			itemsCache.saveObject(items, "favorites");
			return true;
		} else {
			GBLog.w(TAG, "Can't remove an item missing from favorites!");
			return false;
		}
	}

	public boolean isFavorite(GBItem i) {
		GBLog.d(TAG, "Is favorite ? " + getFavoritesIds().containsKey(i.getId()));
		return getFavoritesIds().containsKey(i.getId());
	}

	// SETTINGS

	public long getSettingsTimestamp() {
		// -1 when the file is missing or unparsable; the launch result depends on this being above
		// zero.
		long timestamp = -1;
		try {
			String content = settingsCache.getText("settings_timestamp");
			timestamp = (content != null) ? Long.parseLong(content) : -1;
		} catch (Exception e) {
			GBLog.e(TAG, "Fail to get settings timestamp from file", e);
		}
		return timestamp;
	}

	/**
	 * Returns whatever DiskCache.saveText reports.
	 */
	public boolean setSettingsTimestamp(long newTimestamp) {
		GBLog.d(TAG, "New timestamp " + newTimestamp);
		return settingsCache.saveText(String.valueOf(newTimestamp),
				"settings_timestamp");
	}

	/**
	 * Stored as JSON text under "settings_json", the name the stale-file cleanup always keeps.
	 */
	public void saveSettings(JsonNode settings) {
		settingsCache.saveText(settings.toString(), "settings_json");
	}

	/**
	 * Parses the stored text on each call; a missing or broken file returns null.
	 */
	public JsonNode getSettings() {
		String settings = settingsCache.getText("settings_json");
		try {
			return new ObjectMapper().readValue(settings, JsonNode.class);
		} catch (Exception e) {
			GBLog.e(TAG, "Impossible to get settings");
			return null;
		}
	}

	/**
	 * Saved under "<key>__json" with flag false, the name getLanguage reads.
	 */
	private void saveLanguage(JsonNode language, String languageKey) {
		String filename = languageKey + "__json";
		settingsCache.saveText(language.toString(), filename, false);
	}

	@Override
	public JsonNode getLanguage(String language) {
		String languages = settingsCache.getText(language + "__json", false);
		try {
			return new ObjectMapper().readValue(languages, JsonNode.class);
		} catch (Exception e) {
			GBLog.e(TAG, "Impossible to get languages");
			return null;
		}
	}

	/**
	 * Static helper using the singleton; a null name gives a plain ColorDrawable with the default
	 * colour.
	 */
	public static Drawable getDefaultDrawable(String name, int defaultColor) {
		Drawable drawable;

		if (name != null) {
			drawable = new BitmapDrawable(GBApplication
					.getAppResources(), instance().getSettingsBitmap(name));

		} else {
			drawable = new ColorDrawable(defaultColor);
		}
		return drawable;
	}

	/**
	 * Crops when the bitmap holds the rectangle, otherwise uses the whole bitmap: on a 100 × 50
	 * image, x = 10 and width = 80 fits, while width = 95 needs 105 pixels and falls back.
	 */
	public static Drawable getDefaultDrawableResized(String name,
			int defaultColor, int x, int y, int width, int height) {
		Drawable drawable;

		if (name != null) {
			Bitmap b = instance().getSettingsBitmap(name);
			if (b == null || b.getHeight() < y + height
					|| b.getWidth() < x + width) {
				drawable = new BitmapDrawable(GBApplication
						.getAppResources(), instance().getSettingsBitmap(name));
			} else {
				drawable = new BitmapDrawable(GBApplication
						.getAppResources(), Bitmap.createBitmap(b, x, y, width,
								height));
			}
		} else {
			drawable = new ColorDrawable(defaultColor);
		}
		return drawable;
	}

	// ITEM

	private class CommentsDownloadRunnable extends DownloadRunnable {
		private final String TAG = ItemsDownloadRunnable.class.getSimpleName();
		/**
		 * Flag that adds "?vide_cache=1" to the URL. This runnable parses comments like an item
		 * list, but reads and writes no cache.
		 */
		private boolean mVideCache;
		private WeakReference<ItemsListener> mListener;

		public CommentsDownloadRunnable(String url, ItemsListener li,
				int threadPriority, boolean videCache) {
			super(threadPriority, url);
			mVideCache = videCache;
			mListener = new WeakReference<ItemsListener>(li);
		}

		/**
		 * Returns with no callback when the URL is null; an HTTP error, a non "ok" stat or a parse
		 * error reports not retrieved.
		 */
		@Override
		public void run() {
			if (mUrl == null) {
				GBLog.w(TAG, "No comments to download");
				return;
			}

			String url = getUrl() + ((mVideCache) ? "?vide_cache=1" : "");
			HttpResult r = HttpClient2.instance().get(url, null);
			if (!r.is2XX()) {
				GBLog.e(TAG, "Comments download went wrong, HTTP code "
						+ r.getHTTPCode());
				notifyItemsNotRetrieved();
				return;
			}

			try {
				JSONObject o = new JSONObject(Utils.getTextFromStream(r
						.getDownloadStream()));

				String stat = o.getString("stat");
				if ("ok".equals(stat)) {
					ItemsContainer container = new ItemsContainer();
					boolean isUser = false;
					JSONArray allItems;
					if (o.has("users")) {
						allItems = o.getJSONArray("users");
						isUser = true;
					} else {
						allItems = o.getJSONArray("items");
					}

					List<GBItem> itemsList = new LinkedList<GBItem>();
					for (int i = 0; i < allItems.length(); i++) {
						GBItem item;
						if (isUser)
							item = GBItemFactory.createUserItem(allItems.getJSONObject(i));
						else
						{
							item = GBItemFactory.createItem(allItems.getJSONObject(i));
						}
						if (item != null) {
							itemsList.add(item);
						}
					}
					container.items = itemsList;
					// Same next page rules as item lists: the value must not be "null", "false" or
					// "no", and the page must be non-empty.
					if (o.has("next_page")) {
						String nextPage = o.getString("next_page").toLowerCase();
						if (!nextPage.equals("null") && !nextPage.equals("false") && !nextPage.equals("no") && itemsList.size() != 0) {
							if (GBApplication.isSandboxApp())
								container.nextPage = o.getString("next_page") + "?local=1";
							else
								container.nextPage = o.getString("next_page");
						}
					}

					notifyItemsRetrieved(container);
				} else
					notifyItemsNotRetrieved();

			} catch (Exception e) {
				GBLog.e(TAG, "Problem downloading comments", e);
				notifyItemsNotRetrieved();
			}
		}

		private void notifyItemsRetrieved(final ItemsContainer container) {
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items retrieved");
						il.itemsRetrieved(container);
					}
				});
			}
		}

		private void notifyItemsNotRetrieved() {
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items not retrieved");
						il.itemsNotRetrieved();
					}
				});
			}
		}
	}

	/**
	 * Any exception while reading or casting the cached object is swallowed, so the caller gets
	 * null.
	 */
	public GBItem getItemByIdInCache(String id) {
		String filename = id + ".item";

		GBItem item = null;
		try
		{
			item = (GBItem) itemsCache.getObject(filename);
		}
		catch(Exception e)
		{

		}

		return item;
	}

	/**
	 * Fetches from the given URL with no cache lookup.
	 */
	@Override
	public void getItemByUrl(OneItemListener listener, String url, String doActionUrl) {
		getItem(null, null, listener, url, doActionUrl);
	}

	/**
	 * Tries the items cache first and downloads only if the item is not cached.
	 */
	@Override
	public void getItemById(OneItemListener listener, String sectionId, String itemId, String doActionUrl) {
		getItem(sectionId, itemId, listener, null, doActionUrl);
	}

	/**
	 * Loads a single item, from the cache when section and item ids are given, otherwise from the
	 * URL, and saves a downloaded item as "<id>.item".
	 */
	private class OneItemDownloadRunnable extends DownloadRunnable {

		private final String TAG = OneItemDownloadRunnable.class
				.getSimpleName();

		private String mSectionId, mItemId, mDoActionUrl;
		private WeakReference<OneItemListener> mListener;

		public OneItemDownloadRunnable(String sectionId, String itemId,
				String url, OneItemListener li, String doActionUrl) {
			super(0, url);
			mSectionId = sectionId;
			mItemId = itemId;
			mListener = new WeakReference<OneItemListener>(li);
			mDoActionUrl = doActionUrl;
		}

		@Override
		public void run() {

			if (mSectionId != null && mItemId != null) {

				GBItem item = getItemByIdInCache(mItemId);
				if (item != null) {
					this.notifyItemRetrieved(item);
					return;
				} else {
					// URL built as "<base>/apiv3/getItem/<section>/<item>", replacing any URL
					// passed in.
					mUrl = Settings.getBaseUrl() + "/apiv3/getItem/" + mSectionId + "/" + mItemId;
				}
			} else if (mUrl == null) {
				GBLog.w(TAG, "No item to download");
				return;

			}

			GBLog.d(TAG, "Downloading one item");
			// 10000 timeout; the HTTP status is not checked here, so a failed request ends in the
			// parse step and reports not retrieved.
			HttpResult r = HttpClient2.instance().get(getUrl(), null, true,	10000);

			try {
				JSONObject o = new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
				String stat = o.getString("stat");
				GBLog.i(TAG, o.toString());
				if ("ok".equals(stat)) {
					GBLog.i(TAG, "stats are ok");

					// Only the first entry of "items" is used; an empty array throws and reports
					// not retrieved.
					JSONObject itemJson = o.getJSONArray("items").getJSONObject(0);

					GBItem item = GBItemFactory.createItem(itemJson);
					if (item != null) {
						GBLog.d(TAG, "item well created");
						itemsCache.saveObject(item, item.getId() + ".item");
						notifyItemRetrieved(item);
						return;
					}
					// Reached when the factory returns null for the JSON; doActionUrl is passed
					// back so the listener can fall back to it.
					notifyItemNotRetrieved(mDoActionUrl);
				} else {
					notifyItemNotRetrieved(mDoActionUrl);
					return;
				}

			} catch (Exception e) {
				GBLog.e(TAG, "Problem downloading items", e);
				notifyItemNotRetrieved(mDoActionUrl);
				return;
			}

		}

		private void notifyItemRetrieved(final GBItem item) {
			final OneItemListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify item retrieved");
						il.itemRetrieved(item);
					}
				});
			}
		}

		private void notifyItemNotRetrieved(final String doActionUrl) {
			final OneItemListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify item not retrieved");
						il.itemNotRetrieved(doActionUrl);
					}
				});
			}
		}
	}

	/**
	 * Every single item request is queued with priority 0 on the shared pool.
	 */
	private void getItem(String sectionId, String itemId, OneItemListener listener, String url, String doActionUrl) {

		PRIMARY_EXECUTOR.execute(new OneItemDownloadRunnable(sectionId, itemId,	url, listener, doActionUrl));
	}

	// GEOLOC
	@Override
	public void getItemsByGeoloc(ItemsListener listener,
			String url, String sectionId, int subsectionIndex,
			String sortingName, boolean useCache, boolean isRTLM,
			boolean saveCorrespondancyList) {
		// Same flow as getItems, but the URL's [GEOLOC] placeholder is filled with the device
		// position first.
		PRIMARY_EXECUTOR.execute(new ItemsByGeolocDownloadRunnable(url,
				listener, sectionId, subsectionIndex, sortingName, 0, useCache,
				isRTLM, saveCorrespondancyList));
	}

	/**
	 * Item list download that first obtains a position, then behaves like ItemsDownloadRunnable,
	 * with two differences: duplicate ids are skipped and user items also lose their photo when
	 * pruned.
	 */
	private class ItemsByGeolocDownloadRunnable extends DownloadRunnable {

		private final String TAG = ItemsByGeolocDownloadRunnable.class
				.getSimpleName();

		private WeakReference<ItemsListener> mListener;
		private String mSectionId;
		private int mSubsectionIndex;
		private String mSortingName;
		private boolean useCache, isRTLM, saveCorrespondancyList;

		public ItemsByGeolocDownloadRunnable(String url, ItemsListener li,
				String sectionId, int subsectionIndex, String sortingName,
				int threadPriority, boolean pUseCache, boolean pIsRTLM,
				boolean pSaveCorrespondancyList) {
			super(threadPriority, url);
			mListener = new WeakReference<ItemsListener>(li);
			mSectionId = sectionId;
			mSubsectionIndex = subsectionIndex;
			mSortingName = sortingName;
			useCache = pUseCache;
			isRTLM = pIsRTLM;
			saveCorrespondancyList = pSaveCorrespondancyList;
		}

		@Override
		public void run() {
			if (mUrl == null) {
				GBLog.w(TAG, "No items to download for section " + mSectionId + " and subsection " + mSubsectionIndex);
				return;
			}

			if (useCache) {
				ItemsContainer container = new ItemsContainer();
				container.items = DataManager.this.getItemsInCache(mSectionId,
						mSubsectionIndex, mSortingName);
				container.infos = DataManager.this.getPageinfosInCache(mSectionId, mSubsectionIndex, mSortingName);
				if (container.items != null && !container.items.isEmpty()) {
					GBLog.d(TAG, container.items.size()
							+ " items retrieved from cache");
					container.isRTLM = isRTLM;
					notifyItemsRetrieved(container);
				}
			}
			GBLog.d(TAG, "Refreshing items");
			GBLog.d(TAG, "before");
			// Pool threads have no Looper at first; one is prepared once per thread so the
			// location callbacks can quit it.
			if (Looper.myLooper() == null)
				Looper.prepare();

			final Looper thisLooper = Looper.myLooper();

			// Asks for one position, passing 3000; both callbacks quit this thread's looper,
			// ending the Looper.loop below.
			GBGeolocManager.getInstance().updateSinglePosition(3000,
					new GBGeolocManager.GBGeolocationUpdateListener() {
				@Override
				public void onGeolocSuccess(Location loc) {
					GBLog.d(TAG, "onGeolocSuccess");
					if (thisLooper != null) {
						GBLog.important(TAG, "stop looping");
						thisLooper.quit();
					}
				}

				@Override
				public void onGeolocFailed() {
					GBLog.d(TAG, "onGeolocFailed");
					if (thisLooper != null) {
						GBLog.important(TAG, "stop looping");
						thisLooper.quit();
					}
				}
			});

			// The worker blocks in Looper.loop only when the manager is not localizing; otherwise
			// it goes on at once with the last known location.
			if (!GBGeolocManager.getInstance().isLocalizing()) {
				GBLog.important(TAG, "looping");
				Looper.loop();
			}

			GBLog.d(TAG, "after");
			String url = getUrl();
			Location l = GBGeolocManager.getInstance().getLastLocation();

			// "[GEOLOC]" becomes "lat,lon", for example "48.85,2.35", or just "," when no location
			// is known.
			if (l == null) {
				url = url.replace("[GEOLOC]", ",");
			} else {
				url = url.replace("[GEOLOC]", l.getLatitude() + "," + l.getLongitude());
			}

			HttpResult r = HttpClient2.instance().get(url, null, true, -1);

			if (!r.is2XX()) {
				GBLog.e(TAG, "Items download went wrong, HTTP code "
						+ r.getHTTPCode());
				if (r.getHTTPCode() == HttpURLConnection.HTTP_GONE) {
					isAppDeactivate = true;
				}
				notifyItemsNotRetrieved();
				return;
			}

			String correspondancyListName = getCorrespondancyFilename(mSectionId, mSubsectionIndex, mSortingName);
			List<String> correspondancyList;
			if (!itemsCache.getFile(correspondancyListName, false).exists())
			{
				correspondancyList = new ArrayList<String>();
			}
			else
			{
				correspondancyList = (List<String>) itemsCache.getObject(correspondancyListName);
			}
			List<String> oldCorrespondancyList = new ArrayList<String>(correspondancyList.size());
			oldCorrespondancyList.addAll(correspondancyList);

			try {
				JSONObject o;
				try {
					o = new JSONObject(Utils.getTextFromStream(r
							.getDownloadStream()));
				} catch (Exception e) {
					o = new JSONObject("{\"stat\" : \"ko\"}");
				}

				String stat = o.getString("stat");
				if ("ok".equals(stat)) {
					ItemsContainer container = new ItemsContainer();
					container.isRTLM = isRTLM;
					boolean isUser = false;
					JSONArray allItems;
					if (o.has("users")) {
						allItems = o.getJSONArray("users");
						isUser = true;
					} else {
						allItems = o.getJSONArray("items");
					}

					List<GBItem> itemsList = new LinkedList<GBItem>();
					if(!isRTLM)
						correspondancyList = new ArrayList<String>();
					for (int i = 0; i < allItems.length(); i++) {
						GBItem item;
						if (isUser)
							item = GBItemFactory.createUserItem(allItems
									.getJSONObject(i));
						else
							item = GBItemFactory.createItem(allItems
									.getJSONObject(i));
						// An id already in the list is skipped, so an appended page does not
						// repeat items seen on earlier pages.
						if (item != null && !correspondancyList.contains(item.getId()))
						{
							correspondancyList.add(item.getId());
							itemsList.add(item);
							itemsCache.saveObject(item, item.getId() + ".item");
						}
					}

					if (saveCorrespondancyList) {
						itemsCache.saveObject(correspondancyList,
								getCorrespondancyFilename(mSectionId,
										mSubsectionIndex, mSortingName));
					}

					container.items = itemsList;
					if (o.has("next_page")) {
						String nextPage = o.getString("next_page").toLowerCase();
						if (!nextPage.equals("null") && !nextPage.equals("false") && !nextPage.equals("no") && itemsList.size() != 0) {
							if (GBApplication.isSandboxApp())
								container.nextPage = o.getString("next_page") + "?local=1";
							else
								container.nextPage = o.getString("next_page");
						}
					}

					try{
						//Retrieving Infos
						if (o.has("page_info"))
						{
							GBPageinfos item = GBPageInfosFactory.createItem(o.getJSONObject("page_info"));
							if(item != null)
							{
								itemsCache.saveObject(item, getPageInfosFilename(mSectionId, mSubsectionIndex, mSortingName));
							}
							container.infos = item;
						}
						else if (o.has("account_info"))
						{
							GBPageinfos item = GBPageInfosFactory.createItem(o.getJSONObject("account_info"));
							if(item != null)
							{
								itemsCache.saveObject(item, getPageInfosFilename(mSectionId, mSubsectionIndex, mSortingName));
							}
							container.infos = item;
						}
						else
						{
							GBLog.i(TAG, "No page infos for these items");
						}
					}
					catch(JSONException jse)
					{
						GBLog.e(TAG, "Error retrieving page infos for these items", jse);
					}
					//CRITIC PART FOR CACHE, LOOKUP IMAGES THEN DELETE
					GBLog.i(TAG, "Flush cache START");
					// Same pruning rule as the plain item download: only full refreshes with
					// non-empty old and new lists, keeping favorites.
					if (! isRTLM)
					{
						if(saveCorrespondancyList && correspondancyList.size() != 0 &&  oldCorrespondancyList.size() != 0)
						{
							for(String idToDelete: correspondancyList)
							{
								if(oldCorrespondancyList.contains(idToDelete))
									oldCorrespondancyList.remove(idToDelete);
							}
							Iterator<Map.Entry<String, String>> iterator = getFavoritesIds().entrySet().iterator();

							while(iterator.hasNext())
							{
								Map.Entry<String, String> favorite = iterator.next();
								if(oldCorrespondancyList.contains(favorite.getKey()))
								{
									oldCorrespondancyList.remove(favorite.getKey());
								}
							}
							if (oldCorrespondancyList.size() != 0)
								removeOldItemsFromCacheWithList(oldCorrespondancyList);
						}
					}
					GBLog.i(TAG, "Flush cache END");

					notifyItemsRetrieved(container);
				} else {
					notifyItemsNotRetrieved();
				}

			} catch (Exception e) {
				GBLog.e(TAG, "Problem downloading items", e);
				notifyItemsNotRetrieved();
			}

		}

		/**
		 * Unlike the plain item version, "user" items also add their photo URL to the files to
		 * delete.
		 */
		private void removeOldItemsFromCacheWithList(List<String> list)
		{
			ArrayList<String> filesToDelete = new ArrayList<String>();
			for(String id: list)
			{
				GBItem item = getItemByIdInCache(id);
				if(item == null)
					continue;
				else
				{
					if(item.getType().equals("article"))
					{
						GBArticle article = (GBArticle)item;
						List<GBItemPhoto> photoList = article.getImages();
						for(GBItemPhoto photo: photoList)
						{
							if(photo != null)
								filesToDelete.add(photo.getUrl());
						}
						filesToDelete.add(article.getThumbnail());
						filesToDelete.add(article.getLargeThumbnail());
					}
					else if(item.getType().equals("photo"))
					{
						GBPhoto photo = (GBPhoto)item;
						List<GBPhoto.GBPhotoImage> photoList = photo.getImages();
						for(GBPhoto.GBPhotoImage image: photoList)
						{
							if(image != null)
								filesToDelete.add(image.getUrl());
						}
					}
					else if(item.getType().equals("sound"))
					{
						GBSound sound = (GBSound)item;
						List<GBItemPhoto> photoList = sound.getImages();
						for(GBItemPhoto photo: photoList)
						{
							if(photo != null)
								filesToDelete.add(photo.getUrl());
						}
						filesToDelete.add(sound.getThumbnail());
					}
					else if(item.getType().equals("video"))
					{
						GBVideo video = (GBVideo)item;
						filesToDelete.add(video.getThumbnail());
						filesToDelete.add(video.getLargeThumbnail());
						filesToDelete.add(video.getImage());
					}
					else if(item.getType().equals("link"))
					{
						GBLink link = (GBLink)item;
						filesToDelete.add(link.getThumbnail());
					}
					else if(item.getType().equals("user"))
					{
						GBUser user = (GBUser)item;
						filesToDelete.add(user.getUrlPhoto());
					}
					filesToDelete.add(id + ".item");
				}
			}

			GBLog.i(TAG, "number items to delete "+ filesToDelete.size());

			deleteItemsInCache(filesToDelete);
		}


		private void deleteItemsInCache(ArrayList<String>filesToDelete)
		{
			for(String filename: filesToDelete)
			{
				if(filename != null)
					itemsCache.deleteFile(filename, true);
			}
		}

		/**
		 * Clears the deactivation flag like the plain item download, then posts to the UI Handler.
		 */
		private void notifyItemsRetrieved(final ItemsContainer container) {
			isAppDeactivate = false;
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items retrieved");
						il.itemsRetrieved(container);
					}
				});
			}
		}

		private void notifyItemsNotRetrieved() {
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items not retrieved");
						il.itemsNotRetrieved();
					}
				});
			}
		}
	}

	// PLUGIN
	@Override
	public void savePluginDataRequest(String data, String filename) {
		// Plugin request data is kept in the separate plugins cache, untouched by settings or item
		// cleanup.
		pluginCache.saveText(data, filename);
	}

	@Override
	public String getPluginDataRequest(String filename) {
		// Reads back what savePluginDataRequest stored, passing true to DiskCache.getData.
		return pluginCache.getData(filename, true);
	}

	@Override
	public void savePluginDataMedia(InputStream data, String filename) {
		// Media streams go to the same plugins cache as request data.
		pluginCache.saveDataStream(data, filename);

	}

	@Override
	public String getPluginAbsoluteMediaPath(String filename) {
		// Absolute path of the plugins cache file for that name, logged and returned whether or
		// not it exists yet.
		String path = pluginCache.getFile(filename, false).getAbsolutePath();
		GBLog.d(TAG, "path of Plugin file = " + path);
		return path;

	}
}
