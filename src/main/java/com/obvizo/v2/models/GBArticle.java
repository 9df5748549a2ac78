package com.obvizo.v2.models;

import com.facebook.ads.NativeAd;

import org.json.JSONObject;

import java.util.List;

/**
 * An article: HTML body, images and comments.
 */
public class GBArticle extends GBItem {

	private static final long serialVersionUID = 1L;

	private String mBody;
	private String mThumbnail;
	private String mLargeThumbnail;
	private String mContentTemplate;
	private String mCommentsUrl;
	private String mCommentsPostUrl;
	private boolean mCommentsEnabled;
	private int mNbComments;
	private List<GBItemPhoto> mImages;

	public GBArticle(JSONObject pJson) {
		super(pJson);
		// A missing key leaves each text field null rather than an empty string.
		mBody = pJson.optString("body", null);
		mThumbnail = pJson.optString("thumbnail", null);
		mLargeThumbnail = pJson.optString("largeThumbnail", null);
		mContentTemplate = pJson.optString("contentTemplate", null);
		mCommentsUrl = pJson.optString("commentsUrl", null);
		mCommentsPostUrl = pJson.optString("commentsPostUrl", null);
		// False when the key is missing; optInt below gives 0 in the same case.
		mCommentsEnabled = pJson.optBoolean("commentsEnabled");
		mNbComments = pJson.optInt("nbComments");
		// Never null: an item without "images" gets an empty list.
		mImages = GBItemPhoto.listFrom(pJson);
	}

	/** HTML body. */
	public String getBody() {
		return mBody;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public String getLargeThumbnail() {
		return mLargeThumbnail;
	}

	/** Template name that overrides the section's one, or null. */
	public String getContentTemplate() {
		return mContentTemplate;
	}

	public String getCommentsUrl() {
		return mCommentsUrl;
	}

	/** Comment post URL template with [name], [email] and [content] placeholders. */
	public String getCommentsPostUrl() {
		return mCommentsPostUrl;
	}

	public boolean isCommentsEnabled() {
		return mCommentsEnabled;
	}

	public int getNbComments() {
		return mNbComments;
	}

	public List<GBItemPhoto> getImages() {
		return mImages;
	}

	/** The ad shown in this article's place in a list; null, as no ads are served. */
	public NativeAd getNativeAd() {
		return null;
	}

	/**
	 * Subtitle of the article's list cell: its age.
	 */
	public CharSequence formatSubtitle(String pSectionId) {
		return getAgoString();
	}

	/**
	 * Text of the body without HTML, cut to at most pLength characters at a word boundary, with
	 * "…" when cut.
	 */
	public CharSequence getSummaryWithCesure(int pLength) {
		if (mBody == null)
			return "";
		// Tags become spaces so words on either side of a tag stay apart, then runs of whitespace
		// shrink to one space: "<p>Hi</p><p>there</p>" gives "Hi there".
		String text = mBody.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		if (text.length() <= pLength)
			return text;
		// The search starts at index pLength, so a space there keeps exactly pLength characters.
		// "hello world" with 8: the space at 5 gives "hello…". With no space, the text is cut at
		// pLength.
		int cut = text.lastIndexOf(' ', pLength);
		return text.substring(0, cut > 0 ? cut : pLength) + "…";
	}
}
