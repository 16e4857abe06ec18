// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

public class FallbackProvider {

    public static JPack getRecordPack() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
