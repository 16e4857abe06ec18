// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A metadata template: values to fill into fields, one {@link MetadataTemplateEntry} per field.
 * It reads its pack in the preferences on each call.
 */
public class MetadataTemplate implements Iterable<MetadataTemplateEntry> {

    static final int KEY_ENTRIES = JPack.buildKey("Ents");
    static final int KEY_DISPLAY_NAMES = JPack.buildKey("DNam");
    static final int KEY_LANGUAGE = JPack.buildKey("Lang");

    private final Preferences preferences;
    private final String listPath;
    private final String id;

    MetadataTemplate(Preferences preferences, String listPath, String id) {
        this.preferences = preferences;
        this.listPath = listPath;
        this.id = id;
    }

    private String path() {
        return listPath + PrefsPath.selector("MTID", id);
    }

    private JPack node() {
        synchronized (preferences) {
            return preferences.node(path(), false);
        }
    }

    public String getID() {
        return id;
    }

    /** The name; null once the template is deleted. */
    public String getName() {
        return Preferences.stringOf(node(), MetadataTemplatesList.KEY_NAME);
    }

    /**
     * The template's name in the language (host language ID), if it has one; else, if asked, its
     * name; else null.
     */
    public String getDisplayName(int languageID, boolean fallBackToName) {
        JPack node = node();
        for (JPack displayName : Preferences.elements(Preferences.child(node, KEY_DISPLAY_NAMES))) {
            if (Preferences.intOf(displayName, KEY_LANGUAGE, -1) == languageID) {
                String name = Preferences.stringOf(displayName, MetadataTemplatesList.KEY_NAME);
                if (name != null) {
                    return name;
                }
            }
        }
        return fallBackToName ? Preferences.stringOf(node, MetadataTemplatesList.KEY_NAME) : null;
    }

    /** Writes the preferences store with this template as it is now. */
    public void save() {
        preferences.save(path());
    }

    /** The entries as they are now. */
    public Iterator<MetadataTemplateEntry> iterator() {
        List<MetadataTemplateEntry> entries = new ArrayList<MetadataTemplateEntry>();
        synchronized (preferences) {
            for (JPack entry : Preferences.elements(Preferences.child(node(), KEY_ENTRIES))) {
                entries.add(new MetadataTemplateEntry(entry));
            }
        }
        return entries.iterator();
    }

    /** A copy of the entries' list pack, or null. */
    JPack entriesCopy() {
        synchronized (preferences) {
            JPack entries = Preferences.child(node(), KEY_ENTRIES);
            return entries == null ? null : new JPack(entries.getData());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetadataTemplate && ((MetadataTemplate) o).id.equals(id)
                && ((MetadataTemplate) o).listPath.equals(listPath) && ((MetadataTemplate) o).preferences == preferences;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        String name = getName();
        return name != null ? name : id;
    }
}
