package com.obvizo.v2.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.obvizo.v2.CommonConstants;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every content item of a list. Built from the item JSON of the backend, cached with Java
 * serialization and passed between screens as a Parcelable (the parcel holds the serialized object).
 */
public class GBItem implements Serializable, Parcelable {

	/**
	 * Kept fixed so that items cached by Java serialization still read back; an incompatible field
	 * change makes old cache entries fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/** Format of the "date" field of the item JSON. */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	protected String mType;
	/** Id as the backend gives it (unique within a type). */
	protected String mRawId;
	protected String mTitle;
	protected String mUrl;
	protected String mDate;
	private String mAppURI;

	protected GBItem(JSONObject pJson) {
		mType = pJson.optString("type", null);
		mRawId = pJson.optString("id", null);
		mTitle = pJson.optString("title", null);
		mUrl = pJson.optString("url", null);
		mDate = pJson.optString("date", null);
	}

	/**
	 * Id unique across types: the type followed by the backend id (e.g. "article12").
	 */
	public String getId() {
		// A missing type or id is concatenated as "null", e.g. "articlenull".
		return mType + mRawId;
	}

	public String getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * Builds the app-indexing URI of this item in the given section.
	 */
	public void setAppURI(String pSectionId) {
		// The format takes the section id first, then the backend id.
		mAppURI = String.format(CommonConstants.APP_ARTICLE_INDEXING_URI, pSectionId, mRawId);
	}

	public Uri getAppURI() {
		// Null until setAppURI has been called.
		return mAppURI == null ? null : Uri.parse(mAppURI);
	}

	/**
	 * Age of the item, e.g. "5 minutes ago", "3 hours ago", "2 days ago"; "" without a valid date.
	 */
	public String getAgoString() {
		if (mDate == null)
			return "";
		Date date;
		try {
			// A new formatter on each call, as SimpleDateFormat is not thread-safe. Locale.US
			// keeps digit parsing independent of the device locale. The device's default time zone
			// applies.
			date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(mDate);
		} catch (ParseException e) {
			return "";
		}
		// A date in the future clamps to 0, so "0 minutes ago".
		long minutes = Math.max(0, (System.currentTimeMillis() - date.getTime()) / DateUtils.MINUTE_IN_MILLIS);
		if (minutes < 60)
			return plural(minutes, "minute");
		// Units are floored: 90 minutes gives "1 hour ago", 1500 minutes gives "1 day ago".
		if (minutes < 60 * 24)
			return plural(minutes / 60, "hour");
		return plural(minutes / (60 * 24), "day");
	}

	private static String plural(long pCount, String pUnit) {
		// Only a count of exactly 1 drops the "s": "1 day ago", "0 minutes ago".
		return pCount + " " + pUnit + (pCount == 1 ? "" : "s") + " ago";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pDest, int pFlags) {
		// The whole object goes in, subclass fields included, so a subclass needs no parcel code
		// of its own.
		pDest.writeSerializable(this);
	}

	/** Reads back any item written by writeToParcel; subclasses inherit it. */
	public static final Creator<GBItem> CREATOR = new Creator<GBItem>() {
		@Override
		public GBItem createFromParcel(Parcel pSource) {
			// The object read back keeps its real subclass; callers may cast it.
			return (GBItem) pSource.readSerializable();
		}

		@Override
		public GBItem[] newArray(int pSize) {
			return new GBItem[pSize];
		}
	};
}
