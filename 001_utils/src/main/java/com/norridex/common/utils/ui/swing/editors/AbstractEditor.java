package com.norridex.common.utils.ui.swing.editors;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

/**
 * A value editor: a Swing component, set up by the subclass, that shows and edits one value.
 * Subclasses report user changes with firePropertyChange, which listeners get as the property
 * "value".
 */
public abstract class AbstractEditor {

    public static final String PROPERTY_VALUE = "value";

    /** The editing component; subclasses create it. */
    protected JComponent editor;

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public JComponent getEditor() {
        return editor;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Nothing is fired when both values are equal or both null.
     */
    protected void firePropertyChange(Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
    }
}
