// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.FieldStatistics;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Item collections of several catalogs (one per catalog ID) seen as one, as a window pane shows them. */
public class MultiItemCollection {

    private final Server server;
    private final CumulusSession session;
    private final String defaultTable;
    final Map<Integer, ItemCollection> collections = new LinkedHashMap<>();

    MultiItemCollection(Server server, CumulusSession session, String defaultTable) {
        this.server = server;
        this.session = session;
        this.defaultTable = defaultTable;
    }

    /** Adds (or replaces) the collection of its catalog. */
    synchronized void add(ItemCollection collection) {
        if (!collection.getTableName().equals(defaultTable)) {
            throw new CumulusException("A collection of table \"" + collection.getTableName() + "\" cannot join one of \"" + defaultTable + "\"");
        }
        collections.put(collection.getCatalog().getID(), collection);
    }

    synchronized List<ItemCollection> collections() {
        return new ArrayList<>(collections.values());
    }

    public synchronized List<Integer> getCatalogIDs() {
        return new ArrayList<>(collections.keySet());
    }

    public CumulusSession getCumulusSession() {
        if (session != null) {
            return session;
        }
        Server s = getServer();
        return s != null ? s.getCumulusSession() : null;
    }

    public Item getItemByID(ItemIdentifier itemIdentifier) {
        ItemCollection collection = getItemCollection(itemIdentifier.getCatalogID());
        Item item = collection.load(itemIdentifier.getItemID());
        if (item == null) {
            throw new CumulusException("No item " + itemIdentifier);
        }
        return item;
    }

    public synchronized ItemCollection getItemCollection(int catalogID) {
        ItemCollection collection = collections.get(catalogID);
        if (collection == null) {
            throw new CumulusException("The collection holds no catalog with ID " + catalogID);
        }
        return collection;
    }

    public int getItemCount() {
        int count = 0;
        for (ItemCollection collection : collections()) {
            count += collection.size();
        }
        return count;
    }

    /**
     * The values that occur in the items for a field: for a FieldDefinitionData (or a StringEnum-,
     * Label- or RatingFieldData made with a field UID) one entry per distinct value, of the field's
     * FieldData type; for such an entry its sub-entries (none: entries are not expandable).
     */
    public <T extends FieldData> List<T> getItemFieldStatistics(FieldData fieldData) {
        return FieldStatistics.compute(fieldData, this);
    }

    /** count IDs from position start (0-based) over all catalogs in order. */
    public List<ItemIdentifier> getItemIDs(int start, int count) {
        List<ItemIdentifier> result = new ArrayList<>();
        int position = 0;
        for (ItemCollection collection : collections()) {
            for (Integer id : collection.ids()) {
                if (position >= start && result.size() < count) {
                    result.add(new ItemIdentifier(collection.getCatalog().getID(), id));
                }
                position++;
            }
        }
        return result;
    }

    public Server getServer() {
        if (server != null) {
            return server;
        }
        List<ItemCollection> all = collections();
        return all.isEmpty() ? null : all.get(0).getCatalog().getServer();
    }

    public String getTableName() {
        return defaultTable;
    }

    /** Which fields the caller will read: a hint the stand-in, which always has all fields, does not need. */
    public void updateWantedFields(GUID[] guidArray) {
        // every item carries all its values
    }
}
