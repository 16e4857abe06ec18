// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import java.util.EnumSet;
import java.util.Locale;

public class MultiRecordItemCollection extends MultiItemCollection {

    public void addItemCollection(RecordItemCollection recordItemCollection) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void close() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void find(String string, EnumSet<FindFlag> enumSet, CombineMode combineMode, Locale locale) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void findAll() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public MultiRecordItemCollection clone(boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
