// Stand-in of the host's Java API (the host cannot be had): a context menu was created or deleted.
package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.ui.Menu;

import java.util.EventObject;

/** Sent to context menu listeners when the host opens (created) or closes (deleted) a context menu. */
public class ContextMenuEventObject<T> extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Menu menu;

    public ContextMenuEventObject(T source, Menu menu) {
        super(source);
        this.menu = menu;
    }

    /** @return the context menu; listeners may take over its items before it is shown */
    public Menu getMenu() {
        return menu;
    }
}
