// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.ui.Menu;

public class ContextMenuEventObject<T> {

    private Menu menu;

    public Menu getMenu() {
        return menu;
    }
}
