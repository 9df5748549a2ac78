package com.obvizo.v2.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo post (e.g. of a Facebook page), with its images.
 */
public class GBPhoto extends GBItem {

	private static final long serialVersionUID = 1L;

	private String mAuthor;
	private String mUrlPhoto;
	/**
	 * Set at declaration, so the list is never null, even without "images".
	 */
	private List<GBPhotoImage> mImages = new ArrayList<GBPhotoImage>();

	public GBPhoto(JSONObject pJson) {
		super(pJson);
		mAuthor = pJson.optString("author", null);
		mUrlPhoto = pJson.optString("urlPhoto", null);
		JSONArray array = pJson.optJSONArray("images");
		// Same rules as GBItemPhoto.listFrom: a missing array gives no images, and non-object
		// entries are skipped.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null)
				mImages.add(new GBPhotoImage(o));
		}
	}

	public String getAuthor() {
		return mAuthor;
	}

	/** URL of the photo shown in lists. */
	public String getUrlPhoto() {
		return mUrlPhoto;
	}

	public List<GBPhotoImage> getImages() {
		return mImages;
	}

	/**
	 * One image of a photo ({"url": ...} in the item's "images" array).
	 */
	public static class GBPhotoImage implements Serializable {

		private static final long serialVersionUID = 1L;

		private String mUrl;

		public GBPhotoImage(JSONObject pJson) {
			mUrl = pJson.optString("url", null);
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
