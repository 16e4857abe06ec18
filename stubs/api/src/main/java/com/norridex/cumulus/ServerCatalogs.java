// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class ServerCatalogs {

    public ServerCatalog getServerCatalog(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public ServerCatalog getServerCatalogByID(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
