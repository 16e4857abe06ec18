// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import java.util.List;

public class CatalogFieldEnumListValueContainer {

    public void createEnumEntry(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<Integer> getEnumKeys() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getEnumName(Integer integer, int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
