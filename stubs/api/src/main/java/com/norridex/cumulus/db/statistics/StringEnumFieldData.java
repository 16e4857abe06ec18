// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;

public class StringEnumFieldData extends FieldData {

    private final GUID fieldUID;

    public StringEnumFieldData(GUID fieldUID) {
        this.fieldUID = fieldUID;
    }

    public Integer getMinValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
