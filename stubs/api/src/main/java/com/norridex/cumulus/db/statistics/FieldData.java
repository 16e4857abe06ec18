// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.db.statistics;

import java.io.Serializable;

/**
 * One entry of a field's statistics (MultiItemCollection.getItemFieldStatistics): a value that occurs
 * in the collection's items, shown by its display string. Serializable, so that a chosen entry can be kept.
 */
public class FieldData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayString;
    private boolean isExpandable;
    /** The value (Integer, Long, Double, java.util.Date, String or the entry ID); null for a request. */
    private Object value;
    /** How many items have the value. */
    private int count;

    void setEntry(Object value, String displayString, int count) {
        this.value = value;
        this.displayString = displayString;
        this.count = count;
    }

    Object value() {
        return value;
    }

    int count() {
        return count;
    }

    public String getDisplayString() {
        return displayString;
    }

    /** Whether the entry has sub-entries (the stand-in's entries have none). */
    public boolean getIsExpandable() {
        return isExpandable;
    }

    @Override
    public String toString() {
        return displayString != null ? displayString : getClass().getSimpleName();
    }
}
