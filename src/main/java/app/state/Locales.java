/*
 * Converts between picker display names, bare language codes and BCP 47 tags and a fixed set of
 * Locale constants, then uses those locales to load the "messages" property bundles and to pick
 * per-language values out of JSON. Each lookup is an exact, case-sensitive chain of comparisons
 * that falls back to English, so unknown input never fails but quietly becomes English. The names
 * toDisplayName returns are the same strings fromDisplayName accepts, so the two round-trip.
 */
package app.state;

import app.core.utilities.Pref;

import java.util.Locale;
import java.util.ResourceBundle;

import org.json.JSONObject;

public final class Locales {

    private static Locale ENGLISH = new Locale("en", "EN");
    public static final Locale DUTCH = new Locale("nl", "NL");
    public static final Locale FRENCH = new Locale("fr", "FR");
    public static final Locale SPANISH = new Locale("es", "ES");
    public static final Locale GERMAN = new Locale("de", "DE");
    public static final Locale PORTUGUESE = new Locale("pt", "PT");
    public static final Locale TURKISH = new Locale("tr", "TR");
    private static Locale RUSSIAN = new Locale("ru", "RU");
    private static Locale ITALIAN = new Locale("it", "IT");
    private static Locale FINNISH = new Locale("fi", "FI");

    /**
     * Null input throws NullPointerException from equals. Anything not listed, including a
     * different spelling or case, returns ENGLISH.
     */
    public static Locale fromDisplayName(String displayName) {
        if (displayName.equals("English")) {
            return ENGLISH;
        } else if (displayName.equals("Nederlands")) {
            return DUTCH;
        } else if (displayName.equals("Francais")) {
            return FRENCH;
        } else if (displayName.equals("Espanol")) {
            return SPANISH;
        } else if (displayName.equals("Deutsch")) {
            return GERMAN;
        } else if (displayName.equals("Portugu\u00eas")) {
            return PORTUGUESE;
        } else if (displayName.equals("T\u00fcrk\u00e7e")) {
            return TURKISH;
        } else if (displayName.equals("P\u0443\u0441\u0441\u043a\u0438\u0439")) {
            return RUSSIAN;
        } else if (displayName.equals("Italiano")) {
            return ITALIAN;
        } else if (displayName.equals("Suomalainen")) {
            return FINNISH;
        }

        return ENGLISH;
    }

    /**
     * Only the language subtag decides the result, so region and script are ignored: "nl-BE" and
     * "nl" both give "Nederlands". A tag whose language is not listed gives "English".
     */
    public static String toDisplayName(String compressedLangCode) {
        Locale loc = Locale.forLanguageTag(compressedLangCode);

        if (loc.getLanguage().equals("nl")) {
            return "Nederlands";
        } else if (loc.getLanguage().equals("fr")) {
            return "Francais";
        } else if (loc.getLanguage().equals("es")) {
            return "Espanol";
        } else if (loc.getLanguage().equals("de")) {
            return "Deutsch";
        } else if (loc.getLanguage().equals("pt")) {
            return "Portugu\u00eas";
        } else if (loc.getLanguage().equals("tr")) {
            return "T\u00fcrk\u00e7e";
        } else if (loc.getLanguage().equals("ru")) {
            return "P\u0443\u0441\u0441\u043a\u0438\u0439";
        } else if (loc.getLanguage().equals("it")) {
            return "Italiano";
        } else if (loc.getLanguage().equals("fi")) {
            return "Suomalainen";
        }

        return "English";
    }

    /**
     * Needs a bare lower-case code: "nl" gives DUTCH, but "NL" or "nl-NL" miss every branch and
     * return ENGLISH.
     */
    public static Locale fromLanguageCode(String languageCode) {
        if (languageCode.equals("nl")) {
            return DUTCH;
        } else if (languageCode.equals("fr")) {
            return FRENCH;
        } else if (languageCode.equals("es")) {
            return SPANISH;
        } else if (languageCode.equals("de")) {
            return GERMAN;
        } else if (languageCode.equals("pt")) {
            return PORTUGUESE;
        } else if (languageCode.equals("tr")) {
            return TURKISH;
        } else if (languageCode.equals("ru")) {
            return RUSSIAN;
        } else if (languageCode.equals("it")) {
            return ITALIAN;
        } else if (languageCode.equals("fi")) {
            return FINNISH;
        }

        return ENGLISH;
    }

    public static ResourceBundle loadBundle(String languageCode) {
        // Null becomes "", which matches nothing and resolves to the English locale. The
        // no-fallback control keeps the search from falling back to the JVM default locale, so for
        // nl_NL the candidates are messages_nl_NL, messages_nl and then the base
        // messages.properties. If none exists, getBundle throws MissingResourceException.
        return ResourceBundle.getBundle("messages", fromLanguageCode(languageCode == null ? "" : languageCode),
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

	public static String getLocalized(JSONObject jsonObject, String key) {
		String value = jsonObject.optString(key, "");
		// The stored preference is parsed as a tag and cut down to its language, so "de-DE" turns
		// key "title" into "title_de". That entry wins when present; otherwise the plain key's
		// value or "" is returned.
		String curLang = Locale.forLanguageTag(Pref.getInstance().getLanguage()).getLanguage();
		String cultureKey = key + "_" + curLang.toLowerCase();

		if (jsonObject.has(cultureKey)) {
			value = jsonObject.getString(cultureKey);
		}

		return value;
	}

}
