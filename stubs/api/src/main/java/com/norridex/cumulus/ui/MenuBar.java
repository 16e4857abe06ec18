// Stand-in of the host's Java API (the host cannot be had): the host's menu bar.
package com.norridex.cumulus.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's menu bar: its menus, and a look-up of menus and items by their numeric IDs. */
public class MenuBar {

    private final List<Menu> menus = new CopyOnWriteArrayList<Menu>();

    /** @return the menu with the given ID, or null */
    public Menu findMenu(int menuID) {
        for (Menu menu : menus) {
            if (menu.getID() == menuID) {
                return menu;
            }
        }
        return null;
    }

    /** @return the first item with the given ID in any menu, or null */
    public MenuItem findMenuItem(int itemID) {
        for (Menu menu : menus) {
            MenuItem item = menu.findMenuItem(itemID);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    // ---- host side (stand-in wiring, not called by the plug-ins) ----

    public void addMenu(Menu menu) {
        menus.add(menu);
    }

    public List<Menu> getMenus() {
        return Collections.unmodifiableList(new ArrayList<Menu>(menus));
    }
}
