/*
 * Adds an arrow icon to the plain header cell to show how a TableSorter model sorts. Each cell's
 * view column is converted to a model column and compared first with the sorter's primary sort
 * descriptor, giving an 8-pixel triangle, then with its secondary one, giving a 6-pixel triangle.
 * Tables with any other model get no icon.
 */
package com.norridex.common.utils.ui.swing.tables;

import com.norridex.cumulus.constants.SortDirection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * A header cell that shows the sorting of a TableSorter model: a large arrow on the primary sort
 * column and a small one on the secondary. Up means ascending.
 */
@SuppressWarnings("serial")
public class SortHeaderRenderer extends DefaultHeaderRenderer {

    public SortHeaderRenderer() {
        setHorizontalTextPosition(JLabel.LEFT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        Icon icon = null;

        if ((table != null) && (table.getModel() instanceof TableSorter)) {
            TableSorter sorter = (TableSorter) table.getModel();
            int modelColumn = table.convertColumnIndexToModel(column);

            // When both descriptors name the same column, the primary one wins.
            if (isSortedBy(sorter.getPrimarySortDescriptor(), modelColumn)) {
                icon = new ArrowIcon(sorter.getPrimarySortDescriptor().getSortDirection(), 8);
            } else if (isSortedBy(sorter.getSecondarySortDescriptor(), modelColumn)) {
                icon = new ArrowIcon(sorter.getSecondarySortDescriptor().getSortDirection(), 6);
            }
        }

        // Setting null clears the arrow left by an earlier cell, since one renderer instance
        // paints every header cell.
        setIcon(icon);

        return this;
    }

    private boolean isSortedBy(TableSorter.SortDescriptor descriptor, int modelColumn) {
        return (descriptor != null) && (descriptor.getColumn() == modelColumn);
    }

    /**
     * A filled triangle drawn in the header's foreground colour.
     */
    private static class ArrowIcon implements Icon {
        private boolean ascending;
        private int size;

        ArrowIcon(SortDirection direction, int size) {
            // Any direction other than DESCENDING, null included, draws an up arrow.
            this.ascending = direction != SortDirection.DESCENDING;
            this.size = size;
        }

        public int getIconWidth() {
            return size;
        }

        public int getIconHeight() {
            return size;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Color color = (c != null) ? c.getForeground() : Color.black;
            int half = size / 2;
            // Centres a triangle of height half vertically. Size 8 gives half 4 and top y+2, so
            // the triangle spans y+2 to y+6.
            int top = y + (size - half) / 2;
            int[] xs = { x, x + size, x + half };
            // Ascending puts the base at the bottom and the tip on top, so the arrow points up.
            int[] ys = ascending ? new int[] { top + half, top + half, top } : new int[] { top, top, top + half };

            g.setColor(color);
            g.fillPolygon(xs, ys, 3);
        }
    }
}
