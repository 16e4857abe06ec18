// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** A record view set ("/SSET/RVST/[Name]:[name]"): views of the records table and of sub tables. */
public class RecordViewSet {

    private final Preferences preferences;
    private final String path;

    RecordViewSet(Preferences preferences, String path) {
        this.preferences = preferences;
        this.path = path;
    }

    /** The views of the "AssetRecords" table. */
    public RecordViewList getRecordViewList() {
        return new RecordViewList(preferences, path + ViewNodes.VIEWS);
    }

    /** The views of other record tables. */
    public RecordViewSetTableList getRecordViewSetTableList() {
        return new RecordViewSetTableList(preferences, path + ViewNodes.TABLES);
    }
}
