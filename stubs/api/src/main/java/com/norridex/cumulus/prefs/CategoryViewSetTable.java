// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** The fields shown of one sub table in a category view set. */
public class CategoryViewSetTable {

    private final Preferences preferences;
    private final String path;

    CategoryViewSetTable(Preferences preferences, String path) {
        this.preferences = preferences;
        this.path = path;
    }

    public CategoryFieldList getCategoryFieldList() {
        synchronized (preferences) {
            return new CategoryFieldList(ViewNodes.categoryFields(preferences.node(path, false)));
        }
    }
}
