package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.cumulus.prefs.FontDetail;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The enhanced text field gives you the opportunity to underline and strike the text.
 */
public class EnhancedTextField extends JTextField {

    /**
     * The screen resolution from toolkit.
     */
    private final int SCREEN_RESOLUTION = Toolkit.getDefaultToolkit().getScreenResolution();

    /**
     * Underline text if <code>true</code>.
     */
    private boolean underline = false;

    /**
     * Strike text if <code>true</code>.
     */
    private boolean strike = false;

    /**
     * Constructs a new <code>EnhancedTextField</code> initialized with the given text.
     *
     * @param text the text.
     */
    public EnhancedTextField( String text) {
        super( text);
    }

    /**
     * Constructs a new <code>EnhancedTextField</code>.
     * A default model is created, the initial string is null,
     * and the number of columns is set to 0.
     */
    public EnhancedTextField() {
        super();
    }

    /**
     * Gets the <code>underline</code> attribute.
     * @return the underline attribute.
     */
    public boolean isUnderline() {
        return underline;
    }

    /**
     * Sets the <code>underline</code> attribute.
     * @param underline the underline attribute.
     */
    public void setUnderline( boolean underline) {
        this.underline = underline;
        // Repaint so the line appears or disappears immediately; the same applies to setStrike.
        repaint();
    }

    /**
     * Gets the <code>strike</code> attribute.
     * @return the strike attribute.
     */
    public boolean isStrike() {
        return strike;
    }

    /**
     * Sets the <code>strike</code> attribute.
     * @param strike the strike attribute.
     */
    public void setStrike( boolean strike) {
        this.strike = strike;
        repaint();
    }

    /**
     * Paint underline and strike out, if needed.
     */
    @Override
    protected void paintComponent( Graphics g) {
        super.paintComponent( g);

        // The underline sits on the baseline: top inset plus font ascent.
        if ( underline) {
            Insets i = getInsets();
            FontMetrics fm = g.getFontMetrics();
            // The line starts at the left inset and spans the width of the whole text in the
            // current font, shifted by the look-and-feel's Button.textShiftOffset.
            Rectangle textRect = new Rectangle( i.left, i.top, fm.stringWidth( getText()), 0);

            // Just draw another line below the text
            g.fillRect(
                    textRect.x + ( (Integer) UIManager.get( "Button.textShiftOffset")).intValue(),
                    textRect.y + fm.getAscent() + ( (Integer) UIManager.get( "Button.textShiftOffset")).intValue(),
                    textRect.width, 1);
        }

        // The strike-out is raised by half the ascent above the baseline. With an ascent of 12 it
        // is drawn 6 pixels above the underline position.
        if ( strike) {
            Insets i = getInsets();
            FontMetrics fm = g.getFontMetrics();
            Rectangle textRect = new Rectangle( i.left, i.top, fm.stringWidth( getText()), 0);

            // Simply draws the strike out !
            g.fillRect(
                    textRect.x + ( (Integer) UIManager.get( "Button.textShiftOffset")).intValue(),
                    textRect.y + fm.getAscent() + ( (Integer) UIManager.get( "Button.textShiftOffset")).intValue() - fm.getAscent() / 2,
                    textRect.width, 1);
        }
    }

    /**
     * Sets the component font.
     * @param fontDetail                 the complete font details.
     * @param adaptFontSizeToLocalResolution set to <code>true</code> is we want to adapt the font size to the screen resolution.
     */
    public void setFont( FontDetail fontDetail, boolean adaptFontSizeToLocalResolution) {
        // Style bits 1 and 2 are Font.BOLD and Font.ITALIC. Bits 4 and 8 only switch the painted
        // lines on or off.
        int style = fontDetail.getStyle();
        // Style bit 8 marks strike out, bit 4 marks underline
        setStrike( ( style & 8) > 0);
        setUnderline( ( style & 4) > 0);

        // Points are scaled to screen pixels and the result is truncated. At 96 dpi, 12 pt becomes
        // 12 * 96 / 72 = 16, and 11 pt becomes 14.67, truncated to 14.
        setFont( new Font( fontDetail.getName(), style & ( Font.BOLD | Font.ITALIC),
                (int) ( fontDetail.getSize() *
                        ( ( adaptFontSizeToLocalResolution ? SCREEN_RESOLUTION / 72.0 : 1))))); // Adapt to current resolution ?
    }
}
