// Stand-in of the host's Java API (the host cannot be had): the selection of a collection window changed.
package com.norridex.cumulus.ui.events;

import java.util.EventObject;

/**
 * Sent to selection listeners when the record or category selection of a collection window
 * changes, or another collection window becomes the current one.
 */
public class SelectionChangedEventObject<T> extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int collectionWindowID;

    public SelectionChangedEventObject(T source, int collectionWindowID) {
        super(source);
        this.collectionWindowID = collectionWindowID;
    }

    public int getCollectionWindowID() {
        return collectionWindowID;
    }
}
