// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** A view of a record view set: the fields it shows. */
public class RecordView {

    private final Preferences preferences;
    private final String path;

    RecordView(Preferences preferences, String path) {
        this.preferences = preferences;
        this.path = path;
    }

    /** The view's field options as they are now. */
    public RecordFieldOptions getRecordFieldOptions() {
        synchronized (preferences) {
            return new RecordFieldOptions(ViewNodes.recordFields(preferences.node(path, false)));
        }
    }
}
