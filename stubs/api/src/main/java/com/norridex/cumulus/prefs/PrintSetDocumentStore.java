// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * A header or footer document: its pieces in order (a changeable list).
 */
public class PrintSetDocumentStore {

    private List<PrintSetDocumentBlib> printSetDocumentBlibs = new ArrayList<PrintSetDocumentBlib>();

    public List<PrintSetDocumentBlib> getPrintSetDocumentBlibs() {
        return printSetDocumentBlibs;
    }
}
