// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.ui.event.ActionHandler;

public class MenuItem {

    private final String text;

    public MenuItem(String text) {
        this.text = text;
    }

    public void setActionHandler(ActionHandler actionHandler) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setEnabled(boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
