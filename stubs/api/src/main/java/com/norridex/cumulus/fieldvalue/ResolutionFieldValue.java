// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import java.util.Locale;

public class ResolutionFieldValue implements FieldValue {

    private double coreValue;
    private boolean hasValue;

    public ResolutionFieldValue() {
    }

    public ResolutionFieldValue(double d) {
        this.coreValue = d;
        this.hasValue = true;
    }

    public double getCoreValue() {
        return coreValue;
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

    public String getDisplayString(Locale locale) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setFromDisplayString(Locale locale, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
