// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import java.util.Iterator;

public class MetadataTemplate implements Iterable<MetadataTemplateEntry> {

    private String iD;
    private String name;

    public String getDisplayName(int i, boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getID() {
        return iD;
    }

    public String getName() {
        return name;
    }

    public void save() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Iterator<MetadataTemplateEntry> iterator() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
