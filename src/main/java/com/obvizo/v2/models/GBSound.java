/*
 * A sound item built from backend JSON: it adds thumbnail, stream, download and purchase URLs, a
 * comments flag and an image list to GBItem's fields. GBItemFactory builds it for type "sound"
 * unless the service is "soundcloud", where the GBSoundCloud subclass is built instead.
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

import java.util.List;

/**
 * A sound (podcast episode); GBSoundCloud is the SoundCloud kind.
 */
public class GBSound extends GBItem {

	private static final long serialVersionUID = 1L;

	private String mThumbnail;
	private String mStreamUrl;
	private String mDownloadUrl;
	private String mPurchaseUrl;
	private boolean mCommentsEnabled;
	private List<GBItemPhoto> mImages;

	public GBSound(JSONObject pJson) {
		super(pJson);
		mThumbnail = pJson.optString("thumbnail", null);
		mStreamUrl = pJson.optString("streamUrl", null);
		mDownloadUrl = pJson.optString("downloadUrl", null);
		mPurchaseUrl = pJson.optString("purchaseUrl", null);
		// optBoolean gives false when "commentsEnabled" is absent or not readable as a boolean.
		mCommentsEnabled = pJson.optBoolean("commentsEnabled");
		// Never null: listFrom returns an empty list when "images" is missing.
		mImages = GBItemPhoto.listFrom(pJson);
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public String getStreamUrl() {
		return mStreamUrl;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public String getPurchaseUrl() {
		return mPurchaseUrl;
	}

	public boolean isCommentsEnabled() {
		return mCommentsEnabled;
	}

	public List<GBItemPhoto> getImages() {
		return mImages;
	}
}
