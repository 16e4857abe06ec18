package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;

/**
 * A popup menu that stays usable with more items than fit on the screen: when shown, the items
 * are laid out top to bottom in as many columns as needed so that no column is taller than the
 * screen the menu opens on.
 */
public class JPopupMenuLong extends JPopupMenu {

    public JPopupMenuLong() {
        super();
        setLayout(new ColumnsLayout());
    }

    @Override
    public void show(Component invoker, int x, int y) {
        ((ColumnsLayout) getLayout()).maxColumnHeight = usableScreenHeight(invoker);
        super.show(invoker, x, y);
    }

    /**
     * Height of the screen the invoker is on, less task bars and the like.
     */
    private static int usableScreenHeight(Component invoker) {
        GraphicsConfiguration gc = invoker != null ? invoker.getGraphicsConfiguration() : null;
        if (gc == null) {
            return Toolkit.getDefaultToolkit().getScreenSize().height;
        }
        Rectangle bounds = gc.getBounds();
        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        return bounds.height - screenInsets.top - screenInsets.bottom;
    }

    /**
     * Lays the components out in columns, top to bottom and then left to right. A column ends
     * before the component that would make it taller than maxColumnHeight (the popup's insets
     * included). Each column is as wide as its widest component, and every component is stretched
     * to that width.
     */
    private static class ColumnsLayout implements LayoutManager {

        int maxColumnHeight = Integer.MAX_VALUE;

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return layout(parent, false);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            layout(parent, true);
        }

        /**
         * Computes the columns and, if <code>apply</code> is set, places the components.
         * Returns the size all columns need, insets included.
         */
        private Dimension layout(Container parent, boolean apply) {
            Insets insets = parent.getInsets();
            int available = maxColumnHeight - insets.top - insets.bottom;
            Component[] components = parent.getComponents();

            int x = insets.left;
            int totalHeight = 0;
            int columnStart = 0;
            while (columnStart < components.length) {
                // Find where this column ends and how wide it is.
                int columnEnd = columnStart;
                int columnHeight = 0;
                int columnWidth = 0;
                while (columnEnd < components.length) {
                    Dimension d = components[columnEnd].getPreferredSize();
                    // A component taller than the screen still gets a column of its own.
                    if (columnEnd > columnStart && columnHeight + d.height > available) {
                        break;
                    }
                    columnHeight += d.height;
                    columnWidth = Math.max(columnWidth, d.width);
                    columnEnd++;
                }
                if (apply) {
                    int y = insets.top;
                    for (int i = columnStart; i < columnEnd; i++) {
                        int height = components[i].getPreferredSize().height;
                        components[i].setBounds(x, y, columnWidth, height);
                        y += height;
                    }
                }
                x += columnWidth;
                totalHeight = Math.max(totalHeight, columnHeight);
                columnStart = columnEnd;
            }
            return new Dimension(x + insets.right, totalHeight + insets.top + insets.bottom);
        }
    }
}
