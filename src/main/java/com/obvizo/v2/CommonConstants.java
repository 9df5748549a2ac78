/*
 * Holds app-wide constants: API and deep-link values, a UI size, preference file names, and date
 * patterns wrapped in CommonFormater. Most static fields are read through
 * GBApplication.getAppContext() or Settings while the class initializes, so the class must not
 * load before GBApplication.onCreate has stored the context. Any later change to those resources
 * or Settings values does not reach these fields. CommonFormater and getAppLocale use the same
 * rule to pick a locale: an "xx_YY" locale setting if present, otherwise the language code mapped
 * by getLocale. DateTag pairs placeholder tags such as "[DATE]" with the formatter that fills
 * them.
 */
package com.obvizo.v2;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class CommonConstants {

	//Api
	public static final String BASE_URL = GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.base_url);
	public static final String CUSTOM_SETTINGS_URL = GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.custom_settings_url);
	public static final String WM_API_KEY = GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.wm_api_key);
	public static final String WM_API_SECRET = GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.wm_api_secret);
	public static final String APP_NAME = GBApplication.getAppContext().getString(com.adtech.mobilesdk.R.string.app_name);
	public static final String APP_ID = GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.wm_webzine);
	public static final int NB_AUTHENT_RETRY = GBApplication.getAppResources().getInteger(com.obvizo.currusco.R.integer.nb_connection_retry);
	public static final String DEEP_LINKING_CUSTOM_SCHEME = GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.deep_link_custom_scheme) + "://";
	public static final String APP_ARTICLE_INDEXING_BASE = DEEP_LINKING_CUSTOM_SCHEME + "article/";
	/**
	 * Template with two %s placeholders after "/article/", meant to be filled with String.format
	 * before use.
	 */
	public static final String APP_ARTICLE_INDEXING_URI = "android-app://com.obvizo.currusco/" + GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.deep_link_custom_scheme) + "/article/%s/%s/";

	//UI
	public static final int NAVBAR_HEIGHT = GBApplication.getAppResources().getDimensionPixelSize(com.obvizo.currusco.R.dimen.navbar_height);

	//Preferences
	public static String SOCIAL_NETWORK_SHARED_PREFERENCES = "GB_social_network_preferences";
	/**
	 * These names are not final. GCMRegistrationService prefixes STAT_SHARED_PREFERENCES with
	 * GBApplication.getSandboxDirPrefix() to build the actual preference file name.
	 */
	public static String APP_GENERAL_SHARED_PREFERENCES = "GB_app_general_preferences";
	public static String APP_START_SHARED_PREFERENCES = "GB_app_start_preferences";
	public static String STAT_SHARED_PREFERENCES = "GB_stat_preferences";
	public static String FACEBOOK_SHARED_PREFERENCES = "facebook_had_been_logged";
	public static String TWITTER_SHARED_PREFERENCES = "twitter_had_been_logged";
	public static String TUMBLR_SHARED_PREFERENCES = "tumblr_had_been_logged";
	public static String LINKEDIN_SHARED_PREFERENCES = "linkedin_had_been_logged";
	public static String CURRENT_PLAYING_SHARED_PREFERENCES = "currentPlaying";

	//Date format
	public static CommonFormater DATE_INPUT_FORMATTER_GMT1 = new CommonFormater("yyyy'-'MM'-'dd'T'HH':'mm':'ssZ");
	/**
	 * Unlike GMT1, this pattern has no zone field, so the text is read in the formatter's default
	 * time zone. GMT1's trailing Z expects an RFC 822 offset such as +0200.
	 */
	public static CommonFormater DATE_INPUT_FORMATTER_GMT2 = new CommonFormater("yyyy'-'MM'-'dd' 'HH':'mm':'ss");
	public static CommonFormater DATE_INPUT_FORMATTER_WITHOUT_HOURS = new CommonFormater("yyyy'-'MM'-'dd");

	/**
	 * Output patterns quote their separators, so "dd'/'MM'/'yyyy" writes 05/03/2021 for 5 March
	 * 2021.
	 */
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMyyyy = new CommonFormater("dd'/'MM'/'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMMyyyy_HHmmUhr = new CommonFormater("dd'. 'MMMM' 'yyyy', 'HH':'mm' Uhr'");
	public static CommonFormater DATE_OUTPUT_FORMATTER_yyyyMMdd = new CommonFormater("yyyy'/'MM'/'dd");
	public static CommonFormater DATE_OUTPUT_FORMATTER_HHmm = new CommonFormater("HH':'mm");
	public static CommonFormater DATE_OUTPUT_FORMATTER_hmmaa = new CommonFormater("h':'mmaa");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMMyyyy = new CommonFormater("dd' 'MMMM' 'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMM = new CommonFormater("dd'/'MM");
	public static CommonFormater DATE_OUTPUT_FORMATTER_MMyyyy = new CommonFormater("MM'/'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_MMMMyyyy = new CommonFormater("MMMM' 'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMM = new CommonFormater("dd' 'MMMM");
	public static CommonFormater DATE_OUTPUT_FORMATTER_EEEE = new CommonFormater("EEEE");
	public static CommonFormater DATE_OUTPUT_FORMATTER_dd = new CommonFormater("dd");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMyy_HHmm = new CommonFormater("dd/MM/yy HH:mm");
	public static CommonFormater DATE_OUTPUT_FORMATTER_EEEEddMMMMyy = new CommonFormater("EEEE dd MMMM yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_EEEEMMMMddyy_EN = new CommonFormater("EEEE, MMMM dd yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_mmss = new CommonFormater("mm:ss");
	public static CommonFormater DATE_OUTPUT_FORMATTER_HHmmss = new CommonFormater("HH:mm:ss");
	public static CommonFormater DATE_OUTPUT_FORMATTER_yyyyMMdd_HHmm = new CommonFormater("yyyy/MM/dd HH:mm");
	/**
	 * The hour pattern is used exactly as Settings returns it, without the 'c' to 'E' swap applied
	 * to the text patterns below.
	 */
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATEHOUR = new CommonFormater(Settings.getGbsettingsDatelocalisationFormathour());
	/**
	 * Every 'c' in the configured pattern is turned into 'E', the SimpleDateFormat day-of-week
	 * letter; for example, "cccc dd MMMM" becomes "EEEE dd MMMM". A null pattern from Settings
	 * would throw here and fail class initialization.
	 */
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT1 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt1().replace("c","E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT2 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt2().replace("c","E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT3 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt3().replace("c","E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT4 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt4().replace("c","E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT5 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt5().replace("c","E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT6 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt6().replace("c","E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT7 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt7().replace("c","E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT8 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt8().replace("c","E"));

	//Input formats
	public static final CommonFormater[] FORMATTERS = {
		CommonConstants.DATE_INPUT_FORMATTER_GMT1,
		CommonConstants.DATE_INPUT_FORMATTER_GMT2,
		CommonConstants.DATE_INPUT_FORMATTER_WITHOUT_HOURS
	};

	//Mapbox
	public static final String MAPBOX_ID = GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.mapbox_mapid);
	public static final String MAPBOX_ACCESSTOKEN = GBApplication.getAppContext().getString(com.obvizo.currusco.R.string.mapbox_accesstoken);

	/**
	 * Returns a Locale based on a language string
	 * @param pLang the language string
	 * @return a Locale
	 */
	private static Locale getLocale(String pLang) {
		// Maps the app's own language codes, not ISO codes: "jp" gives Japan, "zh1" gives Taiwan
		// and "zh2" gives China. Comparing against the literal means a null or unknown code falls
		// through to Locale.US without throwing.
		if ("us".equals(pLang)) return Locale.US;
		else if ("fr".equals(pLang)) return Locale.FRANCE;
		else if ("it".equals(pLang)) return Locale.ITALY;
		else if ("no".equals(pLang)) return new Locale("no","NO");
		else if ("es".equals(pLang)) return new Locale("es","ES");
		else if ("nl".equals(pLang)) return new Locale("nl","NL");
		else if ("de".equals(pLang)) return Locale.GERMANY;
		else if ("jp".equals(pLang))return Locale.JAPAN;
		else if ("pt".equals(pLang)) return new Locale("pt","PT");
		else if ("zh1".equals(pLang)) return Locale.TAIWAN;
		else if ("zh2".equals(pLang)) return Locale.CHINA;
		else return  Locale.US;
	}

	/**
	 * Returns the appropriate Locale according to the app settings
	 * @return the app Locale, or the default Locale on error
	 */
	public static Locale getAppLocale() {
		Locale loc;
		try {
			// A setting such as "fr_CA" takes precedence over the language code. The split assumes
			// the underscore is at index 2, so "fr_CA" gives language "fr" and country "CA".
			String lanSettings = Settings.getGbsettingsDatelocalisationLocale();
			if(lanSettings.length() == 5 && lanSettings.contains("_")) {
				loc = new Locale(lanSettings.substring(0, 2), lanSettings.substring(3));
			}
			else {
				loc = getLocale(Settings.getLang());
			}
		} catch (Exception pE) {
			GBLog.e("LOCALE", "Problem on getting app Locale", pE);
			loc = Locale.getDefault();
		}

		return loc;
	}

	/**
	 *  Date pattern holder that lazily builds a DateFormat for the app locale
	 */
	public static class CommonFormater {
		/**
		 * Built on the first getDateFormat call and then reused. The locale chosen at that moment
		 * stays fixed for the life of the process.
		 */
		DateFormat mFormat;
		public String mPattern;

		public CommonFormater(String pTemplate) {
			mPattern = pTemplate;
		}

		/**
		 * Uses the same locale rule as getAppLocale but has no try/catch, so a failure in Settings
		 * propagates to the caller instead of falling back to the default locale.
		 */
		public DateFormat getDateFormat() {
			if(mFormat == null) {
				String lanSettings = Settings.getGbsettingsDatelocalisationLocale();
				if(lanSettings.length() == 5 && lanSettings.contains("_")) {
					mFormat = new SimpleDateFormat(mPattern, new Locale(lanSettings.substring(0, 2), lanSettings.substring(3)));
				}
				else {
					mFormat = new SimpleDateFormat(mPattern, getLocale(Settings.getLang()));
				}
			}
			return mFormat;
		}
	}

	/**
	 * Pairs a date format with its placeholder tag
	 */
	public static enum DateTag {
		/**
		 * DATE and DATETXT4 share one formatter instance, as do HOUR and HEURE. Either tag of a
		 * pair therefore renders identical text.
		 */
		DATE(DATE_OUTPUT_FORMATTER_GB_DATETXT4, "[DATE]"),

		HOUR(DATE_OUTPUT_FORMATTER_GB_DATEHOUR, "[HOUR]"),
		HEURE(DATE_OUTPUT_FORMATTER_GB_DATEHOUR, "[HEURE]"),


		DATETXT1(DATE_OUTPUT_FORMATTER_GB_DATETXT1, "[DATETXT1]"),
		DATETXT2(DATE_OUTPUT_FORMATTER_GB_DATETXT2, "[DATETXT2]"),
		DATETXT3(DATE_OUTPUT_FORMATTER_GB_DATETXT3, "[DATETXT3]"),
		DATETXT4(DATE_OUTPUT_FORMATTER_GB_DATETXT4, "[DATETXT4]"),
		DATETXT5(DATE_OUTPUT_FORMATTER_GB_DATETXT5, "[DATETXT5]"),
		DATETXT6(DATE_OUTPUT_FORMATTER_GB_DATETXT6, "[DATETXT6]"),
		DATETXT7(DATE_OUTPUT_FORMATTER_GB_DATETXT7, "[DATETXT7]"),
		DATETXT8(DATE_OUTPUT_FORMATTER_GB_DATETXT8, "[DATETXT8]");

		public final String tag;
		public final CommonFormater formatter;

		/**
		 * The formatter comes first in the arguments, and the tag second.
		 */
		private DateTag(CommonFormater pFormatter, String pTag) {
			tag = pTag;
			formatter = pFormatter;
		}
	}

	/**
	 * This enum is used to choose the mode to display when a page goes minimal
	 */
	public static enum MinimalMode {
		COLOR,
		PICTURE
	}
}
