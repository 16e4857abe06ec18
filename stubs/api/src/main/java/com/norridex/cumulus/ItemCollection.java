// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Locale;

public class ItemCollection implements Iterable<Item> {

    public void addItemByID(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public ItemCollection clone() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void close() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Item createItem() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void find(String string, EnumSet<FindFlag> enumSet, CombineMode combineMode, Locale locale) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Catalog getCatalog() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Layout getLayout() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getTableName() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void removeAllItems() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Iterator<Item> iterator() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
