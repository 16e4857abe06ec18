package com.norridex.common.utils.ui.swing.treetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Shows a DefaultTreeTableModel as a table with one row per visible tree row. Expanding or
 * collapsing the tree and changes of the tree model change the rows.
 */
@SuppressWarnings("serial")
public class TreeTableModelAdapter extends AbstractTableModel {

    private JTree tree;
    private DefaultTreeTableModel treeTableModel;

    public TreeTableModelAdapter(DefaultTreeTableModel treeTableModel, JTree tree) {
        this.tree = tree;
        this.treeTableModel = treeTableModel;

        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                fireTableDataChanged();
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });

        // The tree updates its rows from the same events, so the table follows afterwards.
        treeTableModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeNodesInserted(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeStructureChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
        });
    }

    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return treeTableModel.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return treeTableModel.getColumnClass(column);
    }

    public int getRowCount() {
        return tree.getRowCount();
    }

    /**
     * @return the tree node shown in the row, or null for a row outside the tree
     */
    public Object getElement(int row) {
        TreePath treePath = tree.getPathForRow(row);

        return (treePath == null) ? null : treePath.getLastPathComponent();
    }

    public Object getValueAt(int row, int column) {
        Object node = getElement(row);

        return (node == null) ? null : treeTableModel.getValueAt(node, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Object node = getElement(row);

        return (node != null) && treeTableModel.isCellEditable(node, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Object node = getElement(row);

        if (node != null) {
            treeTableModel.setValueAt(value, node, column);
        }
    }

    private void delayedFireTableDataChanged() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireTableDataChanged();
            }
        });
    }
}
