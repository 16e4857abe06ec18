// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class MultiCatalogCollection {

    public void addCatalogCollection(CatalogCollection catalogCollection) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public MultiCatalogCollection cloneMultiCatalogCollection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void close() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int countRecords() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void find(String string, int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void findAll() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
