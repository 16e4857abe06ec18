package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class SpaceToggleKeyAdapter extends KeyAdapter {
    private final JTree tree;
    private CategoryTreePanel categoryTreePanel;

    /**
     * Constructor. <code>categoryTreePanel</code> the category tree panel on which we listen. <code>tree</code> JTree
     * object on which key event is to be listened on.
     */
    public SpaceToggleKeyAdapter(final CategoryTreePanel categoryTreePanel, final JTree tree) {
        this.categoryTreePanel = categoryTreePanel;
        this.tree = tree;
    }

    /**
     * When a whitespace key is typed on the tree, advance the state of the first selected category node and apply
     * that state to the other selected category nodes.
     */
    @Override
    public void keyTyped(final KeyEvent e) {
        // Any whitespace character toggles the selection, not only the space bar.
        if(Character.isWhitespace(e.getKeyChar())) {
            final TreePath[] selectionPaths = tree.getSelectionPaths();
            if(selectionPaths != null) {
                TristateCheckBox.State stateToSet = null;
                for(TreePath path : selectionPaths) {
                    if(path != null) {
                        final Object pathComp = path.getLastPathComponent();
                        if(pathComp instanceof CategoryItemNode) {
                            final CategoryItemNode iconNode = (CategoryItemNode)pathComp;
                            // Only the first category node advances through nextState. Every later
                            // selected node is set to that resulting state, so a mixed selection
                            // ends up uniform. The order follows getSelectionPaths().
                            if(stateToSet == null) {
                                iconNode.nextState();
                                stateToSet = iconNode.getState();
                            } else {
                                iconNode.setState(stateToSet);
                            }
                            ((DefaultTreeModel)tree.getModel()).nodeChanged(iconNode);
                            tree.revalidate();
                            tree.repaint();
                            // Repaints and notifies listeners once per changed node, not once per
                            // key press.
                            categoryTreePanel.fireStateChanged();
                        }
                    }
                }
            }
        }
    }
}
