/*
 * Draws every category tree row with one shared tristate check box, copying the label and check
 * state from the node being painted and taking colours from the default renderer.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

class CategoryTreeCellRenderer extends DefaultTreeCellRenderer {

    private TristateCheckBox checkBox;

    CategoryTreeCellRenderer() {
        super();
        // One box is reused for all rows, so each call must reset its text, state, opacity and
        // colours, or values from the last painted row would remain.
        checkBox = new TristateCheckBox("", TristateCheckBox.State.Unselected, true);
        checkBox.setFont(UIManager.getFont("Table.font"));
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if(value instanceof CategoryItemNode) {
            CategoryItemNode setIconNode = (CategoryItemNode) value;
            checkBox.setText(value.toString());
            checkBox.setState(setIconNode.getState());
        } else {
            checkBox.setText("");
            checkBox.setState(TristateCheckBox.State.Unselected);
        }


        // Only a selected row in an enabled tree fills its background; otherwise the box stays
        // transparent over the tree.
        boolean overrideTreeBackgroundColor = sel && tree.isEnabled();
        checkBox.setOpaque(overrideTreeBackgroundColor);
        if(overrideTreeBackgroundColor) {
            checkBox.setBackground(getBackgroundSelectionColor());
        }
        checkBox.setForeground(sel ? getTextSelectionColor() : getTextNonSelectionColor());
        checkBox.setEnabled(tree.isEnabled());

        return checkBox;
    }

}
