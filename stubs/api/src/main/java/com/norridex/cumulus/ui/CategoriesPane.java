// Stand-in of the host's Java API (the host cannot be had): the categories pane of a collection window.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The categories pane: one or more master category tabs (int IDs), each showing a category tree
 * (a MultiCategoryItemCollection) with its own selection; one tab is the selected one.
 */
public class CategoriesPane {

    /** Returned by {@link #getSelectedMasterCategoryTab()} when the pane has no tab. */
    public static final int NO_TAB = -1;

    private final CollectionWindow window;
    private final Map<Integer, MultiCategoryItemCollection> tabs = new LinkedHashMap<Integer, MultiCategoryItemCollection>();
    private final Map<Integer, List<ItemIdentifier>> selections = new LinkedHashMap<Integer, List<ItemIdentifier>>();
    private int selectedTab = NO_TAB;

    CategoriesPane(CollectionWindow window) {
        this.window = window;
    }

    /** @return the categories of a master tab, or null for an unknown tab */
    public synchronized MultiCategoryItemCollection getMultiCategoryItemCollection(int masterTab) {
        return tabs.get(masterTab);
    }

    public synchronized int getSelectedCategoryCount(int masterTab) {
        List<ItemIdentifier> selection = selections.get(masterTab);
        return selection == null ? 0 : selection.size();
    }

    /** @return the ID of the selected master tab, or {@link #NO_TAB} */
    public synchronized int getSelectedMasterCategoryTab() {
        return selectedTab;
    }

    /** @return the selected categories of a master tab from offset on, at most count of them */
    public synchronized List<ItemIdentifier> getSelection(int masterTab, int offset, int count) {
        if (offset < 0 || count < 0) {
            throw new IllegalArgumentException("offset " + offset + ", count " + count);
        }
        List<ItemIdentifier> selection = selections.get(masterTab);
        if (selection == null) {
            return new ArrayList<ItemIdentifier>();
        }
        int from = Math.min(offset, selection.size());
        int to = (int) Math.min((long) from + count, selection.size());
        return new ArrayList<ItemIdentifier>(selection.subList(from, to));
    }

    // ---- host side (stand-in wiring, not called by the plug-ins) ----

    /** Adds a master tab; the first one added is the selected one. */
    public synchronized void addMasterCategoryTab(int masterTab, MultiCategoryItemCollection categories) {
        tabs.put(masterTab, categories);
        selections.put(masterTab, new ArrayList<ItemIdentifier>());
        if (selectedTab == NO_TAB) {
            selectedTab = masterTab;
        }
    }

    public synchronized List<ItemIdentifier> getSelection(int masterTab) {
        List<ItemIdentifier> selection = selections.get(masterTab);
        return selection == null ? Collections.<ItemIdentifier>emptyList()
                : Collections.unmodifiableList(new ArrayList<ItemIdentifier>(selection));
    }

    /** The user selected these categories in a tab; tells the selection listeners if it changed. */
    public void setSelection(int masterTab, Collection<ItemIdentifier> newSelection) {
        synchronized (this) {
            List<ItemIdentifier> selection = selections.get(masterTab);
            if (selection == null) {
                throw new IllegalArgumentException("no master tab " + masterTab);
            }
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
