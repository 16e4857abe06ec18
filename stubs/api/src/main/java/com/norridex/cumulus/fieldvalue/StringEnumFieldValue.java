// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The chosen entries (enum IDs) of a string-list field; names come from the field's definition. */
public class StringEnumFieldValue {

    private final FieldDefinition fieldDefinition;
    private final Set<Integer> ids = new LinkedHashSet<>();

    /** Made by the stand-in's Item for a field of type 7 (the project gets values from Item.getStringEnumValue). */
    public StringEnumFieldValue(FieldDefinition fieldDefinition, Set<Integer> ids) {
        this.fieldDefinition = fieldDefinition;
        if (ids != null) {
            this.ids.addAll(ids);
        }
    }

    public void clearValue() {
        ids.clear();
    }

    /** The names of the chosen entries, joined by ", ". */
    public String getDisplayString(Locale locale) {
        StringBuilder result = new StringBuilder();
        for (Integer id : ids) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(name(id));
        }
        return result.toString();
    }

    /** The first chosen entry, -1 if none. */
    public int getID() {
        return ids.isEmpty() ? -1 : ids.iterator().next();
    }

    public Set<Integer> getIDs() {
        return new LinkedHashSet<>(ids);
    }

    public boolean hasValue() {
        return !ids.isEmpty();
    }

    public void setFromDisplayString(String displayString) {
        setFromDisplayString(null, displayString);
    }

    /**
     * Chooses the entry with this name (case is ignored if no exact match). A multiple-values field
     * (value interpretation 7) also takes several names separated by "," or ";". Empty text clears.
     */
    public void setFromDisplayString(Locale locale, String displayString) {
        if (displayString == null || displayString.trim().isEmpty()) {
            clearValue();
            return;
        }
        Integer whole = find(displayString.trim());
        List<Integer> found = new ArrayList<>();
        if (whole != null) {
            found.add(whole);
        } else if (isMultiple()) {
            for (String part : displayString.split("[,;]")) {
                if (part.trim().isEmpty()) {
                    continue;
                }
                Integer id = find(part.trim());
                if (id == null) {
                    throw new InvalidArgumentException("\"" + part.trim() + "\" is no entry of the string list " + fieldName());
                }
                found.add(id);
            }
        } else {
            throw new InvalidArgumentException("\"" + displayString + "\" is no entry of the string list " + fieldName());
        }
        ids.clear();
        ids.addAll(found);
    }

    public void setID(int enumID) {
        ids.clear();
        ids.add(enumID);
    }

    public void setIDs(Set<Integer> enumIDs) {
        ids.clear();
        if (enumIDs != null) {
            ids.addAll(enumIDs);
        }
    }

    private boolean isMultiple() {
        return fieldDefinition != null && fieldDefinition.getValueInterpretation() == 7;
    }

    private String fieldName() {
        return fieldDefinition != null ? "\"" + fieldDefinition.getName() + "\"" : "";
    }

    private String name(Integer id) {
        try {
            return fieldDefinition != null ? fieldDefinition.getStringEnumName(id) : String.valueOf(id);
        } catch (RuntimeException e) {
            return "#" + id;
        }
    }

    private Integer find(String name) {
        if (fieldDefinition == null) {
            throw new InvalidArgumentException("The value knows no string list");
        }
        List<Integer> all = fieldDefinition.getStringEnumIDs();
        for (Integer id : all) {
            if (fieldDefinition.getStringEnumName(id).equals(name)) {
                return id;
            }
        }
        for (Integer id : all) {
            if (fieldDefinition.getStringEnumName(id).equalsIgnoreCase(name)) {
                return id;
            }
        }
        return null;
    }
}
