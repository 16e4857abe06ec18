// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class RecordItemCollection extends ItemCollection {

    public RecordItemCollection clone() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void findAll() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
