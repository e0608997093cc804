/*
 * A JSONObject that adds getters with default values and a per-language string lookup driven by
 * the app's language preference.
 */
package app.state;

import app.core.utilities.Pref;

import java.util.Locale;

import org.json.JSONObject;

public final class TranslatableJsonObject extends JSONObject {
    public TranslatableJsonObject(String jsonString) {
        super(jsonString);
    }

	/**
	 * Unlike optInt, a key that is present but holds a value not readable as an int throws
	 * JSONException instead of returning the default.
	 */
	public final int getIntOr(String key, int defaultValue) {
		return has(key) ? getInt(key) : defaultValue;
	}

    public final boolean getBooleanOr(String key, boolean defaultValue) {
        return has(key) ? getBoolean(key) : defaultValue;
    }

	public final String getStringOr(String key, String defaultValue) {
		return has(key) ? getString(key) : defaultValue;
	}

	/**
	 * Works like Locales.getLocalized: "name_fr" overrides "name" when the preferred tag's
	 * language is fr.
	 */
	public final String getLocalizedString(String key) {
		String value = optString(key, "");
		String curLang = Locale.forLanguageTag(Pref.getInstance().getLanguage()).getLanguage();
		String cultureKey = key + "_" + curLang.toLowerCase();

		if (has(cultureKey)) {
			value = getString(cultureKey);
		}

		return value;
	}

	/**
	 * Copies by serializing and reparsing, so the result shares no state with the argument.
	 */
	public static TranslatableJsonObject fromJsonObject(JSONObject jsonObject) {
		return new TranslatableJsonObject(jsonObject.toString());
	}
}
