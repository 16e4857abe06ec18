// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab stops of a header or footer paragraph (a changeable list).
 */
public class PrintSetTabSet {

    private List<PrintSetTabStop> printSetTabStops = new ArrayList<PrintSetTabStop>();

    public List<PrintSetTabStop> getPrintSetTabStops() {
        return printSetTabStops;
    }
}
