// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.ui.events.ContextMenuListener;
import com.norridex.cumulus.ui.events.SelectionListener;

public class Application {

    public void addContextMenuListener(ContextMenuListener<Application> contextMenuListener) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void addSelectionListener(SelectionListener<Application> selectionListener) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CollectionWindow getCollectionWindow(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CollectionWindow getCurrentCollectionWindow() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getCurrentCollectionWindowID() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static Application getInstance() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public MenuBar getMenuBar() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setModal(boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void showHelp(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
