// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import java.util.Collection;

public class MetadataTemplatesList {

    public MetadataTemplate copy(String string, MetadataTemplate metadataTemplate) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void delete(MetadataTemplate metadataTemplate) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public MetadataTemplate getMetadataTemplate(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Collection<String> getMetadataTemplateNames() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
