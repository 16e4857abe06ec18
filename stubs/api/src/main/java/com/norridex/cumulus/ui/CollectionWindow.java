// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.ui;

public class CollectionWindow {

    public static final int PANE_ID_CATEGORIES = 1;

    public int getLastFocusedRecordItemPaneID() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public MultiItemPane getMainRecordPane() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Object getPane(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
