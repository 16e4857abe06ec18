package com.norridex.common.utils.ui.swing.treetable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A tree model with columns. Column 0 is the tree itself; the other columns show values of the
 * nodes. The defaults show a DefaultMutableTreeNode's user object in column 0 and nothing else,
 * so subclasses override getValueAt for their columns.
 */
@SuppressWarnings("serial")
public class DefaultTreeTableModel extends DefaultTreeModel {

    private String[] columnNames;

    public DefaultTreeTableModel(TreeNode root, String[] columnNames) {
        super(root);
        this.columnNames = columnNames;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Column 0 holds the tree, so it reports this model's own class.
     */
    public Class getColumnClass(int column) {
        return (column == 0) ? DefaultTreeTableModel.class : Object.class;
    }

    public Object getValueAt(Object node, int column) {
        if (column != 0) {
            return null;
        }

        return (node instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) node).getUserObject() : node;
    }

    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    public void setValueAt(Object value, Object node, int column) {
        // read-only by default
    }
}
