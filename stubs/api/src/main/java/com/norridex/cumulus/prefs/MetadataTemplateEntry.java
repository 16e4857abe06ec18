// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One entry of a metadata template: the field (UID string), whether to fill it, the fill mode
 * and the value. Fill modes: 0 replace, 1 append (strings), 2 prepend (strings), 3 add (IDs of a
 * multiple-value string list), 4 remove (IDs of such a list), 5 clear the field. The entry's pack
 * keys: "FUID" field, "Fill" 1/0, "FilM" fill mode, "SVal" string, "IVal" int (also used for long
 * fields), "DVal" double, "BVal" boolean 1/0, "DtVl" date (milliseconds), "EVal" string list IDs
 * ("1,2"); doubles and dates are kept as their string forms.
 */
public class MetadataTemplateEntry {

    static final int KEY_FIELD = JPack.buildKey("FUID");
    static final int KEY_FILL = JPack.buildKey("Fill");
    static final int KEY_FILL_MODE = JPack.buildKey("FilM");
    static final int KEY_STRING = JPack.buildKey("SVal");
    static final int KEY_INT = JPack.buildKey("IVal");
    static final int KEY_DOUBLE = JPack.buildKey("DVal");
    static final int KEY_BOOLEAN = JPack.buildKey("BVal");
    static final int KEY_DATE = JPack.buildKey("DtVl");
    static final int KEY_ENUM = JPack.buildKey("EVal");

    private final boolean fillField;
    private final int fillMode;
    private final String fieldUID;
    private final String stringValue;
    private final int intValue;
    private final double doubleValue;
    private final boolean booleanValue;
    private final Date dateValue;
    private final int[] stringEnumValue;

    MetadataTemplateEntry(JPack entry) {
        this.fieldUID = Preferences.stringOf(entry, KEY_FIELD);
        this.fillField = Preferences.intOf(entry, KEY_FILL, 1) != 0;
        this.fillMode = Preferences.intOf(entry, KEY_FILL_MODE, 0);
        String s = Preferences.stringOf(entry, KEY_STRING);
        this.stringValue = s != null ? s : "";
        this.intValue = Preferences.intOf(entry, KEY_INT, 0);
        this.doubleValue = parseDouble(Preferences.stringOf(entry, KEY_DOUBLE));
        this.booleanValue = Preferences.intOf(entry, KEY_BOOLEAN, 0) != 0;
        String date = Preferences.stringOf(entry, KEY_DATE);
        this.dateValue = date == null ? null : new Date(Long.parseLong(date));
        this.stringEnumValue = parseIDs(Preferences.stringOf(entry, KEY_ENUM));
    }

    private static double parseDouble(String s) {
        try {
            return s == null ? 0d : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    private static int[] parseIDs(String s) {
        List<Integer> ids = new ArrayList<Integer>();
        if (s != null) {
            for (String part : s.split(",")) {
                try {
                    if (part.trim().length() > 0) {
                        ids.add(Integer.valueOf(part.trim()));
                    }
                } catch (NumberFormatException e) {
                    // not an ID: skipped
                }
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /** Whether the template fills this field. */
    public boolean fillField() {
        return fillField;
    }

    /** 0 replace, 1 append, 2 prepend, 3 add, 4 remove, 5 clear. */
    public int getFillMode() {
        return fillMode;
    }

    /** The field's UID in its "{8-4-4-4-12}" form. */
    public String getFieldUID() {
        return fieldUID;
    }

    /** The string value; "" if none. */
    public String getStringValue() {
        return stringValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }

    /** The date value, or null. */
    public Date getDateValue() {
        return dateValue == null ? null : new Date(dateValue.getTime());
    }

    /** The string list IDs (empty if none). */
    public int[] getStringEnumValue() {
        return stringEnumValue.clone();
    }
}
