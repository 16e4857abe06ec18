/*
 * Edits one DateOnlyFieldValue through a single text field inside a panel, converting between the
 * value and its display string. Typed text is committed when the field loses focus or when
 * getValue is called. Both paths run validateTextInput, which parses the text into the held value,
 * restores the text when parsing fails, and notifies change listeners only when the display string
 * really changes. setValue replaces the held value, rewrites the text and always notifies
 * listeners.
 */
package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormattedDateOnlyEditor extends JPanel {

	/**
	 * Commits the typed text each time focus leaves the field; gaining focus does nothing here.
	 */
	private class MyFocusAdapter extends FocusAdapter {
		public static final int COMMIT_OR_REVERT = 1 ;
		public static final int PERSIST = 3 ;

		public MyFocusAdapter() {
		}

		public void focusGained(FocusEvent e) {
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
	 * Null only until the first commit, because validateTextInput always leaves an object here and
	 * so getValue never returns null. Parsing edits this object in place, so an object passed in
	 * by the caller is itself changed.
	 */
	private DateOnlyFieldValue dateOnlyFieldValue = null;

	public FormattedDateOnlyEditor() {
		super(new BorderLayout());
		initComponents();
	}

	/**
	 * Chains to the no-argument constructor first so the text field exists before
	 * updateTextComponent writes to it.
	 */
	public FormattedDateOnlyEditor(
			DateOnlyFieldValue dateOnlyFieldValue) {
		this();
		this.dateOnlyFieldValue = dateOnlyFieldValue;
		updateTextComponent();
	}

	private void initComponents() {
		textField = new JTextField();
		textField.addFocusListener(new MyFocusAdapter());

		add(textField, BorderLayout.CENTER);
	}

	/**
	 * Shows empty text both when no object is held and when the object has no value.
	 */
	private void updateTextComponent() {
		if (dateOnlyFieldValue != null && dateOnlyFieldValue.hasValue()) {
			textField.setText(dateOnlyFieldValue.getDisplayString());
		} else {
			textField.setText("");
		}
	}
	
    /**
     * Listeners are notified on every call, even when the new value equals the old one.
     */
    public void setValue(DateOnlyFieldValue dateOnlyFieldValue) {
        this.dateOnlyFieldValue = dateOnlyFieldValue;
        updateTextComponent();
        fireStateChanged();
    }
	
	/**
	 * Commits pending text first, so a value typed without a focus change is still returned.
	 */
	public DateOnlyFieldValue getValue() {
		validateTextInput();
		return dateOnlyFieldValue;
	}
	
	/**
	 * Commits the typed text into the field value. Empty text clears the value. A parse
	 * failure keeps the old value and rewrites the text from it, so the entry is reverted.
	 * Listeners hear only of a real change.
	 */
	private void validateTextInput() {
		boolean changed = false;
		boolean updateTextComponent = false;
		String currentValue = textField.getText();
		if (currentValue.length() == 0) {
			// Emptying the field counts as a change only if a value existed; clearing an already
			// empty field fires nothing.
			changed = (dateOnlyFieldValue != null && dateOnlyFieldValue.hasValue());
			updateTextComponent = changed;
			// A fresh object replaces the held one rather than clearing it, so an object the
			// caller passed in earlier keeps its old value.
			dateOnlyFieldValue = new DateOnlyFieldValue();
		} else {
			if (dateOnlyFieldValue == null) {
				dateOnlyFieldValue = new DateOnlyFieldValue();
			}
			String oldValueString = (dateOnlyFieldValue.hasValue()) ? dateOnlyFieldValue.getDisplayString() 
																	: ""; 
			try {
				dateOnlyFieldValue.setFromDisplayString(currentValue);
				// Display strings are compared, so text that parses to the same display string as
				// before fires nothing. The text is rewritten only on a change, so an equal date
				// written another way stays as typed.
				changed = !(oldValueString.equals(dateOnlyFieldValue.getDisplayString()));
				updateTextComponent = changed;
			} catch (Throwable ex) {
				// Any failure, unchecked errors included, causes the text to be rebuilt from the
				// held value.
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
	 * Covers both the panel and the inner field, so the field also stops taking input.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
	}

    /**
     * Touches only the text field; the panel itself has no editable state.
     */
    public void setEditable(boolean enabled) {
        textField.setEditable(enabled);
    }



}
