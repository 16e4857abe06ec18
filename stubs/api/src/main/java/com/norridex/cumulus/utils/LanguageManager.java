// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import java.util.Locale;

public class LanguageManager {

    public int getCumulusLanguageID() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static int getCumulusLanguageId(Locale locale) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static LanguageManager getInstance() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Locale getLocale(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
