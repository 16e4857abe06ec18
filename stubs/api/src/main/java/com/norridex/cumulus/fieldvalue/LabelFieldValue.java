// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.exceptions.InvalidArgumentException;

/** A label: one entry of a label field (type 7, value interpretation 8) whose entry names are decimal RGB colours. */
public class LabelFieldValue {

    private final FieldDefinition fieldDefinition;
    private int id = -1;

    /** Made by the stand-in's Item; id -1 = no label. */
    public LabelFieldValue(FieldDefinition fieldDefinition, int id) {
        this.fieldDefinition = fieldDefinition;
        this.id = id;
    }

    /** The entry ID, -1 if none. */
    public int getID() {
        return id;
    }

    public boolean hasValue() {
        return id != -1;
    }

    /** Chooses the entry whose name is this colour (compared as RGB, alpha ignored). */
    public void setColor(int rgb) {
        if (fieldDefinition != null) {
            for (Integer entry : fieldDefinition.getStringEnumIDs()) {
                try {
                    int color = Long.decode(fieldDefinition.getStringEnumName(entry).trim()).intValue();
                    if ((color & 0xffffff) == (rgb & 0xffffff)) {
                        id = entry;
                        return;
                    }
                } catch (NumberFormatException e) {
                    // an entry that names no colour
                }
            }
        }
        throw new InvalidArgumentException("No label has the colour #" + Integer.toHexString(rgb & 0xffffff));
    }
}
