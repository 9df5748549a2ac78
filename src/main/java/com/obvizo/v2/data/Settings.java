package com.obvizo.v2.data;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The app's settings, read from the settings JSON that the data manager stores. Before any
 * settings exist every getter answers its default.
 * <p>
 * Layout: the words of a getter's name after "getGbsettings" are nested lower-case keys under
 * "gbsettings"; "Sections" and "SectionDetail" ("sectiondetail") are followed by the section id,
 * and an int argument picks an element of the array before it. A name ending in "ImageUrl" or
 * "Imageurl" reads the key "imageUrl", one ending in "fontUrl" the key "urlFont" (the keys whose
 * files the sync downloads). Colours are "#AARRGGBB" or "#RRGGBB" texts, enums their names.
 * For example getGbsettingsSectionsSubsectionsTitle("3", 1) reads
 * gbsettings.sections.3.subsections[1].title.
 */
public final class Settings {

	/**
	 * The parsed settings JSON, shared by every getter. Null until read, and again after
	 * invalidateSettings.
	 */
	private static JsonNode mSettings = null;

	private Settings() {
	}

	/**
	 * Forgets the settings read so far; the next getter reads the stored ones again.
	 */
	public static synchronized void invalidateSettings() {
		// Synchronized with root(), so a reset never falls between its null check and its read.
		// Nodes a caller already holds stay as they were.
		mSettings = null;
	}

	/**
	 * While nothing is stored, mSettings stays null and every getter asks DataManager again.
	 */
	private static synchronized JsonNode root() {
		if (mSettings == null)
			mSettings = DataManager.instance().getSettings();
		// A missing root makes every path below it missing too, so each getter answers its default
		// instead of throwing.
		return (mSettings != null) ? mSettings.path("gbsettings") : MissingNode.getInstance();
	}

	/**
	 * The node at a path of keys (String) and array indexes (Integer), missing when absent.
	 */
	private static JsonNode node(Object... pPath) {
		// path() never returns null; each step past an absent key stays a missing node.
		JsonNode node = root();
		for (Object key : pPath) {
			// A null key, such as a null section id, makes the whole path missing instead of
			// throwing on toString().
			if (key == null)
				return MissingNode.getInstance();
			// An Integer on a non-array, or outside the array (-1 included), gives a missing node.
			// So index -1, the section itself, reads every subsection value as its default.
			node = (key instanceof Integer) ? node.path((Integer) key) : node.path(key.toString());
		}
		return node;
	}

	/**
	 * The default comes first because the path is the varargs tail; the same holds for the helpers
	 * below.
	 */
	private static String text(String pDefault, Object... pPath) {
		JsonNode node = node(pPath);
		// Numbers and booleans read as their text, so 12 gives "12". A JSON null, an object or an
		// array gives the default. A present empty text is returned as "", not as the default.
		return node.isValueNode() && !node.isNull() ? node.asText() : pDefault;
	}

	private static int integer(int pDefault, Object... pPath) {
		JsonNode node = node(pPath);
		// Only JSON numbers count: 12.7 truncates to 12, and a quoted "12" gives the default.
		return node.isNumber() ? node.asInt() : pDefault;
	}

	private static float decimal(float pDefault, Object... pPath) {
		JsonNode node = node(pPath);
		// No range check: an opacity of 1.5 or -1 is returned as it is.
		return node.isNumber() ? (float) node.asDouble() : pDefault;
	}

	/**
	 * A section's margin, given in dp in the settings, in pixels when asked.
	 */
	private static int margin(String pSectionId, String pSide, boolean pInPixels) {
		// An integer read, so 7.5 in the settings reads as 7 dp.
		int dp = integer(0, "sections", pSectionId, "margin", pSide);
		// Rounded: 8 dp at density 1.5 is 12 px, and 3 dp is 4.5, which rounds to 5. An absent
		// side is 0 in both units.
		return pInPixels ? Math.round(dp * GBApplication.getAppResources().getDisplayMetrics().density) : dp;
	}

	private static boolean bool(boolean pDefault, Object... pPath) {
		JsonNode node = node(pPath);
		// Only JSON true or false count; the text "true" or the number 1 gives the default.
		return node.isBoolean() ? node.asBoolean() : pDefault;
	}

	/**
	 * A "#RRGGBB" or "#AARRGGBB" colour; the default when absent or malformed.
	 */
	private static int color(int pDefault, Object... pPath) {
		try {
			// An absent value reaches parseColor as null and throws like a malformed one, so both
			// give the default. parseColor also accepts colour names such as "red".
			return Color.parseColor(text(null, pPath));
		} catch (RuntimeException e) {
			return pDefault;
		}
	}

	/**
	 * The enum constant that the text names; the default when absent or unknown.
	 */
	private static <E extends Enum<E>> E enumeration(Class<E> pType, E pDefault, Object... pPath) {
		try {
			// Names are case-sensitive, so "tabbar" isn't TABBAR. A null text throws as well and
			// gives the default.
			return Enum.valueOf(pType, text(null, pPath));
		} catch (RuntimeException e) {
			return pDefault;
		}
	}

	/**
	 * Id of the first section of the given module, or null.
	 */
	private static String firstSectionOf(SettingsConstants.ModuleType pType) {
		// Follows the settings' section order, so with two sections of one module the first listed
		// wins. Each call scans every section.
		for (String sectionId : getSectionIds()) {
			if (getGbsettingsSectionsType(sectionId) == pType)
				return sectionId;
		}
		return null;
	}

	/**
	 * Every text value of the fields of the given name, at any depth.
	 */
	public static Set<String> getStringValuesFromJson(JsonNode pRoot, String pKey) {
		Set<String> values = new HashSet<String>();
		// Empty texts and values that aren't texts are left out. The set drops duplicates and
		// keeps no order.
		for (JsonNode found : pRoot.findValues(pKey)) {
			if (found.isTextual() && found.asText().length() > 0)
				values.add(found.asText());
		}
		return values;
	}

