// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/** Packs to use when a caller has none. */
public class FallbackProvider {

    /** A new, empty record pack. */
    public static JPack getRecordPack() {
        return JPack.newRecordPack();
    }
}
