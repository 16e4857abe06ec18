/*
 * Supplies a dialog editor for data-size fields, built on a formatted text editor. Each call to
 * createEditor returns a new editor object whose methods share one editor widget and a changed
 * flag. getEditorComponent builds the widget and must run before the other methods, because they
 * all use that widget. updateEditorComponent loads the item's value and clears the flag.
 * saveEditorComponent writes back only if a change notification has arrived since the last load.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class DataSizeEditorProvider implements EditorProvider
{
	@Override
	public Editor createEditor()
	{
		return new BaseEditor()
		{
			// Created by getEditorComponent; every other method uses it, so that method must have
			// run first.
			private FormattedFieldValueEditor<DataSizeFieldValue> fieldValueEditor;
			// Set by the change listener and cleared by updateEditorComponent; it decides whether
			// saveEditorComponent writes anything.
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog editDialog, final ChangeListener changeListener)
			{
				// Create the editor.
				this.fieldValueEditor = new FormattedFieldValueEditor<>(new DataSizeFieldValue());
				// Track changes and forward them, reusing a single event.
				this.fieldValueEditor.addChangeListener(new ChangeListener()
				{
					// Created on the first notification and reused after that. Its source is the
					// provider instance, not the widget, so the outer listener receives the same
					// event object on every change from this component.
					private ChangeEvent changeEvent = null;
					
					@Override
					public void stateChanged(ChangeEvent e)
					{
						// Has change!
						changedValue = true;
						// Delegate immediately.
						if (changeListener != null)
							changeListener.stateChanged((this.changeEvent == null ? (this.changeEvent = new ChangeEvent(DataSizeEditorProvider.this)) : this.changeEvent));
					}
				});
				//  Apply optional font options.
				ComponentHelper.applyFontOptions(fieldLayout, this.fieldValueEditor.getEditor());				
				return this.fieldValueEditor;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item cumulusItem, boolean readOnly)
			{
				// Read without a hasValue check, so whatever the item returns goes straight into
				// the widget.
				DataSizeFieldValue dataSizeFieldValue = cumulusItem.getDataSizeValue(fieldDefinition.getFieldUID());
				this.fieldValueEditor.setValue(dataSizeFieldValue);
				// The text is editable only when the dialog is not read-only and the field
				// definition allows editing; saving applies the same isEditable test.
				this.fieldValueEditor.getEditor().setEditable(!readOnly && fieldDefinition.isEditable());
				// Cleared after setValue, so a notification raised while the stored value loads is
				// not counted as a user edit.
				this.changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				return new FieldValueRenderer(fieldLayout);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item cumulusItem)
			{
				// Only changed values of editable fields are written back.
				if (this.changedValue && fieldDefinition.isEditable())
					cumulusItem.setDataSizeValue(fieldDefinition.getFieldUID(), this.fieldValueEditor.getValue());
			}

			@Override
			public void requestFocusInWindow()
			{
				// Focus goes to the wrapper returned by getEditorComponent, not to its inner text
				// editor.
				this.fieldValueEditor.requestFocusInWindow();
			}
		};
	}
}
