// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import java.util.Map;
import java.util.Set;

/** A record of the table "AssetRecords"; its categories are the IDs in the field UID_REC_CATEGORIES. */
public class RecordItem extends Item {

    RecordItem(Catalog catalog, int id, Map<GUID, Object> values, ItemCollection collection) {
        super(catalog, CatalogStore.RECORDS, id, values, collection);
    }

    public CategoriesFieldValue getCategoriesValue() {
        spec(GUID.UID_REC_CATEGORIES);
        Object value = values.get(GUID.UID_REC_CATEGORIES);
        return new CategoriesFieldValue(value instanceof Set ? ids(value) : null, catalog.store()::categoryPath);
    }

    /** Sets the record's categories; IDs must be categories of the catalog (not its root). */
    public void setCategoriesValue(CategoriesFieldValue categoriesFieldValue) {
        spec(GUID.UID_REC_CATEGORIES);
        if (categoriesFieldValue == null || !categoriesFieldValue.hasValue()) {
            values.remove(GUID.UID_REC_CATEGORIES);
            return;
        }
        Set<Integer> ids = categoriesFieldValue.getIDs();
        for (Integer id : ids) {
            if (id == CatalogStore.ROOT || !catalog.store().exists(CatalogStore.CATEGORIES, id)) {
                throw new CumulusException("Catalog \"" + catalog.getName() + "\" has no category " + id);
            }
        }
        values.put(GUID.UID_REC_CATEGORIES, ids);
    }

    /** The record name, else "Record <id>". */
    @Override
    public String toString() {
        Object name = values.get(GUID.UID_REC_RECORD_NAME);
        return name instanceof String ? (String) name : "Record " + id;
    }
}
