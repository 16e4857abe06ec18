// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import java.util.ArrayList;
import java.util.List;

/** The field definitions of one table as catalog settings. */
public class CatalogFieldList {

    private final List<CatalogField> fields;

    /** Made by the stand-in's Catalog. */
    public CatalogFieldList(List<CatalogField> fields) {
        this.fields = new ArrayList<>(fields);
    }

    /** The field with this UID (its "{...}" string form), null if the table has none. */
    public CatalogField getCatalogField(String fieldUID) {
        for (CatalogField field : fields) {
            if (field.getGUID().toString().equalsIgnoreCase(fieldUID == null ? "" : fieldUID.trim())) {
                return field;
            }
        }
        return null;
    }
}
