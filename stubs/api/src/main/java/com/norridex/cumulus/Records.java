// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class Records {

    public int countRecords() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Record getRecordByID(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
