// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import java.util.Locale;
import java.util.Set;

public class StringEnumFieldValue {

    public void clearValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getDisplayString(Locale locale) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getID() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Set<Integer> getIDs() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setFromDisplayString(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setFromDisplayString(Locale locale, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setID(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setIDs(Set<Integer> set) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
