// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The entries (ID -> name) of a string-list field as catalog settings; changes reach the catalog on save. */
public class CatalogFieldEnumListValueContainer {

    private final String fieldName;
    private final boolean stringList;
    private final LinkedHashMap<Integer, String> entries;

    /** Made by the stand-in's Catalog; stringList = whether the field is of type 7. */
    public CatalogFieldEnumListValueContainer(String fieldName, boolean stringList, Map<Integer, String> entries) {
        this.fieldName = fieldName;
        this.stringList = stringList;
        this.entries = new LinkedHashMap<>(entries);
    }

    /** Adds an entry with the next free ID. */
    public void createEnumEntry(String name) {
        if (!stringList) {
            throw new CumulusException("Field \"" + fieldName + "\" is no string list");
        }
        int key = 0;
        for (Integer existing : entries.keySet()) {
            key = Math.max(key, existing + 1);
        }
        entries.put(key, name == null ? "" : name);
    }

    public List<Integer> getEnumKeys() {
        return new ArrayList<>(entries.keySet());
    }

    /** The entry's name (the stand-in has one name for all languages). */
    public String getEnumName(Integer enumKey, int languageID) {
        String name = entries.get(enumKey);
        if (name == null) {
            throw new CumulusException("Field \"" + fieldName + "\" has no string list entry " + enumKey);
        }
        return name;
    }
}
