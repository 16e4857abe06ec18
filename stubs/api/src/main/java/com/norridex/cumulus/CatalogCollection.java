// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** A catalog's record collection in the older form (records by ID, find with flags). */
public class CatalogCollection {

    private final RecordItemCollection collection;

    CatalogCollection(RecordItemCollection collection) {
        this.collection = collection;
    }

    RecordItemCollection collection() {
        return collection;
    }

    public void addRecordByID(int recordID) {
        collection.addItemByID(recordID);
    }

    public CatalogCollection cloneCatalogCollection() {
        return new CatalogCollection(collection.clone());
    }

    public void close() {
        collection.close();
    }

    /** Replaces the content by the records that match the query (see ItemCollection.find); the flags are not used. */
    public void find(String query, int flags) {
        collection.find(query, null, null, null);
    }

    public void findAll() {
        collection.findAll();
    }

    public Catalog getCatalog() {
        return collection.getCatalog();
    }

    public Records getRecords() {
        return new Records(collection);
    }
}
