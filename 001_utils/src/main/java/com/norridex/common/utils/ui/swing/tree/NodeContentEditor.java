package com.norridex.common.utils.ui.swing.tree;

import com.norridex.common.utils.log.Logging;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Class allowing to edit the node name represented by a {@link com.norridex.common.utils.ui.swing.tree.IconNode}.
 */
public class NodeContentEditor extends DefaultCellEditor {
    /*-- Static Class Members ------------------------------------------------*/

    /** Logger */
    private static final Logger log = Logging.getLogger( NodeContentEditor.class);

    /*-- Member Variables ----------------------------------------------------*/

    /** The parent tree */
    protected JTree tree = null;

    /** The currently edited node or <code>null</code>, if there's no node being edited */
    protected IconNode currentlyEdited = null;
    
    /** The previous value of the node being edited */
    private String currentlyEditedPreviousValue = null;
    
    /*-- Public Methods ------------------------------------------------------*/

    /**
     * Create a new instance of the client node content editor, for editing the node name of a
     * specific jtree.
     * @param   tree            The parent tree component
     * @param textField         The text field on which editing occurs
     */
    public NodeContentEditor( JTree tree, JTextField textField) {
        super( textField);

        this.tree = tree;

        //Set the click count to start editing folders to 1
        clickCountToStart = 1;
    }

    /**
     * Returns true if the clicked node (or, for other events, the currently selected node)
     * of the tree is an IconNode whose node content is editable, false otherwise.
     */
    public boolean isCellEditable( EventObject anEvent) {
        TreePath treePath;
        Object obj;
        IconNode node;
        INodeContent nodeContent;

        // For a mouse event, editability depends on the node under the pointer; otherwise on the
        // node at the end of the current selection path.
        if (anEvent instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) anEvent;
            treePath = tree.getPathForLocation( mouseEvent.getX(), mouseEvent.getY());
        } else {
            treePath = tree.getSelectionPath();
        }

        if (treePath != null && (obj = treePath.getLastPathComponent()) != null
                && obj instanceof IconNode) {
            node = (IconNode) obj;
            nodeContent = node.getNodeContent();
            return nodeContent != null ? nodeContent.isEditable() : false;
        }

        return false;
    }

    protected void fireEditingStopped() {
        INodeContent nodeContent;
        String newname;

        // Listeners run first. With a DefaultTreeModel the edited text has already reached
        // IconNode.setUserObject and renamed the content, so getName below returns the new name.
        super.fireEditingStopped();

        //if the edited node is still around --> report an edit after
        //This happens, when the edited node has been removed before the
        //editing finished
        if (currentlyEdited != null) {
            log.debug( "edited done");
            nodeContent = currentlyEdited.getNodeContent();
            newname = nodeContent.getName();

            log.debug( "newName = " +  newname);

            // A false result rejects the edit and restores the name saved when editing began. The
            // NodeContentImpl default returns false, so its subclasses revert every edit unless
            // they override handleEditResult.
            if (!nodeContent.handleEditResult()) {
                // We revert to the previous value
                nodeContent.setName( currentlyEditedPreviousValue);
                // We need to repaint the tree
                tree.revalidate();
                tree.repaint();
            }

            //Clean up..
            currentlyEdited = null;
            // Cleared so that a later stop without a new editing session does nothing.
            currentlyEditedPreviousValue = null;
        }
    }

    protected void fireEditingCanceled() {
        super.fireEditingCanceled();

        //if the edited node is still around --> forget it
        if (currentlyEdited != null) {
            //Clean up..
            currentlyEdited = null;
            // A cancelled edit never reaches the tree, so no revert is needed; only the saved
            // state is dropped.
            currentlyEditedPreviousValue = null;
        }
    }

    public Component getTreeCellEditorComponent( JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        IconNode iconNode;

        // value must be an IconNode with non-null content, or this throws. isCellEditable only
        // admits such nodes, the clicked one for a mouse event or else the selected one.
        iconNode = (IconNode) value;
        currentlyEdited = iconNode;
        // Saved here, before the editor shows, so fireEditingStopped can revert to it.
        currentlyEditedPreviousValue = iconNode.getNodeContent().getName();

        return super.getTreeCellEditorComponent( tree, value, isSelected, expanded, leaf, row);
    }
}
