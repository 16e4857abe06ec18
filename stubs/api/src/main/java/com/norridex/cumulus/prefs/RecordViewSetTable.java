// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** The views of one sub table in a record view set. */
public class RecordViewSetTable {

    private final Preferences preferences;
    private final String path;

    RecordViewSetTable(Preferences preferences, String path) {
        this.preferences = preferences;
        this.path = path;
    }

    public RecordViewList getRecordViewList() {
        return new RecordViewList(preferences, path + ViewNodes.VIEWS);
    }
}
