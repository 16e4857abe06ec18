// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.util.ArrayList;
import java.util.List;

/** CatalogCollections of several catalogs. */
public class MultiCatalogCollection {

    private final List<CatalogCollection> collections = new ArrayList<>();

    MultiCatalogCollection() {
    }

    public synchronized void addCatalogCollection(CatalogCollection catalogCollection) {
        collections.add(catalogCollection);
    }

    public synchronized MultiCatalogCollection cloneMultiCatalogCollection() {
        MultiCatalogCollection copy = new MultiCatalogCollection();
        for (CatalogCollection collection : collections) {
            copy.collections.add(collection.cloneCatalogCollection());
        }
        return copy;
    }

    public synchronized void close() {
        for (CatalogCollection collection : collections) {
            collection.close();
        }
        collections.clear();
    }

    public synchronized int countRecords() {
        int count = 0;
        for (CatalogCollection collection : collections) {
            count += collection.getRecords().countRecords();
        }
        return count;
    }

    public synchronized void find(String query, int flags) {
        for (CatalogCollection collection : collections) {
            collection.find(query, flags);
        }
    }

    public synchronized void findAll() {
        for (CatalogCollection collection : collections) {
            collection.findAll();
        }
    }
}
