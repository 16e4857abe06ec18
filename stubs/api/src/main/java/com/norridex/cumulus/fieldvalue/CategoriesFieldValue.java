// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.IntFunction;

/** The categories (category IDs) assigned to a record. */
public class CategoriesFieldValue {

    private final Set<Integer> ids = new LinkedHashSet<>();
    private final IntFunction<String> namer;

    /** Made by the stand-in's RecordItem; namer gives a category's path ("Places:Europe"). */
    public CategoriesFieldValue(Set<Integer> ids, IntFunction<String> namer) {
        if (ids != null) {
            this.ids.addAll(ids);
        }
        this.namer = namer;
    }

    public void addID(int categoryID) {
        ids.add(categoryID);
    }

    public void clearValue() {
        ids.clear();
    }

    /** The category paths, joined by ", ". */
    public String getDisplayString() {
        StringBuilder result = new StringBuilder();
        for (Integer id : ids) {
            if (result.length() > 0) {
                result.append(", ");
            }
            String name = namer != null ? namer.apply(id) : null;
            result.append(name != null ? name : "#" + id);
        }
        return result.toString();
    }

    public Set<Integer> getIDs() {
        return new LinkedHashSet<>(ids);
    }

    public boolean hasValue() {
        return !ids.isEmpty();
    }

    public void setIDs(Set<Integer> categoryIDs) {
        ids.clear();
        if (categoryIDs != null) {
            ids.addAll(categoryIDs);
        }
    }
}
