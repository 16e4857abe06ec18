/*
 * Renders permission-tree rows by reconfiguring one shared JLabel on every call and returning it,
 * instead of the renderer itself. Permission nodes get plain or italic text depending on whether
 * they are inherited. Table nodes get bold text and, if enabled at construction, a small downward
 * triangle drawn to the right of the text. Because the same label is always returned, anything
 * that reads it afterwards sees the state left by the most recent call.
 */
package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

class PermissionsTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Fixed at construction; decides whether table rows carry the arrow icon.
     */
    private boolean showArrowIcon;

    /**
     * A single label reused for every row; each call overwrites its text, font, icon, opacity and
     * colours.
     */
    private JLabel label;

    private Font fontPermission;
    private Font fontTableName;
    private Font fontPermissionInherited;

    private Icon arrowIcon;

    PermissionsTreeCellRenderer(boolean showArrowIcon) {
        this.showArrowIcon = showArrowIcon;

        arrowIcon = new ArrowIcon();

        label = new JLabel();
        // A 5-pixel left and right border, text placed left of the icon and a 6-pixel gap; the
        // panel's click hit-testing reads this same border and gap.
        label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setIconTextGap(6);

        // All three fonts derive from the label's default font, so they differ only in style.
        fontPermission = label.getFont();
        fontTableName = fontPermission.deriveFont(Font.BOLD);
        fontPermissionInherited = fontPermission.deriveFont(Font.ITALIC);
    }

    public JLabel getRenderer() {
        return label;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value instanceof PermissionsIconNode) {
            PermissionsIconNode permissionsIconNode = (PermissionsIconNode)value;

            label.setText(value.toString());
            label.setFont(permissionsIconNode.isInherited()?fontPermissionInherited:fontPermission);
            // Clearing the icon stops a label last used for a table row from keeping the arrow.
            label.setIcon(null);
        } else if (value instanceof TablePermissionsIconNode) {
            label.setText(value.toString());
            label.setFont(fontTableName);
            label.setIcon(showArrowIcon?arrowIcon:null);
        } else {
            // Any other value renders with empty text.
            label.setText("");
        }

        // The background is painted only for a selected row in an enabled tree; otherwise the
        // label is transparent and the tree's own background, such as the disabled colour set by
        // the panel, shows through.
        boolean overrideTreeBackgroundColor = sel && tree.isEnabled();
        label.setOpaque(overrideTreeBackgroundColor);
        if (overrideTreeBackgroundColor) {
            label.setBackground(getBackgroundSelectionColor());
        }

        label.setForeground(sel?getTextSelectionColor():getTextNonSelectionColor());

        return label;
    }

    /**
     * An 8x8 triangle with its flat edge on top and its apex at the bottom centre.
     */
    private static class ArrowIcon implements Icon {

        protected int width = 8, height = 8;

        public int getIconWidth() {
            return width;
        }

        public int getIconHeight() {
            return height;
        }

        public void paintIcon(Component component, Graphics g, int x, int y) {
            Color bg = component.getBackground();
            Color light = bg.brighter();
            Color shade = UIManager.getColor("ComboBox.buttonShadow");

            int w = width;
            int h = height;
            // With width 8, m is 4, so the apex sits at (x+4, y+8).
            int m = w / 2;

            g.setColor(shade);
            g.drawLine(x, y, x + w, y);
            g.drawLine(x, y, x + m, y + h);

            g.setColor(light);
            g.drawLine(x + w, y, x + m, y + h);

            g.setColor(shade);
            g.fillPolygon(new int[]{x, x + w, x + m}, new int[]{y, y, y + h}, 3);
        }
    }

}
