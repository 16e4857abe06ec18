// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class ServerCatalog {

    private boolean isShared;

    public boolean getIsShared() {
        return isShared;
    }

    public CatalogCollection open() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
