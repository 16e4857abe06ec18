/*
 * Backs the list with its own ArrayList instead of DefaultListModel's storage, overriding the read
 * and write methods to use it. Each add rebuilds the list from a Collator-ordered TreeSet, which
 * keeps it sorted and drops duplicates.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.cropsizes;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

class CropSizesListModel
    extends
    DefaultListModel {
    /**
     * Replaced with a new list on every add, so callers holding an earlier result of getElements
     * keep stale contents.
     */
    private List<String> list = null;

    public CropSizesListModel(Set<String> list) {
        this.list = new ArrayList<String>(list);
    }

    public void clear() {
        // Taken before clearing, which empties the list; an empty list fires no removal event.
        int lastIndex = list.size() - 1;
        list.clear();
        if (lastIndex >= 0) {
            fireIntervalRemoved(this, 0, lastIndex);
        }
    }

    public int getSize() {
        return list.size();
    }

    public Object getElementAt(int index) {
        return list.get(index);
    }

    public void setElementAt(Object obj, int index) {
        if (obj instanceof String) {
            String s = (String) obj;
            list.set(index, s);
            fireContentsChanged(this, index, index);
        }
    }

    public void remove(Object obj) {
        if (obj instanceof String) {
            String s = (String) obj;
            // The index is needed for the event; list.remove(s) drops the same first equal element
            // that indexOf found.
            int idx = list.indexOf(s);
            if (idx != -1) {
                list.remove(s);
                fireIntervalRemoved(this, idx, idx);
            }
        }
    }

    public void addElement(Object element) {
        if (element instanceof String) {
            String s = (String) element;
            // Example: [b, c] plus "a" gives [a, b, c], while plus "b" stays [b, c]. Positions can
            // shift, so the whole range is reported as changed.
            TreeSet<String> ts = new TreeSet<String>(Collator.getInstance());
            ts.addAll(list);
            ts.add(s);
            list = new ArrayList<String>(ts);
            fireContentsChanged(this, 0, list.size());
        }
    }

    /**
     * Merges any number of strings the same way addElement does, with a single change event.
     */
    public void addElements(Collection<String> elements) {
        Set<String> set = new TreeSet<String>(Collator.getInstance());
        set.addAll(list);
        set.addAll(elements);
        list = new ArrayList<String>(set);
        fireContentsChanged(this, 0, list.size());
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<String> getElements() {
        return list;
    }
}
