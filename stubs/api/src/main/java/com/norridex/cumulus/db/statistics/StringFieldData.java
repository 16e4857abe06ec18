// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;

public class StringFieldData extends FieldData {

    private GUID fieldUID;

    public GUID getFieldUID() {
        return fieldUID;
    }
}
