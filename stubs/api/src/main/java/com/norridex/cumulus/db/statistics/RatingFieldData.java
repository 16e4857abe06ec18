// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;

/**
 * Made with a field UID: the request for the field's statistics. As a statistics entry: one entry of
 * the field's list that occurs in the items; its min value is the entry ID.
 */
public class RatingFieldData extends FieldData {

    private static final long serialVersionUID = 1L;

    private final GUID fieldUID;

    public RatingFieldData(GUID fieldUID) {
        this.fieldUID = fieldUID;
    }

    GUID fieldUID() {
        return fieldUID;
    }

    /** The entry ID (null for a request). */
    public Integer getMinValue() {
        return (Integer) value();
    }
}
