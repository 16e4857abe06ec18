// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A set of items (by ID, in order) of one table of a catalog. New collections are empty; find and
 * findAll fill them. Iterating gives each item as a fresh working copy of its stored values.
 */
public class ItemCollection implements Iterable<Item> {

    final Catalog catalog;
    final String table;
    private final LinkedHashSet<Integer> ids = new LinkedHashSet<>();
    private boolean closed;

    ItemCollection(Catalog catalog, String table) {
        this.catalog = catalog;
        this.table = table;
    }

    /** A new, empty collection of the same kind, catalog and table. */
    ItemCollection newEmpty() {
        return new ItemCollection(catalog, table);
    }

    void checkOpen() {
        if (closed) {
            throw new CumulusException("The item collection is closed");
        }
    }

    synchronized void setIDs(Collection<Integer> newIDs) {
        checkOpen();
        ids.clear();
        ids.addAll(newIDs);
    }

    synchronized List<Integer> ids() {
        checkOpen();
        return new ArrayList<>(ids);
    }

    synchronized int size() {
        return closed ? 0 : ids.size();
    }

    synchronized boolean containsID(int itemID) {
        return ids.contains(itemID);
    }

    /** The stored item with this ID (whether in the collection or not); null if the table has none. */
    Item load(int itemID) {
        Map<GUID, Object> values = catalog.store().values(table, itemID);
        return values == null ? null : Item.of(catalog, table, itemID, values, this);
    }

    /** Adds a stored item of the table. */
    public synchronized void addItemByID(int itemID) {
        checkOpen();
        if (!catalog.store().exists(table, itemID) || (itemID == CatalogStore.ROOT && !CatalogStore.RECORDS.equals(table))) {
            throw new CumulusException("Table \"" + table + "\" of catalog \"" + catalog.getName() + "\" has no item " + itemID);
        }
        ids.add(itemID);
    }

    /** An independent copy (same catalog, table and items). */
    @Override
    public synchronized ItemCollection clone() {
        checkOpen();
        ItemCollection copy = newEmpty();
        copy.ids.addAll(ids);
        return copy;
    }

    /** Empties the collection; it can no longer be used. */
    public synchronized void close() {
        closed = true;
        ids.clear();
    }

    /**
     * A new item of the table (a category goes below the root). It gets its ID now, is stored by its
     * save() and is not added to this collection.
     */
    public Item createItem() {
        checkOpen();
        return Item.of(catalog, table, catalog.store().allocate(table), new java.util.LinkedHashMap<GUID, Object>(), this);
    }

    /**
     * Replaces the content by the table's items that match the query (see the stand-in's query syntax:
     * {@code <GUID> == "value"} joined by {@code &&}; "" = all items). Flags, combine mode (the stand-in
     * knows FIND_NEW) and locale are not used.
     */
    public void find(String query, EnumSet<FindFlag> findFlags, CombineMode combineMode, Locale locale) {
        checkOpen();
        setIDs(catalog.store().find(table, query));
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public Layout getLayout() {
        return catalog.getLayout(table);
    }

    public String getTableName() {
        return table;
    }

    public synchronized void removeAllItems() {
        checkOpen();
        ids.clear();
    }

    /** The items of the collection, in order (a snapshot of the IDs). */
    public Iterator<Item> iterator() {
        final List<Integer> snapshot = ids();
        return new Iterator<Item>() {
            private int index;
            private Item next = advance();

            private Item advance() {
                while (index < snapshot.size()) {
                    Item item = load(snapshot.get(index++));
                    if (item != null) {
                        return item;
                    }
                }
                return null;
            }

            public boolean hasNext() {
                return next != null;
            }

            public Item next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                Item result = next;
                next = advance();
                return result;
            }
        };
    }

    @Override
    public String toString() {
        return catalog.getName() + "/" + table + " " + ids;
    }
}
