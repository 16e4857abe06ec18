// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** A collection of records (table "AssetRecords"). */
public class RecordItemCollection extends ItemCollection {

    RecordItemCollection(Catalog catalog) {
        super(catalog, CatalogStore.RECORDS);
    }

    @Override
    ItemCollection newEmpty() {
        return new RecordItemCollection(catalog);
    }

    @Override
    public RecordItemCollection clone() {
        return (RecordItemCollection) super.clone();
    }

    /** Fills the collection with all records of the catalog. */
    public void findAll() {
        setIDs(catalog.store().ids(table));
    }
}
