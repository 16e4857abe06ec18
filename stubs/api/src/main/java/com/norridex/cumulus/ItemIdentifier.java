// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class ItemIdentifier {

    private final int catalogID;
    private final int itemID;

    public ItemIdentifier(int catalogID, int itemID) {
        this.catalogID = catalogID;
        this.itemID = itemID;
    }

    public int getCatalogID() {
        return catalogID;
    }

    public int getItemID() {
        return itemID;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemIdentifier && ((ItemIdentifier) o).catalogID == catalogID && ((ItemIdentifier) o).itemID == itemID;
    }

    @Override
    public int hashCode() {
        return 31 * catalogID + itemID;
    }

    @Override
    public String toString() {
        return catalogID + ":" + itemID;
    }
}
