// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class CatalogCollection {

    public void addRecordByID(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CatalogCollection cloneCatalogCollection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void close() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void find(String string, int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void findAll() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Catalog getCatalog() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Records getRecords() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
