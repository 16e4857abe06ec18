// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;

/** A statistics entry of a string field (see FieldData). */
public class StringFieldData extends FieldData {

    private static final long serialVersionUID = 1L;

    private final GUID fieldUID;

    StringFieldData(GUID fieldUID) {
        this.fieldUID = fieldUID;
    }

    public GUID getFieldUID() {
        return fieldUID;
    }
}
