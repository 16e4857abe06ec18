// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/** The sub tables of a category view set, by table name. */
public class CategoryViewSetTableList {

    private final Preferences preferences;
    private final String path;

    CategoryViewSetTableList(Preferences preferences, String path) {
        this.preferences = preferences;
        this.path = path;
    }

    /** The fields of the table (name, display name), made empty if the set has none for it. */
    public CategoryViewSetTable createCategoryViewSetTable(String name, String displayName) {
        String tablePath = path + PrefsPath.selector("Name", name);
        JPack table = JPack.newRecordPack();
        table.putString(ViewNodes.KEY_DISPLAY_NAME, displayName != null ? displayName : name);
        table.putPackage(ViewNodes.KEY_FIELDS, JPack.newListPack());
        preferences.element(tablePath, -1, table);
        return new CategoryViewSetTable(preferences, tablePath);
    }
}
