// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The metadata templates of a user or of the server (".../MDTL" in {@link Preferences}): a list
 * of template packs, each with its ID ("MTID"), name ("Name"), optional display names per
 * language ("DNam") and entries ("Ents").
 */
public class MetadataTemplatesList {

    static final int KEY_ID = JPack.buildKey("MTID");
    static final int KEY_NAME = JPack.buildKey("Name");

    private final Preferences preferences;
    private final String listPath;

    MetadataTemplatesList(Preferences preferences, String ownerPath) {
        this.preferences = preferences;
        this.listPath = ownerPath + Preferences.TEMPLATES;
    }

    /** The templates' names, in list order. */
    public Collection<String> getMetadataTemplateNames() {
        List<String> names = new ArrayList<String>();
        synchronized (preferences) {
            for (JPack template : Preferences.elements(preferences.node(listPath, false))) {
                String name = Preferences.stringOf(template, KEY_NAME);
                if (name != null) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /** The template with this name (the names are those of getMetadataTemplateNames); null if there is none. */
    public MetadataTemplate getMetadataTemplate(String name) {
        if (name == null) {
            return null;
        }
        synchronized (preferences) {
            for (JPack template : Preferences.elements(preferences.node(listPath, false))) {
                String id = Preferences.stringOf(template, KEY_ID);
                if (id != null && name.equals(Preferences.stringOf(template, KEY_NAME))) {
                    return new MetadataTemplate(preferences, listPath, id);
                }
            }
        }
        return null;
    }

    /**
     * A new template in this list named name, with a new ID and copies of the entries of the
     * given template (which may belong to another list). It is stored by its save(). A name this
     * list has already is a CumulusException.
     */
    public MetadataTemplate copy(String name, MetadataTemplate metadataTemplate) {
        if (name == null || name.trim().length() == 0) {
            throw new CumulusException("A metadata template needs a name.");
        }
        String id = "{" + UUID.randomUUID() + "}";
        synchronized (preferences) {
            if (getMetadataTemplateNames().contains(name)) {
                throw new CumulusException("There is a metadata template named \"" + name + "\" already.");
            }
            JPack template = JPack.newRecordPack();
            template.putString(KEY_ID, id);
            template.putString(KEY_NAME, name);
            JPack entries = metadataTemplate == null ? null : metadataTemplate.entriesCopy();
            template.putPackage(MetadataTemplate.KEY_ENTRIES, entries != null ? entries : JPack.newListPack());
            preferences.listNode(listPath).putPackageAt(template);
        }
        return new MetadataTemplate(preferences, listPath, id);
    }

    /** Removes the template from this list and saves the store. */
    public void delete(MetadataTemplate metadataTemplate) {
        if (metadataTemplate != null && preferences.removeNode(listPath + PrefsPath.selector("MTID", metadataTemplate.getID()))) {
            preferences.save(listPath);
        }
    }
}
