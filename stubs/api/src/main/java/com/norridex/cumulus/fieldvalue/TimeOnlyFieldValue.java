// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import java.util.Locale;

public class TimeOnlyFieldValue implements FieldValue {

    private int coreValue;
    private boolean hasValue;

    public TimeOnlyFieldValue() {
    }

    public TimeOnlyFieldValue(int i) {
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

    public int getHour() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getMilliSecond() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getMinute() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getSecond() {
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

    public void setHour(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMillisecond(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMinute(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setSecond(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void clearValue() {
        this.coreValue = 0;
        this.hasValue = false;
    }
}
