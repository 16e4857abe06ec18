// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** A category view set ("/SSET/CVST/[Name]:[name]"): the fields shown of categories and of sub tables. */
public class CategoryViewSet {

    private final Preferences preferences;
    private final String path;

    CategoryViewSet(Preferences preferences, String path) {
        this.preferences = preferences;
        this.path = path;
    }

    /** The fields of the "Categories" table as they are now. */
    public CategoryFieldList getCategoryFieldList() {
        synchronized (preferences) {
            return new CategoryFieldList(ViewNodes.categoryFields(preferences.node(path, false)));
        }
    }

    public CategoryViewSetTableList getCategoryViewSetTableList() {
        return new CategoryViewSetTableList(preferences, path + ViewNodes.TABLES);
    }
}
