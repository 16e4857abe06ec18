// Stand-in of the host's Java API (the host cannot be had): a menu command of the host.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A host menu command. The host owns items with numeric IDs; a plug-in takes one over with
 * {@link #setActionHandler} and the host calls that handler when the user picks the item.
 * An item is actionable (shown enabled) only when it is enabled and has a handler.
 * The Swing side (stubs/host) listens to the properties "enabled", "actionHandler" and "text".
 */
public class MenuItem {

    /** ID of items made by plug-ins with {@link #MenuItem(String)}. */
    public static final int NO_ID = 0;

    private final int id;
    private final String text;
    private volatile boolean enabled = true;
    private volatile ActionHandler actionHandler;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    /** An item made by a plug-in, to be added to a host menu. */
    public MenuItem(String text) {
        this(NO_ID, text);
    }

    /** An item of the host with its numeric ID. */
    public MenuItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public void setActionHandler(ActionHandler actionHandler) {
        ActionHandler old = this.actionHandler;
        this.actionHandler = actionHandler;
        changes.firePropertyChange("actionHandler", old, actionHandler);
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        changes.firePropertyChange("enabled", old, enabled);
    }

    // ---- host side (stand-in wiring, not called by the plug-ins) ----

    public int getID() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** True when the user can pick the item: enabled and taken over by a handler. */
    public boolean isActionable() {
        return enabled && actionHandler != null;
    }

    /**
     * The user picked the item: runs its handler if the item is actionable.
     *
     * @return true if a handler ran
     */
    public boolean performAction() {
        ActionHandler handler = actionHandler;
        if (!enabled || handler == null) {
            return false;
        }
        handler.handleAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, text));
        return true;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    @Override
    public String toString() {
        return "MenuItem[" + id + ", " + text + "]";
    }
}
