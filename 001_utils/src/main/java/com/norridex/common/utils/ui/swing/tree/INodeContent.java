package com.norridex.common.utils.ui.swing.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The content of an IconNode: its name, and what the node offers for editing, panels, popup
 * menus, actions and drag and drop. NodeContentImpl has defaults for everything but the name.
 */
public interface INodeContent {

    String getName();

    /**
     * Called by the editor with the edited name, before handleEditResult.
     */
    void setName(String name);

    boolean isEditable();

    /**
     * @return false to have the editor restore the previous name
     */
    boolean handleEditResult();

    JPanel getJPanel();

    JPopupMenu getJPopupMenu();

    boolean supportsJPopupMenu();

    boolean supportsJPanel();

    boolean supportsDragAndDrop();

    Object getDnDObject();

    DataFlavor[] getDnDFlavors();

    void dragDropEnd(DragSourceDropEvent dropEvent);

    boolean supportsDnDropFor(DataFlavor[] currentDataFlavors, int dropAction);

    void handleDrop(Transferable t) throws Exception;

    Action[] getActions();

    Action[] getRemoveActions();
}
