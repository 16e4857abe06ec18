/*
 * A property editor whose widget is a row holding a color swatch, a "..." button that opens a
 * color chooser and an "X" button that clears the color. setValue keeps the currentValue field and
 * the swatch background in step. Each button records the old value, applies the new one through
 * setValue, and then fires a change carrying the old and new values through AbstractEditor.
 */
package com.norridex.common.utils.ui.swing.editors;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ColorEditor extends AbstractEditor {

    /**
     * Null means no color; the clear button sets it that way.
     */
    private Color currentValue;
    private JPanel colorRenderer;

    public ColorEditor() {
        // The editor is a panel showing the current color,
        // with buttons to choose a new color or clear it.
        JPanel content = new JPanel(new GridBagLayout());

        colorRenderer = new JPanel();
        colorRenderer.setOpaque(true);
        // The swatch has weight 1.0 and fills both axes, so it takes all spare space while the
        // buttons keep their own size.
        content.add(colorRenderer, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JButton colorChooserButton = new JButton(new AbstractAction("...") {
            public void actionPerformed(ActionEvent e) {
                // The chooser opens with the current color preselected; a null result means the
                // dialog was cancelled, so nothing changes.
                Color bg = JColorChooser.showDialog(null, "", currentValue);
                if (bg != null) {
                    Color oldValue = currentValue;
                    setValue(bg);
                    // The event is fired after setValue, so currentValue already holds the new
                    // color.
                    ColorEditor.this.firePropertyChange(oldValue, currentValue);
                }
            }
        });
        colorChooserButton.setMargin(new Insets(0, 0, 0, 0));
        colorChooserButton.setMaximumSize(new Dimension(20, 20));
        content.add(colorChooserButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        JButton clearColorButton = new JButton(new AbstractAction("X") {
            public void actionPerformed(ActionEvent e) {
                Color oldValue = currentValue;
                // Setting a null background makes the swatch take its parent's background.
                setValue(null);
                ColorEditor.this.firePropertyChange(oldValue, currentValue);
            }
        });
        clearColorButton.setMargin(new Insets(0, 0, 0, 0));
        clearColorButton.setMaximumSize(new Dimension(20, 20));
        content.add(clearColorButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        ComponentHelper.setMinimumCommonButtonSizes(content);

        // The inherited editor field is the component the AbstractEditor base shows.
        editor = content;
    }

    public void setValue(Object value) {
        // A non-null value that is not a Color throws ClassCastException here.
        currentValue = (Color) value;
        colorRenderer.setBackground((Color) value);
    }

    public Object getValue() {
        return currentValue;
    }

}
