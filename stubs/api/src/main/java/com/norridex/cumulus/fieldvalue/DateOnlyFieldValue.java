// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import java.util.Locale;

public class DateOnlyFieldValue implements FieldValue {

    private int coreValue;
    private boolean hasValue;

    public DateOnlyFieldValue() {
    }

    public DateOnlyFieldValue(int i) {
        this.coreValue = i;
        this.hasValue = true;
    }

    public int getCoreValue() {
        return coreValue;
    }

    public String getDisplayString() {
        throw new UnsupportedOperationException("stand-in: TODO");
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

    public void setFromDisplayString(Locale locale, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setValue(int i, int i2, int i3) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void clearValue() {
        this.coreValue = 0;
        this.hasValue = false;
    }
}
