/*
 * Shows a grey placeholder string inside a list whose model is empty. paintComponent fills the
 * background itself, draws the placeholder, then lets the UI delegate paint with opacity briefly
 * switched off so the fill and placeholder are not painted over.
 */
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import com.norridex.common.utils.obj.Str;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

public class JListExtended extends JList implements BackgroundLabel {
    protected String backgroundText;
    protected Color bgColor = Color.gray;

    public JListExtended() {
        super();
    }

    public JListExtended(Object[] listData) {
        super(listData);
    }

    public JListExtended(Vector listData) {
        super(listData);
    }

    public JListExtended(ListModel dataModel) {
        super(dataModel);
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

    /**
     * Null is ignored; a new text or colour takes effect on the next repaint.
     */
    public void setBackgroundTextColor(Color bgColor) {
        if (bgColor != null) {
            this.bgColor = bgColor;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {

        if (ui != null) {

            boolean opaque = false;
            if (isOpaque()) {
                opaque = true;
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }

            // Draw the background text while the list is empty
            if (!Str.isEmpty(backgroundText) && getModel().getSize() <= 0) {
                Color c = getForeground();
                g.setColor(bgColor);
                Insets insets = getInsets();
                g.drawString(backgroundText, insets.left + 2, insets.top + getFontMetrics(getFont()).getAscent());
                g.setColor(c);
            }

            // While opaque is false the UI delegate does not fill the background, so the
            // placeholder survives; the original flag is restored afterwards.
            setOpaque(false);
            super.paintComponent(g);
            // Reset original opaque value.
            setOpaque(opaque);
        }

    }
}
