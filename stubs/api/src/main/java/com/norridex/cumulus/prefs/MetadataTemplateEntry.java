// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import java.util.Date;

public class MetadataTemplateEntry {

    private boolean booleanValue;
    private Date dateValue;
    private double doubleValue;
    private String fieldUID;
    private int intValue;
    private int[] stringEnumValue;
    private String stringValue;

    public boolean fillField() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }

    public Date getDateValue() {
        return dateValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public String getFieldUID() {
        return fieldUID;
    }

    public int getFillMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getIntValue() {
        return intValue;
    }

    public int[] getStringEnumValue() {
        return stringEnumValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
