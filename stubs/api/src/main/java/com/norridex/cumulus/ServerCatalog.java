// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** One catalog of a server (all catalogs of the stand-in server are shared). */
public class ServerCatalog {

    private final Catalog catalog;

    ServerCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public boolean getIsShared() {
        return true;
    }

    /** A new, empty record collection of the catalog. */
    public CatalogCollection open() {
        return new CatalogCollection(catalog.newRecordItemCollection(false));
    }
}
