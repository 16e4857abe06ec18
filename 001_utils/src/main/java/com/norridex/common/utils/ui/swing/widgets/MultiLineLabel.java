package com.norridex.common.utils.ui.swing.widgets;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only label that wraps its text at word boundaries over as many lines as its width needs.
 * It takes the label font and colours and cannot be focused, so it looks and acts like a JLabel.
 */
public class MultiLineLabel extends JTextArea {

    public MultiLineLabel() {
        super();
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setBorder(null);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Also runs from the JTextArea constructor. A new look and feel would give the text area
        // its own font and colours again.
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
        setOpaque(false);
    }
}
