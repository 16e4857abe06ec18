package com.norridex.common.utils.ui.swing.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Simple class helping to implement the {@link com.norridex.common.utils.ui.swing.tree.INodeContent}
 * interface. The simplest thing you would need is a contructor of type SampleNodeContent( String
 * name). The rest is optional. <br> <code> public class SampleNodeContent extends NodeContentImpl
 * {<br><br> protected SampleNodeContent( String name) { super( name); }   // Returns the name
 * attached to the node <br> public String getName() { return name; }     // Sets the name attached
 * to the node after editing <br> public void setName( String name) { this.name = name;
 * handleEditResult(); }     // This optional handler makes sure that you don't edit nodes when
 * there's more than one folder editing still going on <br> public boolean isEditable() { return
 * true; }     // This handler is notified when user has stop editing a folder name <br> public
 * boolean handleEditResult() { return true; }<br> }</code>
 */
public abstract class NodeContentImpl
        implements INodeContent {
    /*-- Member Variables ----------------------------------------------------*/

    /** Name of the node */
    protected String name = null;

    /*-- Public Methods ------------------------------------------------------*/

    public NodeContentImpl( String name) {
        // name may be null. toString returns the name, and that is the text the tree shows for the
        // node.
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName( String name) {
        // Only stores the name. Accepting or rejecting it is left to handleEditResult, which the
        // editor calls after this.
        this.name = name;
    }

    public JPanel getJPanel() {
        return null;
    }

    public JPopupMenu getJPopupMenu() {
        return null;
    }

    public boolean supportsJPopupMenu() {
        return false;
    }

    public boolean supportsJPanel() {
        return false;
    }

    public boolean supportsDragAndDrop() {
        // Default implementation: No support for drag and drop
        return false;
    }

    /**
     * Default implementation: No support for drag and drop
     */
    public Object getDnDObject() {
        // Returns null rather than an empty array. Callers are expected to check
        // supportsDragAndDrop first.
        return null;
    }

    /**
     * Default implementation: No support for drag and drop
     */
    public DataFlavor[] getDnDFlavors() {
        // Null here means no flavors are offered; it is not an empty array.
        return null;
    }

    /**
     * Default implementation: do nothing
     */
    public void dragDropEnd( DragSourceDropEvent dropEvent) {
    }

    /**
     * Default implementation: No support for drag and drop
     */
    public boolean supportsDnDropFor( DataFlavor[] currentDataFlavors, int dropAction) {
        return false;
    }

    /**
     * Default implementation: do nothing
     * @param   t               A transferable object, which content should be handled for dnd
     */
    public void handleDrop( Transferable t)
            throws Exception {
    }

    /**
     * Edit is not allowed per default.
     */
    public boolean isEditable() {
        // False makes NodeContentEditor.isCellEditable refuse to start editing the node.
        return false;
    }

    /**
     * For editable, per default return false, so that we don't allow to edit nodes
     */
    public boolean handleEditResult() {
        // False makes NodeContentEditor put the previous name back. A subclass that enables
        // isEditable must also return true here, or every edit is reverted.
        return false;
    }

    /**
     * Default implementation, just delegating to {@link com.norridex.common.utils.ui.swing.tree.INodeContent#getName}
     * @return  The name as returned by {@link com.norridex.common.utils.ui.swing.tree.INodeContent#getName}
     */
    public String toString() {
        // Default implementation just returns the name of the node
        return getName();
    }

    /**
     * Default implementation: Returns no actions
     * @return  null
     */
    public Action[] getActions() {
        // Null, not an empty array, stands for no actions here and in getRemoveActions.
        return null;
    }

    /**
     * Default implementation: Returns no actions
     * @return  null
     */
     public Action[] getRemoveActions() {
        return null;
    }
}
