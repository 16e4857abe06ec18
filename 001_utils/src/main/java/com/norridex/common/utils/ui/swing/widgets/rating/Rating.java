/*
 * Draws a row of star outlines, filling the first value stars, and turns mouse presses and key
 * presses into value changes. Every change, from either input or a caller, goes through setValue,
 * which clamps the value, repaints only when it really changed, and then notifies the change
 * listeners. The star size and gap are shared by the layout in getPreferredSize, the hit test in
 * starAt and the drawing in paintComponent, so a click always lands on the star drawn there. A
 * focus listener repaints so that the focus frame appears and disappears.
 */
package com.norridex.common.utils.ui.swing.widgets.rating;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A row of stars showing a rating from 0 (unrated) to maxStars. Clicking a star sets the rating
 * to it, clicking the star of the current rating clears it. With the focus, the arrow keys step
 * the rating, a digit sets it and Backspace or Delete clear it. Every change of the value fires a
 * ChangeEvent.
 */
public class Rating extends JComponent {

    /**
     * Changing either constant moves the hit areas, the preferred size and the painted stars
     * together.
     */
    private static final int STAR_SIZE = 14;
    private static final int STAR_GAP = 2;

    private final int maxStars;
    private int value;

    protected transient ChangeEvent changeEvent;

    /**
     * @param maxStars the number of stars
     * @param value the rating shown first, 0 for none
     */
    public Rating(int maxStars, int value) {
        // A negative count becomes 0, which means no stars are drawn and clamp pins every value to
        // 0. This assignment must come before the clamp call below, because clamp reads maxStars.
        this.maxStars = Math.max(0, maxStars);
        this.value = clamp(value);
        setFocusable(true);
        setOpaque(false);
        setForeground(UIManager.getColor("Label.foreground"));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!isEnabled() || !SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                // Taking the focus on a click makes the keys work right away and shows the focus
                // frame.
                requestFocusInWindow();
                int star = starAt(e.getX());
                if (star > 0) {
                    // Pressing the star of the current rating clears it. For example, with a value
                    // of 3, a press on star 3 sets 0 and a press on star 2 sets 2.
                    setValue(star == getValue() ? 0 : star);
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (!isEnabled()) {
                    return;
                }
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_RIGHT:
                    case KeyEvent.VK_UP:
                        // setValue clamps, so stepping past maxStars or below 0 leaves the value
                        // unchanged and fires nothing.
                        setValue(getValue() + 1);
                        break;
                    case KeyEvent.VK_LEFT:
                    case KeyEvent.VK_DOWN:
                        setValue(getValue() - 1);
                        break;
                    case KeyEvent.VK_BACK_SPACE:
                    case KeyEvent.VK_DELETE:
                        setValue(0);
                        break;
                    // Other keys return before consume, so they stay unconsumed, including digits.
                    // A digit above maxStars is clamped: '9' with 5 stars sets 5.
                    default:
                        char c = e.getKeyChar();
                        if (c >= '0' && c <= '9') {
                            setValue(c - '0');
                        }
                        return;
                }
                e.consume();
            }
        });
        // The focus is shown as a frame, so it must be repainted when it comes and goes.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
    }

    public int getMaxStars() {
        return maxStars;
    }

    /**
     * The rating, 0 when unrated.
     */
    public int getValue() {
        return value;
    }

    /**
     * Sets the rating, kept within 0..maxStars, and notifies the listeners if it changed.
     */
    public void setValue(int value) {
        int newValue = clamp(value);
        if (newValue != this.value) {
            this.value = newValue;
            repaint();
            fireStateChanged();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    /**
     * The listener array holds class and listener pairs and is walked from its end. One
     * ChangeEvent is created lazily and reused for every notification.
     */
    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(maxStars, value));
    }

    /**
     * The star (1..maxStars) under the x position, or 0 if none.
     */
    private int starAt(int x) {
        // Example with a left inset of 0: x = 20 gives offset 20, and 20 / 16 + 1 gives star 2. A
        // press in the gap after a star counts toward that star.
        int offset = x - getInsets().left;
        if (offset < 0) {
            return 0;
        }
        int star = offset / (STAR_SIZE + STAR_GAP) + 1;
        return star <= maxStars ? star : 0;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Insets insets = getInsets();
        // The gaps lie only between stars. Five stars give 5 * 14 + 4 * 2 = 78 pixels, and the 2
        // extra pixels leave room for the focus frame.
        int width = maxStars * STAR_SIZE + Math.max(0, maxStars - 1) * STAR_GAP;
        return new Dimension(insets.left + width + insets.right + 2, insets.top + STAR_SIZE + insets.bottom + 2);
    }

    @Override
    public Dimension getMinimumSize() {
        return isMinimumSizeSet() ? super.getMinimumSize() : getPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // Drawing on a copy keeps the antialiasing hint from reaching the caller's Graphics; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Insets insets = getInsets();
        // Stars are centred vertically. When the component is too short, they start at the top
        // inset.
        int y = insets.top + Math.max(0, (getHeight() - insets.top - insets.bottom - STAR_SIZE) / 2);
        // Falls back to gray when the look and feel has no colour under that key.
        Color filled = isEnabled() ? getForeground() : UIManager.getColor("Label.disabledForeground");
        if (filled == null) {
            filled = Color.gray;
        }
        for (int i = 0; i < maxStars; i++) {
            Polygon star = createStar(insets.left + i * (STAR_SIZE + STAR_GAP), y, STAR_SIZE);
            if (i < value) {
                g2.setColor(filled);
                g2.fillPolygon(star);
            } else {
                g2.setColor(Color.gray);
                g2.drawPolygon(star);
            }
        }
        if (isFocusOwner()) {
            g2.setColor(Color.gray);
            g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
        g2.dispose();
    }

    /**
     * A five-pointed star in the square at (x, y) of the given size, pointing up.
     */
    private static Polygon createStar(int x, int y, int size) {
        Polygon star = new Polygon();
        double centerX = x + size / 2d;
        // The lowest tips reach only about 0.81 of the outer radius below the centre, so the
        // centre is moved down by size/20 to even out the margins. With size 14, the shift is 0.7
        // pixels.
        double centerY = y + size / 2d + size / 20d;
        double outer = size / 2d;
        double inner = outer * 0.4;
        // Ten points 36 degrees apart, starting straight up, alternate between tips at the outer
        // radius and inner corners at 0.4 of it.
        for (int i = 0; i < 10; i++) {
            double radius = i % 2 == 0 ? outer : inner;
            double angle = -Math.PI / 2 + i * Math.PI / 5;
            star.addPoint((int) Math.round(centerX + radius * Math.cos(angle)),
                          (int) Math.round(centerY + radius * Math.sin(angle)));
        }
        return star;
    }
}
