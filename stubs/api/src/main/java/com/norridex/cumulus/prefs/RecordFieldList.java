// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import java.util.List;

public class RecordFieldList {

    private List<GUID> recordFieldUIDs;
    private List<RecordField> recordFields;

    public RecordField getRecordField(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<GUID> getRecordFieldUIDs() {
        return recordFieldUIDs;
    }

    public List<RecordField> getRecordFields() {
        return recordFields;
    }
}
