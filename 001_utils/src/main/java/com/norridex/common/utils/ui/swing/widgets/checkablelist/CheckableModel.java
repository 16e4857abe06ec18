package com.norridex.common.utils.ui.swing.widgets.checkablelist;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model of {@link CheckableItem}s in the order they were added. The check state lives in
 * the items themselves, so several lists could share it only through shared items.
 */
public class CheckableModel extends AbstractListModel<CheckableItem> {

    private final List<CheckableItem> items = new ArrayList<CheckableItem>();

    public CheckableModel() {
        super();
    }

    public void addCheckableItem(CheckableItem item) {
        items.add(item);
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
    }

    public int getSize() {
        return items.size();
    }

    public CheckableItem getElementAt(int index) {
        return items.get(index);
    }

    /**
     * Tells the list that the item at the index changed its check state.
     */
    void itemChanged(int index) {
        fireContentsChanged(this, index, index);
    }
}
