/*
 * Gives a combo box a grey placeholder text shown in its closed display area while no item is
 * selected. Every renderer, whether installed by the look-and-feel or set by the caller, is
 * wrapped by an inner renderer that returns a fixed-colour label in that case and otherwise
 * delegates to the wrapped one. The label ignores later colour changes, so the placeholder keeps
 * the colour given by setBackgroundTextColor.
 */
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import com.norridex.common.utils.obj.Str;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JComboBoxExtended extends JComboBox implements BackgroundLabel {

    protected String backgroundText;
    protected Color bgColor = Color.gray;

    public JComboBoxExtended() {
        super();
        initRenderer();
    }

    public JComboBoxExtended(Object[] items) {
        super(items);
        initRenderer();
    }

    public JComboBoxExtended(Vector items) {
        super(items);
        initRenderer();
    }

    public JComboBoxExtended(ComboBoxModel aModel) {
        super(aModel);
        initRenderer();
    }

    public String getBackgroundText() {
        return backgroundText;
    }

    public void setBackgroundText(String backgroundText) {
        this.backgroundText = backgroundText;
    }

    public Color getBackgroundTextColor() {
        return bgColor;
    }

    public void setBackgroundTextColor(Color bgColor) {
        // Null is ignored, so the colour is never null.
        if (bgColor != null) {
            this.bgColor = bgColor;
        }
    }

    private void initRenderer() {
        // Called after the super constructor, so the wrapper goes around whatever renderer the
        // look-and-feel installed.
        super.setRenderer(new Renderer(getRenderer()));
    }

    @Override
    public void setRenderer(ListCellRenderer aRenderer) {
        // Once the wrapper is in place, a new renderer is placed inside a fresh wrapper, so the
        // placeholder keeps working after setRenderer.
        if (renderer instanceof Renderer) {
            super.setRenderer(new Renderer(aRenderer));
        } else {
            super.setRenderer(aRenderer);
        }
    }

    private class Renderer extends DefaultListCellRenderer {

        private ListCellRenderer listCellRenderer;

        public Renderer(ListCellRenderer listCellRenderer) {
            this.listCellRenderer = listCellRenderer;
        }

        public void setListCellRenderer(ListCellRenderer listCellRenderer) {
            this.listCellRenderer = listCellRenderer;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Placeholder only for the closed box's display cell: index -1 is the current-value
            // area, the popup must be hidden, nothing selected and the text non-empty; every other
            // cell uses the wrapped renderer.
            if (value == null && !Str.isEmpty(backgroundText)
                    && index == -1 && !isPopupVisible()) {

                // Use the default rendering to obtain the background colour
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // Prepare a MyLabel
                MyLabel l = new MyLabel(backgroundText, bgColor, label.getBackground());
                l.setOpaque(false);
                // Indent the background text slightly
                l.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
                return l;
            } else {
                return listCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        }
    }


    /**
     * Colours are set once through super; the overridden setters then discard any later
     * setForeground or setBackground call, such as one made by the look-and-feel while painting
     * the current value.
     */
    private static class MyLabel extends JLabel {

        public MyLabel(String text, Color fg, Color bg) {
            super(text);
            super.setForeground(fg);
            super.setBackground(bg);
        }

        @Override
        public void setBackground(Color bg) {
            // Noop
        }

        @Override
        public void setForeground(Color fg) {
            // Noop
        }
    }
}
