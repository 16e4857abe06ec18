// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import java.util.List;

public class PrintSetTabSet {

    private List<PrintSetTabStop> printSetTabStops;

    public List<PrintSetTabStop> getPrintSetTabStops() {
        return printSetTabStops;
    }
}
