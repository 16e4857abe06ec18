// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public class User {

    public MetadataTemplatesList getMetadataTemplatesList() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void save(boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