	/**
	 * Every text in the arrays of the given name, at any depth.
	 */
	public static Set<String> getArrayStringValuesFromJson(JsonNode pRoot, String pKey) {
		Set<String> values = new HashSet<String>();
		for (JsonNode found : pRoot.findValues(pKey)) {
			if (found.isArray()) {
				for (Iterator<JsonNode> it = found.elements(); it.hasNext();) {
					JsonNode value = it.next();
					// Unlike getStringValuesFromJson, empty texts are kept here; elements of other
					// kinds are skipped.
					if (value.isTextual())
						values.add(value.asText());
				}
			}
		}
		return values;
	}

	/** The app's language code, such as "us" or "fr". */
	public static String getLang() {
		// Also the language whose texts Languages reads.
		return text("us", "lang");
	}

	/** The base URL of the app's API and item pages. */
	public static String getBaseUrl() {
		return text(null, "baseurl");
	}

	/** The base URL of the app's mobile site. */
	public static String getMobileUrl() {
		return text(null, "mobileurl");
	}

	/** The id of the app's PROFILE section, or null. */
	public static String getProfileSectionId() {
		return firstSectionOf(SettingsConstants.ModuleType.PROFILE);
	}

	public static boolean isModulePresent(SettingsConstants.ModuleType pType) {
		// Scans every section on each call.
		return firstSectionOf(pType) != null;
	}

	public static boolean getGbsettingsRatingpopupEnabled() {
		return bool(false, "ratingpopup", "enabled");
	}

	/** Launches between two rating popups. */
	public static int getGbsettingsRatingpopupLaunchingrate() {
		return integer(0, "ratingpopup", "launchingrate");
	}

	public static boolean getGbsettingsLoginHookuserprofile() {
		return bool(false, "login", "hookuserprofile");
	}

	public static SettingsConstants.RootType getGbsettingsRootType() {
		// TABBAR for an absent or unknown root type.
		return enumeration(SettingsConstants.RootType.class, SettingsConstants.RootType.TABBAR, "root", "type");
	}

