// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import java.util.Locale;

/**
 * The host's language IDs and their locales. IDs of this stand-in: 1 English, 2 German, 3 French,
 * 4 Italian, 5 Spanish, 6 Dutch, 7 Swedish, 8 Danish, 9 Norwegian, 10 Finnish, 11 Portuguese,
 * 12 Japanese, 13 Chinese, 14 Korean. An unknown language is English (1); an unknown ID gives
 * English.
 */
public class LanguageManager {

    private static final String[] LANGUAGES = {
        null, "en", "de", "fr", "it", "es", "nl", "sv", "da", "no", "fi", "pt", "ja", "zh", "ko"
    };

    /** The ID used when a language has none. */
    private static final int ENGLISH = 1;

    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    /** The ID of the current user interface language (the default locale's). */
    public int getCumulusLanguageID() {
        return getCumulusLanguageId(Locale.getDefault());
    }

    public static int getCumulusLanguageId(Locale locale) {
        if (locale != null) {
            String language = locale.getLanguage();
            if ("nb".equals(language) || "nn".equals(language)) {
                language = "no";
            }
            for (int id = 1; id < LANGUAGES.length; id++) {
                if (LANGUAGES[id].equals(language)) {
                    return id;
                }
            }
        }
        return ENGLISH;
    }

    public Locale getLocale(int languageID) {
        if (languageID < 1 || languageID >= LANGUAGES.length) {
            languageID = ENGLISH;
        }
        return new Locale(LANGUAGES[languageID]);
    }
}
