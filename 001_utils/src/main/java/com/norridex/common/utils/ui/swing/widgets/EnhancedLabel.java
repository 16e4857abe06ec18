package com.norridex.common.utils.ui.swing.widgets;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A JLabel that can also draw its text underlined and struck through, which a plain JLabel only
 * does with HTML. The lines follow the laid-out text, so alignment and clipping ("...") are kept.
 */
public class EnhancedLabel extends JLabel {

    private boolean strike = false;
    private boolean underline = false;

    public EnhancedLabel() {
        super();
    }

    public EnhancedLabel(String text) {
        super(text);
    }

    public void setStrike(boolean strike) {
        if (this.strike != strike) {
            this.strike = strike;
            repaint();
        }
    }

    public void setUnderline(boolean underline) {
        if (this.underline != underline) {
            this.underline = underline;
            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        String text = getText();
        if ((!strike && !underline) || text == null || text.length() == 0) {
            return;
        }

        // Lay the label out the way the UI delegate does, to learn where the text went.
        FontMetrics fm = getFontMetrics(getFont());
        Insets insets = getInsets();
        Rectangle viewR = new Rectangle(insets.left, insets.top,
                                        getWidth() - insets.left - insets.right,
                                        getHeight() - insets.top - insets.bottom);
        Rectangle iconR = new Rectangle();
        Rectangle textR = new Rectangle();
        String clippedText = SwingUtilities.layoutCompoundLabel(this, fm, text, isEnabled() ? getIcon() : getDisabledIcon(),
                                                                getVerticalAlignment(), getHorizontalAlignment(),
                                                                getVerticalTextPosition(), getHorizontalTextPosition(),
                                                                viewR, iconR, textR, getIconTextGap());
        int textWidth = fm.stringWidth(clippedText);
        int baseline = textR.y + fm.getAscent();

        g.setColor(getForeground());
        if (underline) {
            g.drawLine(textR.x, baseline + 1, textR.x + textWidth - 1, baseline + 1);
        }
        if (strike) {
            // Halfway up the lower-case letters.
            int y = baseline - fm.getAscent() / 3;
            g.drawLine(textR.x, y, textR.x + textWidth - 1, y);
        }
    }
}
