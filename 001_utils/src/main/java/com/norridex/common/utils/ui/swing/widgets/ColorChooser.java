package com.norridex.common.utils.ui.swing.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A button showing a swatch of the current colour. Pressing it opens the standard colour dialog
 * with the given title; choosing a different colour there updates the swatch and notifies the
 * change listeners. Cancelling the dialog changes nothing.
 */
public class ColorChooser extends JPanel {

    private static final int SWATCH_WIDTH = 24;
    private static final int SWATCH_HEIGHT = 12;

    private Color color;
    private final JButton button;
    private transient ChangeEvent changeEvent;

    public ColorChooser(Color initialColor, final String dialogTitle) {
        super(new BorderLayout());
        this.color = initialColor != null ? initialColor : Color.black;
        button = new JButton(new SwatchIcon());
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color chosen = JColorChooser.showDialog(ColorChooser.this, dialogTitle, color);
                if (chosen != null && !chosen.equals(color)) {
                    color = chosen;
                    button.repaint();
                    fireStateChanged();
                }
            }
        });
        add(button, BorderLayout.CENTER);
    }

    public Color getColor() {
        return color;
    }

    /**
     * The listener is told when the user picked another colour.
     */
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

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

    private class SwatchIcon implements Icon {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // A disabled button shows an empty frame.
            g.setColor(c.isEnabled() ? color : c.getBackground());
            g.fillRect(x, y, SWATCH_WIDTH, SWATCH_HEIGHT);
            g.setColor(c.getForeground());
            g.drawRect(x, y, SWATCH_WIDTH - 1, SWATCH_HEIGHT - 1);
        }

        public int getIconWidth() {
            return SWATCH_WIDTH;
        }

        public int getIconHeight() {
            return SWATCH_HEIGHT;
        }
    }
}
