// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import java.util.Iterator;
import java.util.List;

public class MultiItemPane implements Iterable<Item> {

    public MultiItemCollection getMultiItemCollection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getSelectedItemCount() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<ItemIdentifier> getSelection(int i, int i2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getViewSet() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Iterator<Item> iterator() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
