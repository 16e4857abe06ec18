// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.io.File;

public class Asset {

    private final CumulusSession cumulusSession;
    private final File file;

    public Asset(CumulusSession cumulusSession, File file) {
        this.cumulusSession = cumulusSession;
        this.file = file;
    }

    public void deleteAsset() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public File getAsFile() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getAsPathOrXMLAssetReference() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
