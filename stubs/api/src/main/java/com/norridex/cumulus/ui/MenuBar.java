// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.ui;

public class MenuBar {

    public Menu findMenu(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public MenuItem findMenuItem(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
