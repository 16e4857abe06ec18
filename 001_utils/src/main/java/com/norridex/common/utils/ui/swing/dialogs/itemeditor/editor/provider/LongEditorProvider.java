/*
 * Edits a long-integer field through a formatted value editor that wraps a LongFieldValue, and
 * renders it in tables with a number renderer in long mode. Each createEditor call returns a new
 * editor with its own widget and changed flag. getEditorComponent builds the widget and must come
 * before the other calls. updateEditorComponent loads the item's value and resets the flag.
 * saveEditorComponent stores or clears the value only if the user changed it and the field is
 * editable.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.NumberRenderer;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class LongEditorProvider
    implements EditorProvider
{

    public Editor createEditor()
    {
        return new BaseEditor() {

	        // Created by getEditorComponent; every other method of this editor relies on it, so
	        // that method must run first.
	        private FormattedFieldValueEditor<FormattedFieldValuesEditor.LongFieldValue> fieldValueEditor;
            // True once the widget reports a change after the last load; gates
            // saveEditorComponent.
            private boolean changedValue;

            public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout,
                     JDialog dialog, final ChangeListener changeListener) {
                fieldValueEditor = new FormattedFieldValueEditor<FormattedFieldValuesEditor.LongFieldValue>(new FormattedFieldValuesEditor.LongFieldValue());

                fieldValueEditor.addChangeListener(new ChangeListener() {

                    private ChangeEvent changeEvent = null;

                    public void stateChanged(ChangeEvent e) {
                        changedValue = true;
                        if (changeListener != null) {
                            // The event is made once and reused, with the provider as source, for
                            // every change this widget reports.
                            changeListener.stateChanged(changeEvent == null ? (changeEvent = new ChangeEvent(LongEditorProvider.this)) : changeEvent);
                        }
                    }
                });
                // Font options from the field layout go to the inner text editor rather than to
                // the wrapping widget.
                ComponentHelper.applyFontOptions(fieldLayout, fieldValueEditor.getEditor());

                return fieldValueEditor;
            }

            public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
                GUID guid = fieldDefinition.getFieldUID();
                // An item with no value for this field loads an empty LongFieldValue rather than a
                // number.
                if (item.hasValue(guid)) {
                    fieldValueEditor.setValue(
                            new FormattedFieldValuesEditor.LongFieldValue(Long.valueOf(item.getLongValue(guid))));
                } else {
                    fieldValueEditor.setValue(new FormattedFieldValuesEditor.LongFieldValue());
                }
                fieldValueEditor.setEditable(!readOnly && fieldDefinition.isEditable());
                // Reset after setValue so that loading an item is not mistaken for an edit.
                changedValue = false;
            }

            public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet,
                                                          RecordField fieldLayout) {
                return new NumberRenderer(NumberRenderer.Mode.LONG, fieldLayout);
            }

            public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
                if (changedValue && fieldDefinition.isEditable()) {
                    FormattedFieldValuesEditor.LongFieldValue longFieldValue = fieldValueEditor.getValue();
                    // If the user emptied the editor, the stored value is cleared; otherwise the
                    // long is written, for example typing 42 stores 42.
                    if (longFieldValue.hasValue()) {
                        item.setLongValue(fieldDefinition.getFieldUID(), longFieldValue.getValue());
                    } else {
                        item.clearValue(fieldDefinition.getFieldUID());
                    }
                }
            }

	        public void requestFocusInWindow() {
		        fieldValueEditor.requestFocusInWindow();
	        }
        };
    }
}