	/** The section ids that the root lists, or null. */
	public static String[] getGbsettingsRootTargets() {
		JsonNode targets = node("root", "targets");
		// An absent key or a non-array gives null, while an empty array gives an empty array.
		if (!targets.isArray())
			return null;
		String[] ids = new String[targets.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = targets.get(i).asText();
		return ids;
	}

	/** Width of the swipe menu in dp, -1 for the default. */
	public static int getGbsettingsRootMenuWidth() {
		return integer(-1, "root", "menu", "width");
	}

	/** Items on a page of the home menu, -1 for the default. */
	public static int getGbsettingsRootHomemenunbitems() {
		return integer(-1, "root", "homemenunbitems");
	}

	public static int getGbsettingsRootGridTextfontColor() {
		return color(Color.BLACK, "root", "grid", "textfont", "color");
	}

	public static int getGbsettingsRootSlatePagebackgroundcolor() {
		return color(Color.WHITE, "root", "slate", "pagebackgroundcolor");
	}

	public static String getGbsettingsRootSlatePagebackgroundimageImageUrl() {
		return text(null, "root", "slate", "pagebackgroundimage", "imageUrl");
	}

	public static int getGbsettingsRootSlateMenubackgroundcolor() {
		return color(Color.LTGRAY, "root", "slate", "menubackgroundcolor");
	}

	public static String getGbsettingsRootSlateMenubackgroundimageImageUrl() {
		return text(null, "root", "slate", "menubackgroundimage", "imageUrl");
	}

	public static String getGbsettingsRootSlateTitleimageImageurl() {
		return text(null, "root", "slate", "titleimage", "imageUrl");
	}

	public static String getGbsettingsRootSlateTitle() {
		return text(null, "root", "slate", "title");
	}

	public static int getGbsettingsRootSlateTitlefontColor() {
		return color(Color.BLACK, "root", "slate", "titlefont", "color");
	}

	public static int getGbsettingsRootSlateTitlefontSize() {
		return integer(20, "root", "slate", "titlefont", "size");
	}

	public static String getGbsettingsRootSlateTitlefontUrl() {
		return text(null, "root", "slate", "titlefont", "urlFont");
	}

	/** The ids of every section of the app. */
	public static List<String> getSectionIds() {
		List<String> ids = new ArrayList<String>();
		// Absent sections give an empty list. The order is the settings' own, which firstSectionOf
		// relies on.
		for (Iterator<String> it = node("sections").fieldNames(); it.hasNext();)
			ids.add(it.next());
		return ids;
	}

	/** The list template of a section; UNKNOWN when absent. */
	public static SettingsConstants.TemplateType getGbsettingsSectionsTemplate(String pSectionId) {
		// UNKNOWN is also returned for a name that isn't a constant, so callers meet it as a real
		// value.
		return enumeration(SettingsConstants.TemplateType.class, SettingsConstants.TemplateType.UNKNOWN, "sections", pSectionId, "template");
	}

	/** The module of a section; UNKNOWN when absent. */
	public static SettingsConstants.ModuleType getGbsettingsSectionsType(String pSectionId) {
		return enumeration(SettingsConstants.ModuleType.class, SettingsConstants.ModuleType.UNKNOWN, "sections", pSectionId, "type");
	}

	/** The name of a section in the menus. */
	public static String getGbsettingsSectionsTitle(String pSectionId) {
		// Defaults to "" rather than null, so the result can be shown as it is.
		return text("", "sections", pSectionId, "title");
	}

	public static int getGbsettingsSectionsSlateTextfontColor(String pSectionId) {
		return color(Color.DKGRAY, "sections", pSectionId, "slate", "textfont", "color");
	}

	/** The link that a click-to section runs. */
	public static String getGbsettingsSectionsLink(String pSectionId) {
		return text(null, "sections", pSectionId, "link");
	}

	public static SettingsConstants.ClickToLinkType getGbsettingsSectionsLinktype(String pSectionId) {
		// EXTERN for an absent or unknown link type.
		return enumeration(SettingsConstants.ClickToLinkType.class, SettingsConstants.ClickToLinkType.EXTERN, "sections", pSectionId, "linktype");
	}

	/** Whether the section's web links open in the outside browser. */
	public static boolean getGbsettingsSectionsOpenexternal(String pSectionId) {
		return bool(false, "sections", pSectionId, "openexternal");
	}

	/** The URL under which the section's items have their pages. */
	public static String getGbsettingsSectionBaseUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "base", "url");
	}

	/**
	 * Each date format's default applies only when its key is absent, null or a container.
	 */
	public static String getGbsettingsDatelocalisationFormathour() {
		return text("HH:mm", "datelocalisation", "formathour");
	}

	public static String getGbsettingsDatelocalisationFormattxt1() {
		return text("dd/MM/yyyy", "datelocalisation", "formattxt1");
	}

	public static String getGbsettingsDatelocalisationFormattxt2() {
		return text("dd/MM", "datelocalisation", "formattxt2");
	}

	public static String getGbsettingsDatelocalisationFormattxt3() {
		return text("MMMM yyyy", "datelocalisation", "formattxt3");
	}

	public static String getGbsettingsDatelocalisationFormattxt4() {
		return text("dd MMMM yyyy", "datelocalisation", "formattxt4");
	}

	public static String getGbsettingsDatelocalisationFormattxt5() {
		return text("cccc dd MMMM yyyy", "datelocalisation", "formattxt5");
	}

	public static String getGbsettingsDatelocalisationFormattxt6() {
		return text("dd MMMM", "datelocalisation", "formattxt6");
	}

	public static String getGbsettingsDatelocalisationFormattxt7() {
		return text("cccc", "datelocalisation", "formattxt7");
	}

	public static String getGbsettingsDatelocalisationFormattxt8() {
		return text("dd/MM/yy HH:mm", "datelocalisation", "formattxt8");
	}

	/** A locale such as "fr_FR"; any other value falls back to the language. */
	public static String getGbsettingsDatelocalisationLocale() {
		return text("", "datelocalisation", "locale");
	}

	public static String getGbsettingsSectionsContentUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "content", "url");
	}

	public static int getGbsettingsSectionsSubsectionsCount(String pSectionId) {
		// 0 when absent or not a container; the pager adapters then show one page for the section
		// itself.
		return node("sections", pSectionId, "subsections").size();
	}

	public static String getGbsettingsSectionsSubsectionsContentUrl(String pSectionId, int pIndex) {
		return text(null, "sections", pSectionId, "subsections", pIndex, "content", "url");
	}

	/** Null for the section itself (index -1) or a missing subsection. */
	public static String getGbsettingsSectionsSubsectionsTitle(String pSectionId, int pIndex) {
		return text(null, "sections", pSectionId, "subsections", pIndex, "title");
	}

	/** True when the app's social logins (Facebook, Twitter, ...) are turned off. */
	public static boolean getGbsettingsCompilationSharingAuthdisabled() {
		return bool(false, "compilation", "sharing", "authdisabled");
	}

	public static boolean getGbsettingsSectionsIsrtl(String pSectionId) {
		return bool(false, "sections", pSectionId, "isrtl");
	}

	public static int getGbsettingsSectionsMarginTop(String pSectionId, boolean pInPixels) {
		return margin(pSectionId, "top", pInPixels);
	}

	public static int getGbsettingsSectionsMarginBottom(String pSectionId, boolean pInPixels) {
		return margin(pSectionId, "bottom", pInPixels);
	}

	public static int getGbsettingsSectionsMarginLeft(String pSectionId, boolean pInPixels) {
		return margin(pSectionId, "left", pInPixels);
	}

	public static int getGbsettingsSectionsMarginRight(String pSectionId, boolean pInPixels) {
		return margin(pSectionId, "right", pInPixels);
	}

	/** The CSS font family of the section's titles. */
	public static String getGbsettingsSectionsTitlefontFonttype(String pSectionId) {
		return text("sans-serif", "sections", pSectionId, "titlefont", "fonttype");
	}

	public static String getGbsettingsSectionsTitlefontUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "titlefont", "urlFont");
	}

	public static int getGbsettingsSectionsTitlefontColor(String pSectionId) {
		return color(Color.BLACK, "sections", pSectionId, "titlefont", "color");
	}

	public static int getGbsettingsSectionsTitlefontSize(String pSectionId) {
		return integer(16, "sections", pSectionId, "titlefont", "size");
	}

	public static String getGbsettingsSectionsLinkfontFonttype(String pSectionId) {
		return text("sans-serif", "sections", pSectionId, "linkfont", "fonttype");
	}

	public static String getGbsettingsSectionsLinkfontUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "linkfont", "urlFont");
	}

	public static int getGbsettingsSectionsLinkfontColor(String pSectionId) {
		return color(Color.BLUE, "sections", pSectionId, "linkfont", "color");
	}

	public static int getGbsettingsSectionsLinkfontSize(String pSectionId) {
		return integer(16, "sections", pSectionId, "linkfont", "size");
	}

	public static String getGbsettingsSectionDetailSubtitlefontUrl(String pSectionId) {
		return text(null, "sectiondetail", pSectionId, "subtitlefont", "urlFont");
	}

	public static int getGbsettingsSectionDetailSubtitlefontColor(String pSectionId) {
		return color(Color.DKGRAY, "sectiondetail", pSectionId, "subtitlefont", "color");
	}

	public static int getGbsettingsSectionDetailListbackgroundcolor(String pSectionId) {
		return color(Color.WHITE, "sectiondetail", pSectionId, "listbackgroundcolor");
	}

	/** From 0 (transparent) to 1 (opaque). */
	public static float getGbsettingsSectionDetailListbackgroundopacity(String pSectionId) {
		return decimal(1f, "sectiondetail", pSectionId, "listbackgroundopacity");
	}

	/**
	 * Each icon has an image, a texture and a colour. Unset images and textures are null, and
	 * unset colours are GRAY.
	 */
	public static String getGbsettingsSectionsQuoteicon1ImageImageUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "quoteicon1", "image", "imageUrl");
	}

	public static String getGbsettingsSectionsQuoteicon1NormaltextureImageurl(String pSectionId) {
		return text(null, "sections", pSectionId, "quoteicon1", "normaltexture", "imageUrl");
	}

	public static int getGbsettingsSectionsQuoteicon1Normalcolor(String pSectionId) {
		return color(Color.GRAY, "sections", pSectionId, "quoteicon1", "normalcolor");
	}

	public static String getGbsettingsSectionsQuoteicon2ImageImageUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "quoteicon2", "image", "imageUrl");
	}

	public static String getGbsettingsSectionsQuoteicon2NormaltextureImageurl(String pSectionId) {
		return text(null, "sections", pSectionId, "quoteicon2", "normaltexture", "imageUrl");
	}

	public static int getGbsettingsSectionsQuoteicon2Normalcolor(String pSectionId) {
		return color(Color.GRAY, "sections", pSectionId, "quoteicon2", "normalcolor");
	}

	public static String getGbsettingsSectionsTwittericonImageImageUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "twittericon", "image", "imageUrl");
	}

	public static String getGbsettingsSectionsTwittericonNormaltextureImageurl(String pSectionId) {
		return text(null, "sections", pSectionId, "twittericon", "normaltexture", "imageUrl");
	}

	public static int getGbsettingsSectionsTwittericonNormalcolor(String pSectionId) {
		return color(Color.GRAY, "sections", pSectionId, "twittericon", "normalcolor");
	}

	public static String getGbsettingsSectionsReplyiconImageImageUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "replyicon", "image", "imageUrl");
	}

	public static String getGbsettingsSectionsReplyiconNormaltextureImageurl(String pSectionId) {
		return text(null, "sections", pSectionId, "replyicon", "normaltexture", "imageUrl");
	}

	public static int getGbsettingsSectionsReplyiconNormalcolor(String pSectionId) {
		return color(Color.GRAY, "sections", pSectionId, "replyicon", "normalcolor");
	}

	public static String getGbsettingsSectionsRetweeticon2ImageImageUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "retweeticon2", "image", "imageUrl");
	}

	public static String getGbsettingsSectionsRetweeticon2NormaltextureImageurl(String pSectionId) {
		return text(null, "sections", pSectionId, "retweeticon2", "normaltexture", "imageUrl");
	}

	public static int getGbsettingsSectionsRetweeticon2Normalcolor(String pSectionId) {
		return color(Color.GRAY, "sections", pSectionId, "retweeticon2", "normalcolor");
	}

	public static String getGbsettingsSectionsSubtitlefontUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "subtitlefont", "urlFont");
	}

	/** In sp. */
	public static int getGbsettingsSectionsSubtitlefontSize(String pSectionId) {
		return integer(12, "sections", pSectionId, "subtitlefont", "size");
	}

	public static int getGbsettingsSectionsSubtitlefontColor(String pSectionId) {
		return color(Color.DKGRAY, "sections", pSectionId, "subtitlefont", "color");
	}

	public static String getGbsettingsSectionsTextfontUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "textfont", "urlFont");
	}

	/** In sp. */
	public static int getGbsettingsSectionsTextfontSize(String pSectionId) {
		return integer(14, "sections", pSectionId, "textfont", "size");
	}

	public static int getGbsettingsSectionsTextfontColor(String pSectionId) {
		return color(Color.BLACK, "sections", pSectionId, "textfont", "color");
	}

	/** The font of the texts on the section's banner (a Facebook page's cover). */
	public static String getGbsettingsSectionsBannerTextfontUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "banner", "textfont", "urlFont");
	}

	/** In sp. */
	public static int getGbsettingsSectionsBannerTextfontSize(String pSectionId) {
		return integer(20, "sections", pSectionId, "banner", "textfont", "size");
	}

	public static int getGbsettingsSectionsBannerTextfontColor(String pSectionId) {
		// With the defaults, the banner is white text on black at half opacity (0.5).
		return color(Color.WHITE, "sections", pSectionId, "banner", "textfont", "color");
	}

	public static int getGbsettingsSectionsBannerBackgroundcolor(String pSectionId) {
		return color(Color.BLACK, "sections", pSectionId, "banner", "backgroundcolor");
	}

	/** From 0 (transparent) to 1 (opaque). */
	public static float getGbsettingsSectionsBannerBackgroundopacity(String pSectionId) {
		return decimal(0.5f, "sections", pSectionId, "banner", "backgroundopacity");
	}

	/** The background of the section's cells. */
	public static int getGbsettingsSectionsListbackgroundcolor(String pSectionId) {
		return color(Color.WHITE, "sections", pSectionId, "listbackgroundcolor");
	}

	/** From 0 (transparent) to 1 (opaque). */
	public static float getGbsettingsSectionsListbackgroundopacity(String pSectionId) {
		return decimal(1f, "sections", pSectionId, "listbackgroundopacity");
	}

	/** The image shown while an item's image loads, or for an item without one. */
	public static String getGbsettingsSectionsDefaultthumbImageUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "defaultthumb", "imageUrl");
	}

	/** The colour of the border around the section's cells. */
	public static int getGbsettingsSectionsBordercolor(String pSectionId) {
		// Transparent by default, so no border shows unless a colour is set.
		return color(Color.TRANSPARENT, "sections", pSectionId, "bordercolor");
	}

	/** The kind of line between the section's cells. */
	public static SettingsConstants.SeparatorType getGbsettingsSectionsSeparatortype(String pSectionId) {
		return enumeration(SettingsConstants.SeparatorType.class, SettingsConstants.SeparatorType.PLAIN, "sections", pSectionId, "separatortype");
	}

	public static int getGbsettingsSectionsSeparatorcolor(String pSectionId) {
		return color(Color.LTGRAY, "sections", pSectionId, "separatorcolor");
	}

	/** 1 when the settings section shows its credits button, 0 when not. */
	public static int getGbsettingsSectionsShowcredits(String pSectionId) {
		// An integer, not a boolean: only a JSON number counts, so true here reads as 0 and hides
		// the button. The three getters below follow the same rule.
		return integer(0, "sections", pSectionId, "showcredits");
	}

	/** 1 when the settings section shows its "contact support" button, 0 when not. */
	public static int getGbsettingsSectionsShowcontact(String pSectionId) {
		return integer(0, "sections", pSectionId, "showcontact");
	}

	/** 1 when the settings section shows its "recommend the app" button, 0 when not. */
	public static int getGbsettingsSectionsShowrecommend(String pSectionId) {
		return integer(0, "sections", pSectionId, "showrecommend");
	}

	/** 1 when the settings section lists the social services to log in to or out of, 0 when not. */
	public static int getGbsettingsSectionsShowdisconnect(String pSectionId) {
		return integer(0, "sections", pSectionId, "showdisconnect");
	}

	/** The address that support mails go to. */
	public static String getGbsettingsSectionsContactEmail(String pSectionId) {
		return text(null, "sections", pSectionId, "contact", "email");
	}

	/** True when support mails leave out the app's URL. */
	public static boolean getGbsettingsSectionsHidecontacturl(String pSectionId) {
		return bool(false, "sections", pSectionId, "hidecontacturl");
	}

	/** True when support mails give the app's name in place of its mobile URL. */
	public static boolean getGbsettingsSectionsReplacecontacturlbyappname(String pSectionId) {
		return bool(false, "sections", pSectionId, "replacecontacturlbyappname");
	}

	/** The text of the settings section's credits screen, or null. */
	public static String getGbsettingsSectionsCredits(String pSectionId) {
		return text(null, "sections", pSectionId, "credits");
	}

	/** The detail screen of a section's items; UNKNOWN when absent. */
	public static SettingsConstants.TemplateType getGbsettingsSectionDetailTemplate(String pSectionId) {
		return enumeration(SettingsConstants.TemplateType.class, SettingsConstants.TemplateType.UNKNOWN, "sectiondetail", pSectionId, "template");
	}

	/** How an item's page lays out its content; UNKNOWN (the screen's default) when absent. */
	public static SettingsConstants.ContentTemplateType getGbsettingsSectionDetailContenttemplate(String pSectionId) {
		return enumeration(SettingsConstants.ContentTemplateType.class, SettingsConstants.ContentTemplateType.UNKNOWN, "sectiondetail", pSectionId, "contenttemplate");
	}

	/** The text size of an item's page; 0 when unset. */
	public static int getGbsettingsSectionDetailTextfontSize(String pSectionId) {
		return integer(0, "sectiondetail", pSectionId, "textfont", "size");
	}

	public static String getGbsettingsSectionDetailTextfontUrl(String pSectionId) {
		return text(null, "sectiondetail", pSectionId, "textfont", "urlFont");
	}

	public static int getGbsettingsSectionDetailTextfontColor(String pSectionId) {
		return color(Color.BLACK, "sectiondetail", pSectionId, "textfont", "color");
	}

	public static String getGbsettingsSectionDetailTitlefontUrl(String pSectionId) {
		return text(null, "sectiondetail", pSectionId, "titlefont", "urlFont");
	}

	public static int getGbsettingsSectionDetailTitlefontColor(String pSectionId) {
		return color(Color.BLACK, "sectiondetail", pSectionId, "titlefont", "color");
	}

	/** Whether the navbar keeps its title beside a toolbar put in it. */
	public static boolean getGbsettingsSectionDetailShownavbartitle(String pSectionId) {
		// Defaults to true, so without the key the title stays.
		return bool(true, "sectiondetail", pSectionId, "shownavbartitle");
	}

	/**
	 * The indexes, in order, of the toolbar buttons (sectiondetail.&lt;id&gt;.toolbar.button[])
	 * whose "enabled" is true; a new list each call, which the caller may change.
	 */
	public static List<Integer> getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(String pSectionId) {
		List<Integer> indexes = new ArrayList<Integer>();
		JsonNode buttons = node("sectiondetail", pSectionId, "toolbar", "button");
		// The indexes point into the whole button array, for the per-button getters below, not
		// positions among the enabled ones. With buttons 0 and 2 enabled the list is [0, 2]; with
		// no buttons it is empty.
		for (int i = 0; i < buttons.size(); i++) {
			// asBoolean also counts the text "true" and any non-zero number, which bool() would
			// not.
			if (buttons.get(i).path("enabled").asBoolean(false))
				indexes.add(i);
		}
		return indexes;
	}

	public static SettingsConstants.ToolbarButtonType getGbsettingsSectionDetailToolbarButtonType(String pSectionId, int pIndex) {
		return enumeration(SettingsConstants.ToolbarButtonType.class, SettingsConstants.ToolbarButtonType.UNKNOWN, "sectiondetail", pSectionId, "toolbar", "button", pIndex, "type");
	}

	/**
	 * Null for an index past the button array, or for a button without an icon.
	 */
	public static String getGbsettingsSectionDetailToolbarButtonIconImageImageurl(String pSectionId, int pIndex) {
		return text(null, "sectiondetail", pSectionId, "toolbar", "button", pIndex, "icon", "image", "imageUrl");
	}

	/** The "smaller text" icon of a FONTSIZE button. */
	public static String getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(String pSectionId, int pIndex) {
		return text(null, "sectiondetail", pSectionId, "toolbar", "button", pIndex, "iconminus", "image", "imageUrl");
	}

	/** The "bigger text" icon of a FONTSIZE button. */
	public static String getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(String pSectionId, int pIndex) {
		return text(null, "sectiondetail", pSectionId, "toolbar", "button", pIndex, "iconplus", "image", "imageUrl");
	}

	public static int getGbsettingsSectionDetailToolbarBackgroundcolor(String pSectionId) {
		return color(Color.WHITE, "sectiondetail", pSectionId, "toolbar", "backgroundcolor");
	}

	public static String getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(String pSectionId) {
		return text(null, "sectiondetail", pSectionId, "toolbar", "backgroundimage", "imageUrl");
	}

	/** From 0 (transparent) to 1 (opaque). */
	public static float getGbsettingsSectionDetailToolbarOpacity(String pSectionId) {
		return decimal(1f, "sectiondetail", pSectionId, "toolbar", "opacity");
	}

	/** Background of the toolbar's buttons; 0 (none) for flat buttons. */
	public static int getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(String pSectionId) {
		// 0 is a fully transparent colour, which is also what a malformed value gives.
		return color(0, "sectiondetail", pSectionId, "toolbar", "icons", "normalbackgroundcolor");
	}

	public static String getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(String pSectionId) {
		return text(null, "sectiondetail", pSectionId, "toolbar", "icons", "normalbackgroundimage", "imageUrl");
	}

	/** Colour of the separators between flat buttons. */
	public static int getGbsettingsSectionDetailToolbarIconsNormalcolor(String pSectionId) {
		return color(Color.WHITE, "sectiondetail", pSectionId, "toolbar", "icons", "normalcolor");
	}

	public static String getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(String pSectionId) {
		return text(null, "sectiondetail", pSectionId, "toolbar", "icons", "normaltexture", "imageUrl");
	}

	/** Colours of the page dots; all three 0 hide them. */
	public static int getGbsettingsSectionDetailToolbarPagerBackgroundcolor(String pSectionId) {
		return color(0, "sectiondetail", pSectionId, "toolbar", "pager", "backgroundcolor");
	}

	public static int getGbsettingsSectionDetailToolbarPagerOffcolor(String pSectionId) {
		return color(0, "sectiondetail", pSectionId, "toolbar", "pager", "offcolor");
	}

	public static int getGbsettingsSectionDetailToolbarPagerOncolor(String pSectionId) {
		return color(0, "sectiondetail", pSectionId, "toolbar", "pager", "oncolor");
	}

	public static SettingsConstants.NavbarEffect getGbsettingsSectionsNavbarEffect(String pSectionId) {
		return enumeration(SettingsConstants.NavbarEffect.class, SettingsConstants.NavbarEffect.NONE, "sections", pSectionId, "navbar", "effect");
	}

	public static String getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "navbar", "buttonbackgroundtexture", "imageUrl");
	}

	public static int getGbsettingsSectionsNavbarButtonbackgroundcolor(String pSectionId) {
		// Transparent by default, so the navbar buttons have no background unless one is set.
		return color(Color.TRANSPARENT, "sections", pSectionId, "navbar", "buttonbackgroundcolor");
	}

	/** From 0 (transparent) to 1 (opaque). */
	public static float getGbsettingsSectionsNavbarButtonbackgroundopacity(String pSectionId) {
		return decimal(1f, "sections", pSectionId, "navbar", "buttonbackgroundopacity");
	}

	/** Colour of the navbar buttons' icons and texts. */
	public static int getGbsettingsNavbarButtoniconcolor() {
		// Not per section: one colour for every section's navbar.
		return color(Color.WHITE, "navbar", "buttoniconcolor");
	}

	public static String getGbsettingsSectionsBackgroundimageImageurl(String pSectionId) {
		return text(null, "sections", pSectionId, "backgroundimage", "imageUrl");
	}

	public static int getGbsettingsSectionsBackgroundcolor(String pSectionId) {
		return color(Color.WHITE, "sections", pSectionId, "backgroundcolor");
	}

	/** The service that feeds the section, such as "rss"; null when none is named. */
	public static String getGbsettingsSectionsServiceName(String pSectionId) {
		return text(null, "sections", pSectionId, "service", "name");
	}

	public static boolean getGbsettingsSectionsDisableappindexing(String pSectionId) {
		return bool(false, "sections", pSectionId, "disableappindexing");
	}

	/** Whether the section's comments are a Disqus thread. */
	public static boolean getGbsettingsSectionsDisqusenabled(String pSectionId) {
		return bool(false, "sections", pSectionId, "disqusenabled");
	}

	public static String getGbsettingsSectionsDisqusshortname(String pSectionId) {
		return text(null, "sections", pSectionId, "disqusshortname");
	}

	/** Whether posting a comment needs a Facebook or Twitter login. */
	public static boolean getGbsettingsAuthentificationComments() {
		// App-wide, unlike getGbsettingsSectionsAuth, which is per section.
		return bool(false, "authentification", "comments");
	}

	/** The bar over a section's subsections, the pages of its list. */
	public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String pSectionId) {
		return enumeration(SettingsConstants.CategoryTemplate.class, SettingsConstants.CategoryTemplate.NONE, "sections", pSectionId, "categories", "template");
	}

	/** The colour of the dot of the slideshow's page shown. */
	public static int getGbsettingsSectionsPagercolor(String pSectionId) {
		return color(Color.WHITE, "sections", pSectionId, "pagercolor");
	}

	/** The colour of the dots of the slideshow's other pages. */
	public static int getGbsettingsSectionsPageroffcolor(String pSectionId) {
		return color(Color.GRAY, "sections", pSectionId, "pageroffcolor");
	}

	/** The opacity of the dots of the slideshow's other pages, from 0 to 1. */
	public static float getGbsettingsSectionsPageropacity(String pSectionId) {
		return decimal(1f, "sections", pSectionId, "pageropacity");
	}

	/** The font of the titles on the slideshow's pages (the "une"). */
	public static String getGbsettingsSectionsUnefontUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "unefont", "urlFont");
	}

	/** In sp. */
	public static int getGbsettingsSectionsUnefontSize(String pSectionId) {
		return integer(18, "sections", pSectionId, "unefont", "size");
	}

	public static int getGbsettingsSectionsUnefontColor(String pSectionId) {
		return color(Color.WHITE, "sections", pSectionId, "unefont", "color");
	}

	/** The band under the titles on the slideshow's pages. */
	public static int getGbsettingsSectionsUnebackgroundcolor(String pSectionId) {
		return color(Color.BLACK, "sections", pSectionId, "unebackgroundcolor");
	}

	/** From 0 (transparent) to 1 (opaque). */
	public static float getGbsettingsSectionsUneopacity(String pSectionId) {
		// With the defaults, the title band is black at half opacity under white text.
		return decimal(0.5f, "sections", pSectionId, "uneopacity");
	}

	/** Whether an item's cell shows its infos (its age) under its title. */
	public static boolean getGbsettingsSectionsShowinfos(String pSectionId) {
		return bool(false, "sections", pSectionId, "showinfos");
	}

	/** Whether an item's cell shows the start of its text under its title (when it shows no infos). */
	public static boolean getGbsettingsSectionsShowsummary(String pSectionId) {
		return bool(false, "sections", pSectionId, "showsummary");
	}

	/** The most characters of the text that a cell shows. */
	public static int getGbsettingsSectionsSummarylength(String pSectionId) {
		return integer(100, "sections", pSectionId, "summarylength");
	}

	/** Whether the section's cells show the items' images. */
	public static boolean getGbsettingsSectionsThumbenabled(String pSectionId) {
		// One of the few flags that default to true: a section without the key shows images.
		return bool(true, "sections", pSectionId, "thumbenabled");
	}

	public static SettingsConstants.ThumbFormat getGbsettingsSectionsThumbformat(String pSectionId) {
		return enumeration(SettingsConstants.ThumbFormat.class, SettingsConstants.ThumbFormat.SQUARE, "sections", pSectionId, "thumbformat");
	}

	public static SettingsConstants.ThumbPosition getGbsettingsSectionsThumbposition(String pSectionId) {
		return enumeration(SettingsConstants.ThumbPosition.class, SettingsConstants.ThumbPosition.LEFT, "sections", pSectionId, "thumbposition");
	}

	/** Whether sending to the section needs a Facebook or Twitter login. */
	public static boolean getGbsettingsSectionsAuth(String pSectionId) {
		return bool(false, "sections", pSectionId, "auth");
	}

	/** Whether the author of a submission must be an e-mail address. */
	public static boolean getGbsettingsSectionsEmailregex(String pSectionId) {
		return bool(false, "sections", pSectionId, "emailregex");
	}

	/** The text of the submit form's send button. */
	public static String getGbsettingsSectionsPostbuttontitle(String pSectionId) {
		return text(null, "sections", pSectionId, "postbuttontitle");
	}

	/** The number of submit services of the section. */
	public static int getGbsettingsSectionsServicesCount(String pSectionId) {
		// 0 when absent; the index getters below then have nothing to read.
		return node("sections", pSectionId, "services").size();
	}

	/** A submit service's type: "article", "photo" or "video". */
	public static String getGbsettingsSectionsServicesType(String pSectionId, int pIndex) {
		// Null for an index past the array.
		return text(null, "sections", pSectionId, "services", pIndex, "type");
	}

	public static String getGbsettingsSectionsServicesTitle(String pSectionId, int pIndex) {
		// Titles and hints default to "", not null, so callers needn't test for null.
		return text("", "sections", pSectionId, "services", pIndex, "title");
	}

	public static String getGbsettingsSectionsServicesSubtitle(String pSectionId, int pIndex) {
		return text("", "sections", pSectionId, "services", pIndex, "subtitle");
	}

	/** The hint of a submit form's author field. */
	public static String getGbsettingsSectionsServicesAuthorplaceholder(String pSectionId, int pIndex) {
		return text("", "sections", pSectionId, "services", pIndex, "authorplaceholder");
	}

	/** The hint of a submit form's text field. */
	public static String getGbsettingsSectionsServicesYourtextplaceholder(String pSectionId, int pIndex) {
		return text("", "sections", pSectionId, "services", pIndex, "yourtextplaceholder");
	}

	public static String getGbsettingsSectionsSubmiticonNormaltextureImageurl(String pSectionId) {
		return text(null, "sections", pSectionId, "submiticon", "normaltexture", "imageUrl");
	}

	public static int getGbsettingsSectionsSubmiticonNormalcolor(String pSectionId) {
		return color(Color.GRAY, "sections", pSectionId, "submiticon", "normalcolor");
	}

	/** Whether the section's items may not be downloaded for offline use. */
	public static boolean getGbsettingsSectionsDownloaddisabled(String pSectionId) {
		return bool(false, "sections", pSectionId, "downloaddisabled");
	}

	/** What a video list's cells show over each video's image. */
	public static SettingsConstants.VideoItem getGbsettingsSectionsVideoitem(String pSectionId) {
		return enumeration(SettingsConstants.VideoItem.class, SettingsConstants.VideoItem.PLAY, "sections", pSectionId, "videoitem");
	}

	/** Whether a users section has a list besides its map (false: the map alone). */
	public static boolean getGbsettingsSectionsDisplaylist(String pSectionId) {
		return bool(true, "sections", pSectionId, "displaylist");
	}

	/** Whether a users section opens on its list rather than on its map. */
	public static boolean getGbsettingsSectionsDisplaylistfirst(String pSectionId) {
		// Defaults to true, like displaylist, so a users section without either key has a list and
		// opens on it.
		return bool(true, "sections", pSectionId, "displaylistfirst");
	}

	/**
	 * Whether the section's subsections show as its pages. Where "subsections" is the array of
	 * the subsections, it has no such key: true.
	 */
	public static boolean getGbsettingsSectionsSubsectionsEnabled(String pSectionId) {
		return bool(true, "sections", pSectionId, "subsections", "enabled");
	}

	/** The sorting targets of a list that its sorting bar offers, in order; empty without any. */
	public static List<String> getGbsettingsSectionsSortingTargetsEnabled(String pSectionId) {
		List<String> targets = new ArrayList<String>();
		// A missing node iterates as empty. Number elements read as their text, and objects as "".
		// The order is kept; UsersListPagerAdapter makes one tab per target only when there are
		// two or more.
		for (JsonNode target : node("sections", pSectionId, "sorting", "targets", "enabled"))
			targets.add(target.asText());
		return targets;
	}

	/** The look of the sorting bar. */
	public static SettingsConstants.TabTemplate getGbsettingsSectionsSortingTemplate(String pSectionId) {
		return enumeration(SettingsConstants.TabTemplate.class, SettingsConstants.TabTemplate.MATERIAL, "sections", pSectionId, "sorting", "template");
	}

	/** The index, among the enabled targets, of the sorting shown first. */
	public static int getGbsettingsSectionsSortingDefaulttabindex(String pSectionId) {
		// Not checked against the number of enabled targets, so 3 with two targets is returned as
		// 3.
		return integer(0, "sections", pSectionId, "sorting", "defaulttabindex");
	}

	/** The title of a sorting target's tab (gbsettings.sections.&lt;id&gt;.sorting.tabs.&lt;target&gt;.title). */
	public static String getGbsettingsSectionsSortingTabsTitle(String pSectionId, String pTarget) {
		// Without a title, the tab shows the target's own name; a null target gives null.
		return text(pTarget, "sections", pSectionId, "sorting", "tabs", pTarget, "title");
	}

	public static int getGbsettingsSectionsSortingNormalbackgroundcolor(String pSectionId) {
		return color(Color.WHITE, "sections", pSectionId, "sorting", "normalbackgroundcolor");
	}

	public static int getGbsettingsSectionsSortingSelectedbackgroundcolor(String pSectionId) {
		return color(Color.DKGRAY, "sections", pSectionId, "sorting", "selectedbackgroundcolor");
	}

	public static int getGbsettingsSectionsSortingTitleselectedcolor(String pSectionId) {
		return color(Color.WHITE, "sections", pSectionId, "sorting", "titleselectedcolor");
	}

	public static int getGbsettingsSectionsSortingTitlefontColor(String pSectionId) {
		return color(Color.DKGRAY, "sections", pSectionId, "sorting", "titlefont", "color");
	}

	/** In sp. */
	public static int getGbsettingsSectionsSortingTitlefontSize(String pSectionId) {
		return integer(14, "sections", pSectionId, "sorting", "titlefont", "size");
	}

	public static String getGbsettingsSectionsSortingTitlefontUrl(String pSectionId) {
		return text(null, "sections", pSectionId, "sorting", "titlefont", "urlFont");
	}

	/** LIGHT or DARK: the look of a sound section's player bar. */
	public static SettingsConstants.PlayerColor getGbsettingsSectionsPlayerMaincolor(String pSectionId) {
		return enumeration(SettingsConstants.PlayerColor.class, SettingsConstants.PlayerColor.LIGHT, "sections", pSectionId, "player", "maincolor");
	}

	/** The colour of a sound detail screen's player buttons and times. */
	public static int getGbsettingsSectionDetailPlayertintcolor(String pSectionId) {
		return color(Color.BLACK, "sectiondetail", pSectionId, "playertintcolor");
	}

	public static int getGbsettingsSectionDetailMiniplayerbackgroundcolor(String pSectionId) {
		return color(Color.WHITE, "sectiondetail", pSectionId, "miniplayerbackgroundcolor");
	}

	public static int getGbsettingsSectionDetailTitlefontSize(String pSectionId) {
		return integer(18, "sectiondetail", pSectionId, "titlefont", "size");
	}

	/** Whether a SoundCloud player screen shows the equalizer bars while a track plays. */
	public static boolean getGbsettingsSectionDetailEqualizerEnabled(String pSectionId) {
		return bool(false, "sectiondetail", pSectionId, "equalizer", "enabled");
	}

	public static int getGbsettingsSectionDetailEqualizerColor(String pSectionId) {
		return color(Color.WHITE, "sectiondetail", pSectionId, "equalizer", "color");
	}

	public static float getGbsettingsSectionDetailEqualizerOpacity(String pSectionId) {
		return decimal(1f, "sectiondetail", pSectionId, "equalizer", "opacity");
	}
}
