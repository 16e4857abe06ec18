/*
 * Shows a grey placeholder string in a text area while its text is empty. paintComponent fills the
 * background itself when opaque, draws the placeholder at the top-left inside the insets, then
 * paints the text through the UI delegate with opacity briefly switched off so neither the fill
 * nor the placeholder is erased.
 */
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import com.norridex.common.utils.obj.Str;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class JTextAreaExtended extends JTextArea  implements BackgroundLabel{

    protected String backgroundText;
    private Color bgColor = Color.gray;

    public JTextAreaExtended() {
        super();
    }

    public JTextAreaExtended(int rows, int columns) {
        super(rows, columns);
    }

    public JTextAreaExtended(String text) {
        super(text);
    }

    public JTextAreaExtended(String text, int rows, int columns) {
        super(text, rows, columns);
    }

    public JTextAreaExtended(Document doc) {
        super(doc);
    }

    public JTextAreaExtended(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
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
     * Null is ignored; new placeholder text or colour appears on the next repaint.
     */
    public void setBackgroundTextColor(Color bgColor){
        if (bgColor != null){
            this.bgColor = bgColor;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {

        if (ui != null) {

            // Fill the background ourselves if the component is opaque
            boolean opaque = false;
            if (isOpaque()){
                opaque = true;
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }

            // Needs both a non-empty placeholder and empty content; the baseline sits one font
            // ascent below the top inset, e.g. top inset 2 and ascent 12 give y = 14.
            if ((! Str.isEmpty(backgroundText)) && Str.isEmpty(getText())) {
                Color c = getForeground();
                g.setColor(bgColor);
                Insets insets = getInsets();
                g.drawString(backgroundText, insets.left + 2, insets.top + getFontMetrics(getFont()).getAscent());
                g.setColor(c);
            }

            // With opaque false the UI delegate skips its own background fill, which would
            // otherwise cover the placeholder.
            setOpaque(false);
            // Paint the text
            super.paintComponent(g);
            // Reset original opaque value.
            setOpaque(opaque);
        }
    }
}
