// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/** The sub tables of a record view set, by table name. */
public class RecordViewSetTableList {

    private final Preferences preferences;
    private final String path;

    RecordViewSetTableList(Preferences preferences, String path) {
        this.preferences = preferences;
        this.path = path;
    }

    /** The views of the table (name, display name), made empty if the set has none for it. */
    public RecordViewSetTable createRecordViewSetTable(String name, String displayName) {
        String tablePath = path + PrefsPath.selector("Name", name);
        JPack table = JPack.newRecordPack();
        table.putString(ViewNodes.KEY_DISPLAY_NAME, displayName != null ? displayName : name);
        table.putPackage(PrefsPath.key(ViewNodes.VIEWS), JPack.newListPack());
        preferences.element(tablePath, -1, table);
        return new RecordViewSetTable(preferences, tablePath);
    }
}
