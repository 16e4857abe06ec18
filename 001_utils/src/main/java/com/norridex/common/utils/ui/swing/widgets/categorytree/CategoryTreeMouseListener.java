/*
 * Turns a mouse click on the tree's selected row into the next check state of that category node,
 * then refreshes the tree and notifies the owning panel.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class CategoryTreeMouseListener extends MouseAdapter {
    private CategoryTreePanel categoryTreePanel;

    /**
     * Constructor. <code>categoryTreePanel</code> the category tree panel on which we listen.
     */
    public CategoryTreeMouseListener(final CategoryTreePanel categoryTreePanel) {
        this.categoryTreePanel = categoryTreePanel;
    }

    /**
     * Advances the state of the clicked category node.
     */
    @Override
    public void mouseClicked(final MouseEvent e) {
        final Component component = e.getComponent();
        if(component != null && component instanceof JTree) {
            final JTree tree = (JTree)component;
            final TreePath path = tree.getSelectionPath();
            if(path != null) {
                // The row of the current selection is used, not the row under the pointer, so the
                // node changes only when the click lands inside that row's bounds.
                final Rectangle bounds = tree.getRowBounds(tree.getRowForPath(path));
                final Object pathComp = path.getLastPathComponent();
                if(bounds.contains(e.getPoint()) && pathComp instanceof CategoryItemNode) {
                    final CategoryItemNode iconNode = (CategoryItemNode)pathComp;
                    iconNode.nextState();
                    ((DefaultTreeModel)tree.getModel()).nodeChanged(iconNode);
                    tree.revalidate();
                    tree.repaint();
                    categoryTreePanel.fireStateChanged();
                }
            }
        }
    }
}
