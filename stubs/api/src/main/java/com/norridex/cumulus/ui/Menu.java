// Stand-in of the host's Java API (the host cannot be had): a host menu (menu bar menu or context menu).
package com.norridex.cumulus.ui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A host menu holding menu items. Items added by plug-ins appear at its end; the Swing side
 * listens to the property "menuItems".
 */
public class Menu {

    private final int id;
    private final String text;
    private final List<MenuItem> items = new CopyOnWriteArrayList<MenuItem>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public Menu(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public void addMenuItem(MenuItem menuItem) {
        if (menuItem == null) {
            throw new IllegalArgumentException("menuItem is null");
        }
        List<MenuItem> old = getMenuItems();
        items.add(menuItem);
        changes.firePropertyChange("menuItems", old, getMenuItems());
    }

    /** @return the first item of this menu with the given ID, or null */
    public MenuItem findMenuItem(int itemID) {
        for (MenuItem item : items) {
            if (item.getID() == itemID) {
                return item;
            }
        }
        return null;
    }

    // ---- host side (stand-in wiring, not called by the plug-ins) ----

    public int getID() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<MenuItem> getMenuItems() {
        return Collections.unmodifiableList(new ArrayList<MenuItem>(items));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    @Override
    public String toString() {
        return "Menu[" + id + ", " + text + "]";
    }
}
