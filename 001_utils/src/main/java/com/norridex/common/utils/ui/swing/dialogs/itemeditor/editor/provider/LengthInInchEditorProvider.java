/*
 * Supplies an item-dialog editor for length-in-inch field values: createEditor returns an
 * anonymous editor that builds a formatted field editor, loads a field's value from an item into
 * it, and writes it back only after the user changed it. getEditorComponent must run before
 * updateEditorComponent, saveEditorComponent or requestFocusInWindow, because it creates the
 * shared fieldValueEditor they all use. A changedValue flag, set by the change listener and
 * cleared on each load, decides whether saving touches the item.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class LengthInInchEditorProvider implements EditorProvider {
	@Override
	public Editor createEditor() {
		return new BaseEditor() {
			private FormattedFieldValueEditor<LengthInInchFieldValue> fieldValueEditor;

			// Set by any change event from the editor and reset on each load; saveEditorComponent
			// writes to the item only while it is true.
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog dialog, final ChangeListener changeListener) {

				fieldValueEditor = new FormattedFieldValueEditor<LengthInInchFieldValue>(new LengthInInchFieldValue());
				fieldValueEditor.addChangeListener(new ChangeListener() {
					private ChangeEvent changeEvent = null;

					@Override
					public void stateChanged(ChangeEvent e) {
						changedValue = true;

						if (changeListener != null) {
							// One ChangeEvent is created on the first change and reused for every
							// later notification, and its source is the provider rather than the
							// editor component.
							changeListener.stateChanged(changeEvent == null ? changeEvent = new ChangeEvent(LengthInInchEditorProvider.this) : changeEvent);
						}
					}
				});

				ComponentHelper.applyFontOptions(fieldLayout, fieldValueEditor.getEditor());

				return fieldValueEditor;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean forceReadonly) {
				LengthInInchFieldValue lengthInInchFieldValue = item.getLengthInInchValue(fieldDefinition.getFieldUID());

				fieldValueEditor.setValue(lengthInInchFieldValue);
				// The editor is read-only when readonly is forced or the field definition is not
				// editable.
				fieldValueEditor.getEditor().setEditable(!forceReadonly && fieldDefinition.isEditable());
				// Cleared after setValue, so a change event raised while loading the value does
				// not count as a user edit.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
				return new FieldValueRenderer(fieldLayout);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
				// isEditable is checked again, so a non-editable field is never written even if
				// changedValue was set.
				if (changedValue && fieldDefinition.isEditable()) {
					item.setLengthInInchValue(fieldDefinition.getFieldUID(), fieldValueEditor.getValue());
				}
			}

			@Override
			public void requestFocusInWindow() {
				fieldValueEditor.requestFocusInWindow();
			}
		};
	}
}
