// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** A user's settings ("/USRS/[UUID]:[uniqueUserID]" in {@link Preferences}). */
public class User {

    private final Preferences preferences;
    private final String path;

    User(Preferences preferences, String path) {
        this.preferences = preferences;
        this.path = path;
    }

    /** The user's own metadata templates; the list is made if there is none yet. */
    public MetadataTemplatesList getMetadataTemplatesList() {
        preferences.listNode(path + Preferences.TEMPLATES);
        return new MetadataTemplatesList(preferences, path);
    }

    /** Writes the preferences store (the argument is not used by the stand-in). */
    public void save(boolean unused) {
        preferences.save(path);
    }
}
