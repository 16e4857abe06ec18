/*
 * Edits any FieldValue through one text field inside a panel, using a value object supplied at
 * construction that is never null afterwards. Leaving the field or calling getValue runs
 * validateTextInput. That method parses the text into the same object, rewrites the text to the
 * value's normalised display string, and notifies change listeners when the display string differs
 * from before. Gaining focus selects all text, so typing replaces the whole entry.
 */
package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.cumulus.fieldvalue.FieldValue;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormattedFieldValueEditor<T extends FieldValue> extends JPanel {

	/**
	 * Selects all text on focus gain and commits it on focus loss.
	 */
	private class MyFocusAdapter extends FocusAdapter {
		public static final int COMMIT_OR_REVERT = 1 ;
		public static final int PERSIST = 3 ;

		public MyFocusAdapter() {
		}

		public void focusGained(FocusEvent e) {
			FormattedFieldValueEditor.this.textField.selectAll();
		}

		public void focusLost(FocusEvent e) {
			validateTextInput();
		}

	}

	//	======================================================================================

	protected transient ChangeEvent changeEvent;

	// UI Components
    private JTextField textField;
    /**
     * Never null after construction, since the constructor and setValue both reject null; this is
     * why validateTextInput uses it without checks. It is changed in place, so the caller's object
     * sees every commit.
     */
    private T fieldValue = null;

    /**
     * initComponents must run before updateTextComponent, which writes into the field it creates.
     */
    public FormattedFieldValueEditor(T fieldValue) {
        if (fieldValue == null) {
            throw new NullPointerException("fieldValue must not be NULL");
        }
        this.fieldValue = fieldValue;
        initComponents();
		updateTextComponent();
    }

	private void initComponents() {
        setLayout(new BorderLayout());
		textField = new EnhancedTextField();
		textField.addFocusListener(new MyFocusAdapter());

		add(textField, BorderLayout.CENTER);
	}

	private void updateTextComponent() {
		if (fieldValue != null && fieldValue.hasValue()) {
			textField.setText(fieldValue.getDisplayString());
		} else {
			textField.setText("");
		}
	}
	
    /**
     * Fires on every call, even if the new value equals the old one.
     */
    public void setValue(T fieldValue) {
        if (fieldValue == null) {
            throw new NullPointerException("fieldValue must not be NULL");
        }
        this.fieldValue = fieldValue;
        updateTextComponent();
        fireStateChanged();
    }
	
	public T getValue() {
		validateTextInput();
		return fieldValue;
	}
	
	private void validateTextInput() {
		boolean changed = false;
		boolean updateTextComponent = false;
		String currentValue = textField.getText();
		if (currentValue.length() == 0) {
            // Clears the same object in place; an event fires only if it held a value.
            changed = fieldValue.hasValue();
            updateTextComponent = changed;
            fieldValue.clearValue();
		} else {
			String oldValueString = (fieldValue.hasValue()) ? fieldValue.getDisplayString() : "";
			try {
				fieldValue.setFromDisplayString(currentValue);
                String newDisplayString = fieldValue.getDisplayString();
				changed = !oldValueString.equals(newDisplayString);
                // The text is rewritten even when the value is unchanged, if what was typed
                // differs from the normalised display string, so equivalent input in another form
                // is replaced by the standard form.
                updateTextComponent = changed || !currentValue.equals(newDisplayString);
			} catch (Throwable ex) {
				// On any failure, unchecked errors included, the text is restored from the
				// object's current display string.
				updateTextComponent = true;
			}
		}
		if (updateTextComponent) {
			updateTextComponent();
		}
		if (changed) {
			fireStateChanged();
		}
		
	}

	//==========================================================================
	// Event listener support

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public ChangeListener[] getChangeListeners() {
		return listenerList.getListeners(ChangeListener.class);
	}

	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null) changeEvent = new ChangeEvent(this);
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	public JTextField getEditor() {
		return textField;
	}

	/**
	 * Covers both the panel and the inner field.
	 */
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
	}

    public void setEditable(boolean enabled) {
        textField.setEditable(enabled);
    }

}
