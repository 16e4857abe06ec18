// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.db.statistics.FieldData;
import java.util.List;

public class MultiItemCollection {

    public List<Integer> getCatalogIDs() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CumulusSession getCumulusSession() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Item getItemByID(ItemIdentifier itemIdentifier) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public ItemCollection getItemCollection(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getItemCount() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public <T extends FieldData> List<T> getItemFieldStatistics(FieldData fieldData) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<ItemIdentifier> getItemIDs(int i, int i2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Server getServer() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getTableName() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void updateWantedFields(GUID[] guidArray) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
