// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public class RecordViewSet {

    private RecordViewList recordViewList;
    private RecordViewSetTableList recordViewSetTableList;

    public RecordViewList getRecordViewList() {
        return recordViewList;
    }

    public RecordViewSetTableList getRecordViewSetTableList() {
        return recordViewSetTableList;
    }
}
