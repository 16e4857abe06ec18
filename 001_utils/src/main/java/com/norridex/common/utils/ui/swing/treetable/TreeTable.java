package com.norridex.common.utils.ui.swing.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose first column is a tree. Its model is a TreeTableModelAdapter over the given
 * DefaultTreeTableModel; a click on a row's expand handle opens or closes that row.
 */
@SuppressWarnings("serial")
public class TreeTable extends JTable {

    private TreeTableCellRenderer tree;

    public TreeTable(DefaultTreeTableModel treeTableModel) {
        super();

        tree = new TreeTableCellRenderer(treeTableModel);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

        setDefaultRenderer(DefaultTreeTableModel.class, tree);
        setShowGrid(false);
        setIntercellSpacing(new java.awt.Dimension(0, 0));
        tree.setRowHeight(getRowHeight());

        // the tree paints the selection of the table's rows
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                tree.setSelectionRows(getSelectedRows());
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                toggleOnHandle(e);
            }
        });
    }

    public JTree getTree() {
        return tree;
    }

    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);

        if ((tree != null) && (tree.getRowHeight() != rowHeight)) {
            tree.setRowHeight(rowHeight);
        }
    }

    /**
     * A press left of a row's label in the tree column expands or collapses that row.
     */
    private void toggleOnHandle(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());

        if ((row == -1) || (column == -1) || (getColumnClass(column) != DefaultTreeTableModel.class)) {
            return;
        }

        TreePath path = tree.getPathForRow(row);
        Rectangle labelBounds = tree.getRowBounds(row);
        int x = e.getX() - getCellRect(row, column, true).x;

        if ((path != null) && (labelBounds != null) && (x < labelBounds.x) && !tree.getModel().isLeaf(path.getLastPathComponent())) {
            if (tree.isExpanded(path)) {
                tree.collapsePath(path);
            } else {
                tree.expandPath(path);
            }

            setRowSelectionInterval(row, row);
        }
    }

    /**
     * The tree, painted one row at a time: it is moved up so that the wanted row shows in the
     * cell.
     */
    private class TreeTableCellRenderer extends JTree implements TableCellRenderer {
        private int visibleRow;

        TreeTableCellRenderer(DefaultTreeTableModel model) {
            super(model);

            if (getCellRenderer() instanceof DefaultTreeCellRenderer) {
                ((DefaultTreeCellRenderer) getCellRenderer()).setBackgroundNonSelectionColor(null);
            }
        }

        @Override
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, TreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;

            return this;
        }
    }
}
