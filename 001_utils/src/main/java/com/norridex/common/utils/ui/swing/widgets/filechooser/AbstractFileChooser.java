package com.norridex.common.utils.ui.swing.widgets.filechooser;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An editable text field with a browse button after it. The button runs the action a subclass
 * gives, which normally shows a file dialog and calls setValue with the result.
 * <p>
 * The value is a bound property named <code>value</code>. Text typed into the field becomes the
 * value as a File (an empty field gives null), so a typed path counts as much as a chosen one.
 */
public abstract class AbstractFileChooser extends JPanel {

    /** The component file dialogs are shown over. */
    protected Component parent;

    private final JTextField textField;
    private final JButton browseButton;
    private Object value;
    /** Set while setValue writes the text, so that the text listener leaves the value alone. */
    private boolean settingText = false;
    /** Set while the text listener tells of typed text; the field's text cannot be written then. */
    private boolean textChanging = false;

    /**
     * @param parent the component file dialogs are shown over
     * @param value the initial value
     * @param text the initial text of the field
     * @param columns the columns of the text field, or -1 for the default
     */
    protected AbstractFileChooser(Component parent, Object value, String text, int columns) {
        super(new GridBagLayout());
        this.parent = parent;
        this.value = value;

        textField = columns > 0 ? new JTextField(text, columns) : new JTextField(text);
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });

        browseButton = new JButton(getBrowseAction());
        // The action comes without a name; "..." is the usual label of a browse button.
        if (browseButton.getText() == null || browseButton.getText().length() == 0) {
            browseButton.setText("...");
        }
        browseButton.setMargin(new Insets(0, 4, 0, 4));

        add(textField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(browseButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    }

    public Object getValue() {
        return value;
    }

    /**
     * Sets the value and the text shown for it, and fires a property change of
     * <code>value</code> when the value differs. Called by a listener of a typed value, it sets
     * the value alone and leaves the typed text.
     */
    public void setValue(Object value, String text) {
        if (!textChanging) {
            settingText = true;
            try {
                textField.setText(text);
            } finally {
                settingText = false;
            }
        }
        changeValue(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }

    /**
     * The action of the browse button, asked for once while constructing this panel, before the
     * subclass constructor has run.
     */
    protected abstract Action getBrowseAction();

    private void textChanged() {
        if (!settingText) {
            String text = textField.getText().trim();
            textChanging = true;
            try {
                changeValue(text.length() == 0 ? null : new File(text));
            } finally {
                textChanging = false;
            }
        }
    }

    private void changeValue(Object newValue) {
        Object oldValue = this.value;
        this.value = newValue;
        firePropertyChange("value", oldValue, newValue);
    }
}
