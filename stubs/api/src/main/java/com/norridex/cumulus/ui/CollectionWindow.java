// Stand-in of the host's Java API (the host cannot be had): a collection window with its panes.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.MultiItemCollection;

/**
 * A collection window: a record pane (the records of the open catalogs with the user's
 * selection) and a categories pane (the category tree with its selection). Panes are found by
 * their IDs; a selection change in either pane is sent to the application's selection listeners.
 */
public class CollectionWindow {

    public static final int PANE_ID_CATEGORIES = 1;

    /** Stand-in: the ID of the window's main (and only) record pane. */
    public static final int PANE_ID_RECORDS = 2;

    private final int id;
    private final MultiItemPane mainRecordPane;
    private final CategoriesPane categoriesPane;
    private volatile int lastFocusedRecordItemPaneID = PANE_ID_RECORDS;

    /**
     * @param id the window's ID within the application
     * @param records the records the window shows
     * @param viewSet the name of the record view set the window shows them with
     */
    public CollectionWindow(int id, MultiItemCollection records, String viewSet) {
        this.id = id;
        this.mainRecordPane = new MultiItemPane(this, records, viewSet);
        this.categoriesPane = new CategoriesPane(this);
    }

    public int getLastFocusedRecordItemPaneID() {
        return lastFocusedRecordItemPaneID;
    }

    public MultiItemPane getMainRecordPane() {
        return mainRecordPane;
    }

    /** @return the pane with the given ID (a MultiItemPane or the CategoriesPane), or null */
    public Object getPane(int paneID) {
        switch (paneID) {
            case PANE_ID_CATEGORIES:
                return categoriesPane;
            case PANE_ID_RECORDS:
                return mainRecordPane;
            default:
                return null;
        }
    }

    // ---- host side (stand-in wiring, not called by the plug-ins) ----

    public int getID() {
        return id;
    }

    public CategoriesPane getCategoriesPane() {
        return categoriesPane;
    }

    /** Called by the panes when their selection changed. */
    void selectionChanged() {
        Application.getInstance().fireSelectionChanged(id);
    }
}
