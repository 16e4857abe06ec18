/*
 * Shows a grey placeholder string in a text field while its text is empty. Unlike the list and
 * text area variants, it fills the background, lets the UI delegate paint, and then draws the
 * placeholder on top. Setting the placeholder text revalidates and repaints at once, so the change
 * is visible immediately.
 */
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import com.norridex.common.utils.obj.Str;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class JTextFieldExtended extends JTextField implements BackgroundLabel {

    protected String backgroundText;
    private Color bgColor = Color.gray;

    public JTextFieldExtended() {
        super();
    }

    public JTextFieldExtended(int columns) {
        super(columns);
    }

    public JTextFieldExtended(String text) {
        super(text);
    }

    public JTextFieldExtended(String text, int columns) {
        super(text, columns);
    }

    public JTextFieldExtended(Document doc, String text, int columns) {
        super(doc, text, columns);
    }

    public String getBackgroundText() {
        return backgroundText;
    }

    public void setBackgroundText(String backgroundText) {
        this.backgroundText = backgroundText;
        this.revalidate();
        this.repaint();
    }

    public Color getBackgroundTextColor() {
        return bgColor;
    }

    /**
     * Null is ignored, so the colour is never null; a new colour shows on the next repaint.
     */
    public void setBackgroundTextColor(Color bgColor){
        if (bgColor != null){
            this.bgColor = bgColor;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {

        if (ui != null) {
            // Opacity is turned off before the delegate paints and restored at the end, so the
            // delegate does not repaint the background this method already filled.
            boolean oldBackgroundStatus = this.isOpaque();
            this.setOpaque(false);
            if(oldBackgroundStatus){
                // Fill the background ourselves, the UI delegate now paints transparently
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            super.paintComponent(g);
            // Drawn after the delegate, so it appears on top; x is the left inset plus 2 and the
            // baseline is the top inset plus the ascent, e.g. insets (2, 3) with ascent 12 give
            // (5, 14).
            if ((! Str.isEmpty(backgroundText)) && Str.isEmpty(getText())) {
                Color foreground = getForeground();
                g.setColor(bgColor);
                Insets insets = getInsets();
                g.drawString(backgroundText, insets.left + 2, insets.top + getFontMetrics(getFont()).getAscent());
                g.setColor(foreground);
            }
            this.setOpaque(oldBackgroundStatus);
        }
    }
}
