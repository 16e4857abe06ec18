// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.CumulusSession;
import java.util.Locale;

public class LengthInInchFieldValue implements FieldValue {

    private double coreValue;
    private boolean hasValue;
    private CumulusSession cumulusSession;

    public LengthInInchFieldValue() {
    }

    public LengthInInchFieldValue(CumulusSession cumulusSession) {
        this.cumulusSession = cumulusSession;
    }

    public LengthInInchFieldValue(CumulusSession cumulusSession, double d) {
        this.cumulusSession = cumulusSession;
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
