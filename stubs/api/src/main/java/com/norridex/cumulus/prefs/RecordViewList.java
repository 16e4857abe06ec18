// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public class RecordViewList {

    public RecordView createRecordView(String string, int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
