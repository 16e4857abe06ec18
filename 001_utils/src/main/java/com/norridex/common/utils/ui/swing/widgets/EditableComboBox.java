package com.norridex.common.utils.ui.swing.widgets;

import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Key listeners are redirected to the editor's text field, because that component, not the combo
 * box, receives the typing.
 */
public class EditableComboBox extends JComboBox {

    /** The associated editor */
    private EditableComboBoxEditor ownEditor = new EditableComboBoxEditor();

    /** Creates a new EditableComboBox and sets its editor. */
    public EditableComboBox() {
        super();
        setEditable( true);
        setEditor( ownEditor);
    }

    /** Adds keyListener to the encapsulated editor, if it exists. */
    public void addKeyListener( KeyListener l) {
        // While JComboBox's own constructor runs, field initializers have not run yet and
        // ownEditor is still null. Listeners added from the superclass constructor are dropped
        // instead of causing a NullPointerException.
        if ( ownEditor != null)
            ownEditor.addKeyListener( l);
    }

    /** Removes keyListener from the encapsulated editor, if it exists. */
    public void removeKeyListener( KeyListener l) {
        if ( ownEditor != null)
            ownEditor.removeKeyListener( l);
    }

    //
    //---EditableComboBoxEditor---------------------------------------------//
    //

    /**
     * Editor whose text field ignores setText calls that would not change the current text.
     */
    private static class EditableComboBoxEditor extends BasicComboBoxEditor {

        public EditableComboBoxEditor() {
            // A 20-column field that starts empty.
            editor = new JTextField( "", 20) {

                public void setText( String s) {
                    // Setting identical text is skipped, so no document remove and insert events
                    // fire and the caret is not moved. A null s fails equals and is passed on.
                    if (getText().equals(s))
                        return;
                    super.setText( s);
                }

            };
        }

        public void addKeyListener( KeyListener l) {
            editor.addKeyListener( l);
        }

        public void removeKeyListener( KeyListener l) {
            editor.removeKeyListener( l);
        }

    }

}
