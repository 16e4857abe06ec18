// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** The field options of a view. */
public class RecordFieldOptions {

    private final RecordFieldList recordFieldList;

    RecordFieldOptions(RecordFieldList recordFieldList) {
        this.recordFieldList = recordFieldList;
    }

    public RecordFieldList getRecordFieldList() {
        return recordFieldList;
    }
}
