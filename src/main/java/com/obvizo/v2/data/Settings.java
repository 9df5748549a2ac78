package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.util.HashSet;
import java.util.Iterator;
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

	private static JsonNode mSettings = null;

	private Settings() {
	}

	/**
	 * Forgets the settings read so far; the next getter reads the stored ones again.
	 */
	public static synchronized void invalidateSettings() {
		mSettings = null;
	}

	private static synchronized JsonNode root() {
		if (mSettings == null)
			mSettings = DataManager.instance().getSettings();
		return (mSettings != null) ? mSettings.path("gbsettings") : MissingNode.getInstance();
	}

	/**
	 * The node at a path of keys (String) and array indexes (Integer), missing when absent.
	 */
	private static JsonNode node(Object... pPath) {
		JsonNode node = root();
		for (Object key : pPath) {
			if (key == null)
				return MissingNode.getInstance();
			node = (key instanceof Integer) ? node.path((Integer) key) : node.path(key.toString());
		}
		return node;
	}

	private static String text(String pDefault, Object... pPath) {
		JsonNode node = node(pPath);
		return node.isValueNode() && !node.isNull() ? node.asText() : pDefault;
	}

	/**
	 * Every text value of the fields of the given name, at any depth.
	 */
	public static Set<String> getStringValuesFromJson(JsonNode pRoot, String pKey) {
		Set<String> values = new HashSet<String>();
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
					if (value.isTextual())
						values.add(value.asText());
				}
			}
		}
		return values;
	}

	/** The app's language code, such as "us" or "fr". */
	public static String getLang() {
		return text("us", "lang");
	}

	/** The base URL of the app's API and item pages. */
	public static String getBaseUrl() {
		return text(null, "baseurl");
	}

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
		return node("sections", pSectionId, "subsections").size();
	}

	public static String getGbsettingsSectionsSubsectionsContentUrl(String pSectionId, int pIndex) {
		return text(null, "sections", pSectionId, "subsections", pIndex, "content", "url");
	}

	/** Null for the section itself (index -1) or a missing subsection. */
	public static String getGbsettingsSectionsSubsectionsTitle(String pSectionId, int pIndex) {
		return text(null, "sections", pSectionId, "subsections", pIndex, "title");
	}
}
