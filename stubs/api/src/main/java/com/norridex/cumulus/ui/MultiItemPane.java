// Stand-in of the host's Java API (the host cannot be had): a record pane of a collection window.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A record pane: the records of a collection window's collection with the user's selection.
 * Iterating the pane gives the selected items, in selection order.
 */
public class MultiItemPane implements Iterable<Item> {

    private final CollectionWindow window;
    private final MultiItemCollection collection;
    private final String viewSet;
    private final List<ItemIdentifier> selection = new ArrayList<ItemIdentifier>();

    MultiItemPane(CollectionWindow window, MultiItemCollection collection, String viewSet) {
        this.window = window;
        this.collection = collection;
        this.viewSet = viewSet;
    }

    public MultiItemCollection getMultiItemCollection() {
        return collection;
    }

    public synchronized int getSelectedItemCount() {
        return selection.size();
    }

    /**
     * @param offset the index of the first selected item wanted
     * @param count the most items wanted
     * @return the identifiers of the selected items from offset on, at most count of them
     */
    public synchronized List<ItemIdentifier> getSelection(int offset, int count) {
        if (offset < 0 || count < 0) {
            throw new IllegalArgumentException("offset " + offset + ", count " + count);
        }
        int from = Math.min(offset, selection.size());
        int to = (int) Math.min((long) from + count, selection.size());
        return new ArrayList<ItemIdentifier>(selection.subList(from, to));
    }

    /** @return the name of the record view set the pane shows its records with */
    public String getViewSet() {
        return viewSet;
    }

    /** Iterates the selected items (a snapshot of the selection taken now). */
    public Iterator<Item> iterator() {
        final Iterator<ItemIdentifier> ids = getSelection(0, Integer.MAX_VALUE).iterator();
        return new Iterator<Item>() {
            public boolean hasNext() {
                return ids.hasNext();
            }

            public Item next() {
                return collection.getItemByID(ids.next());
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    // ---- host side (stand-in wiring, not called by the plug-ins) ----

    public CollectionWindow getCollectionWindow() {
        return window;
    }

    public synchronized List<ItemIdentifier> getSelection() {
        return Collections.unmodifiableList(new ArrayList<ItemIdentifier>(selection));
    }

    /** The user selected these records (in this order); tells the selection listeners if it changed. */
    public void setSelection(Collection<ItemIdentifier> newSelection) {
        synchronized (this) {
            List<ItemIdentifier> next = new ArrayList<ItemIdentifier>(newSelection);
            if (next.equals(selection)) {
                return;
            }
            selection.clear();
            selection.addAll(next);
        }
        window.selectionChanged();
    }
}
