// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** The records of a CatalogCollection. */
public class Records {

    private final RecordItemCollection collection;

    Records(RecordItemCollection collection) {
        this.collection = collection;
    }

    public int countRecords() {
        return collection.size();
    }

    /** A record of the catalog by ID. */
    public Record getRecordByID(int recordID) {
        Item item = collection.load(recordID);
        if (item == null) {
            throw new CumulusException("Catalog \"" + collection.getCatalog().getName() + "\" has no record " + recordID);
        }
        return new Record((RecordItem) item);
    }
}
