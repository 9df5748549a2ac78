/*
 * Serves the app's interface texts for the current language from one cached JSON object. Every
 * public getter goes through text(), which on first use fetches the object for Settings.getLang()
 * from DataManager and then reads a single key from it. invalidateLanguage drops the cache, so the
 * next getter reloads and picks up a changed language or newly stored texts. text() and
 * invalidateLanguage are synchronized on the class, so a reload and a lookup never interleave.
 */
package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The app's texts in the settings' language, as the backend serves them: one JSON object per
 * language whose keys are the getters' names without "get", in lower camel case.
 */
public final class Languages {

	/**
	 * Null both before the first lookup and when DataManager had no texts to give, so a null here
	 * means text() will ask again.
	 */
	private static JsonNode mLanguage = null;

	private Languages() {
	}

	/**
	 * Forgets the texts read so far; the next getter reads the stored ones again.
	 */
	public static synchronized void invalidateLanguage() {
		// Needed after the language setting or the stored texts change; without it the getters
		// keep answering from the object read earlier.
		mLanguage = null;
	}

	/**
	 * The text of a key in the settings' language, "" when there is none.
	 */
	private static synchronized String text(String pKey) {
		// The language code is read from Settings only at this moment, so invalidating Settings
		// alone does not switch language until this cache is also cleared.
		if (mLanguage == null)
			mLanguage = DataManager.instance().getLanguage(Settings.getLang());
		// path() never yields null: an absent key gives a missing node, and asText("") turns that
		// into "", so callers always get a non-null string; getCancel() returns "" when "cancel"
		// is absent.
		return (mLanguage != null) ? mLanguage.path(pKey).asText("") : "";
	}

	/**
	 * Each getter only forwards its key, so adding a text means adding a getter with the matching
	 * key.
	 */
	public static String getMyAccount() {
		return text("myAccount");
	}

	public static String getPluginAlertTelTitle() {
		return text("pluginAlertTelTitle");
	}

	public static String getPluginChoosePicture() {
		return text("pluginChoosePicture");
	}

	public static String getPleaseWait() {
		return text("pleaseWait");
	}

	public static String getSuccessTitle() {
		return text("successTitle");
	}

	public static String getErrorTitle() {
		return text("errorTitle");
	}

	public static String getLikeThis() {
		return text("likeThis");
	}

	public static String getLike() {
		return text("like");
	}

	public static String getAppVersion() {
		return text("appVersion");
	}

	public static String getModel() {
		return text("model");
	}

	public static String getAndroidVersion() {
		return text("androidVersion");
	}

	public static String getWriteDetailsOfIssue() {
		return text("writeDetailsOfIssue");
	}

	public static String getGeneralInfo() {
		return text("generalInfo");
	}

	public static String getCredits() {
		return text("credits");
	}

	public static String getContactSupport() {
		return text("contactSupport");
	}

	public static String getRecommendApp() {
		return text("recommendApp");
	}

	public static String getConnectionExternServices() {
		return text("connectionExternServices");
	}

	public static String getPush() {
		return text("push");
	}

	public static String getAllowPush() {
		return text("allowPush");
	}

	public static String getDistances() {
		return text("distances");
	}

	public static String getInMiles() {
		return text("inMiles");
	}

	public static String getInKilometers() {
		return text("inKilometers");
	}

	public static String getCache() {
		return text("cache");
	}

	public static String getCleanCache() {
		return text("cleanCache");
	}

	public static String getForceUpdate() {
		return text("forceUpdate");
	}

	public static String getCacheFilesHaveBeenRemoved() {
		return text("cacheFilesHaveBeenRemoved");
	}

	public static String getYourAppWillUpdate() {
		return text("yourAppWillUpdate");
	}

	public static String getCancel() {
		return text("cancel");
	}

	public static String getPostTitle() {
		return text("postTitle");
	}

	public static String getCommentsTitle() {
		return text("commentsTitle");
	}

	public static String getCommentPosted() {
		return text("commentPosted");
	}

	public static String getCommentNotPosted() {
		return text("commentNotPosted");
	}

	public static String getUsername() {
		return text("username");
	}

	public static String getEmail() {
		return text("email");
	}

	public static String getEnterText() {
		return text("enterText");
	}

	public static String getConnectToSubmit() {
		return text("connectToSubmit");
	}

	public static String getLikeSuccess() {
		return text("likeSuccess");
	}

	public static String getLikeFailed() {
		return text("likeFailed");
	}

	public static String getUnlikeSuccess() {
		return text("unlikeSuccess");
	}

	public static String getUnlikeFailed() {
		return text("unlikeFailed");
	}

	public static String getSelectOrTakePhoto() {
		return text("selectOrTakePhoto");
	}

	public static String getSelectOrTakeVideo() {
		return text("selectOrTakeVideo");
	}

	public static String getChooseSize() {
		return text("chooseSize");
	}

	public static String getSmall() {
		return text("small");
	}

	public static String getMedium() {
		return text("medium");
	}

	public static String getBig() {
		return text("big");
	}

	public static String getPullToRefreshLoading() {
		return text("pullToRefreshLoading");
	}

	public static String getFailed() {
		return text("failed");
	}

	public static String getTextNotSubmited() {
		return text("textNotSubmited");
	}

	public static String getPhotoNotSubmited() {
		return text("photoNotSubmited");
	}

	public static String getVideoNotSubmited() {
		return text("videoNotSubmited");
	}

	public static String getSuccessfulSend() {
		return text("successfulSend");
	}

	public static String getTextSubmited() {
		return text("textSubmited");
	}

	public static String getPhotoSubmited() {
		return text("photoSubmited");
	}

	public static String getVideoSubmited() {
		return text("videoSubmited");
	}

	public static String getAddDescription() {
		return text("addDescription");
	}

	/** The question of the dialog that removes a downloaded favourite. */
	public static String getRemoveFileOrFavorite() {
		return text("removeFileOrFavorite");
	}

	public static String getFavorites() {
		return text("favorites");
	}

	public static String getFileInCache() {
		return text("fileInCache");
	}

	/** The question of the dialog that offers to download a new favourite. */
	public static String getDoYouWantToDownloadFile() {
		return text("doYouWantToDownloadFile");
	}

	/**
	 * Like every getter, this reads the cache on each call, so a caller that keeps the returned
	 * string must ask again after invalidateLanguage to see the new language.
	 */
	public static String getYes() {
		return text("yes");
	}
}
