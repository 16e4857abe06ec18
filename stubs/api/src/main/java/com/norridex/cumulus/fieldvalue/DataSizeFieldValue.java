// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import java.util.Locale;

public class DataSizeFieldValue implements FieldValue {

    private long coreValue;
    private boolean hasValue;

    public DataSizeFieldValue() {
    }

    public DataSizeFieldValue(int i) {
        this.coreValue = i;
        this.hasValue = true;
    }

    public DataSizeFieldValue(long l) {
        this.coreValue = l;
        this.hasValue = true;
    }

    public long getCoreValue() {
        return coreValue;
    }

    public String getDisplayString(Locale locale) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasValue() {
        return hasValue;
    }

    public void setFromDisplayString(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void clearValue() {
        this.coreValue = 0;
        this.hasValue = false;
    }

    public String getDisplayString() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setFromDisplayString(Locale locale, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
