// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.ui.events;

public interface ContextMenuListener<T> {

    void contextMenuCreated(ContextMenuEventObject<T> contextMenuEventObject);
    void contextMenuDeleted(ContextMenuEventObject<T> contextMenuEventObject);
}
