// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** The views of a table in a record view set, by name. */
public class RecordViewList {

    private final Preferences preferences;
    private final String path;

    RecordViewList(Preferences preferences, String path) {
        this.preferences = preferences;
        this.path = path;
    }

    /**
     * The view of that name; if there is none, one is made at the index (its fields copied from
     * the list's first view, none if the list is empty).
     */
    public RecordView createRecordView(String name, int index) {
        String viewPath = path + PrefsPath.selector("Name", name);
        synchronized (preferences) {
            preferences.element(viewPath, index, ViewNodes.newView(preferences.node(path, false)));
        }
        return new RecordView(preferences, viewPath);
    }
}
