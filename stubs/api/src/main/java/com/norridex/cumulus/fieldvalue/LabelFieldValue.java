// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

public class LabelFieldValue {

    public int getID() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setColor(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
