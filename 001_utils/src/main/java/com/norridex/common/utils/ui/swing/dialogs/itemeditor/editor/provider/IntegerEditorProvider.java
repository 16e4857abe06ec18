/*
 * Supplies a dialog editor for integer fields, using a formatted editor that holds an
 * IntegerFieldValue wrapper, which can be empty. Each created editor's methods share that widget
 * and a changed flag. getEditorComponent builds the widget and forwards its changes through one
 * reused event. updateEditorComponent loads the stored int or an empty wrapper and resets the
 * flag. saveEditorComponent acts only after a change on an editable field: it writes the int when
 * present and clears the item's value when the wrapper is empty.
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

public class IntegerEditorProvider implements EditorProvider
{
	@Override
	public Editor createEditor()
	{
		return new BaseEditor()
		{
			// Wrapper type rather than a bare int, so that an empty field can be told apart from
			// zero.
			private FormattedFieldValueEditor<FormattedFieldValuesEditor.IntegerFieldValue> fieldValueEditor;
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog editDialog, final ChangeListener changeListener)
			{
				// Create the editor.
				fieldValueEditor = new FormattedFieldValueEditor<FormattedFieldValuesEditor.IntegerFieldValue>(new FormattedFieldValuesEditor.IntegerFieldValue());
				// Track changes and forward them, reusing a single event.
				this.fieldValueEditor.addChangeListener(new ChangeListener()
				{
					// Created on first use with the provider as source and then reused, so
					// forwarded events from this component are always the same object.
					private ChangeEvent changeEvent = null;
					
					@Override
					public void stateChanged(ChangeEvent e)
					{
						// Has change!
						changedValue = true;
						// Delegate immediately.
						if (changeListener != null)
							changeListener.stateChanged((this.changeEvent == null ? (this.changeEvent = new ChangeEvent(IntegerEditorProvider.this)) : this.changeEvent));
					}
				});
				//  Apply optional font options.
				ComponentHelper.applyFontOptions(fieldLayout, this.fieldValueEditor.getEditor());				
				return fieldValueEditor;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item cumulusItem, boolean readOnly)
			{
				GUID fieldUID = fieldDefinition.getFieldUID();
				// With a stored 42, the widget receives IntegerFieldValue(Integer.valueOf(42));
				// with nothing stored it receives the empty wrapper, which shows an empty field
				// rather than 0.
				if (cumulusItem.hasValue(fieldUID))
					this.fieldValueEditor.setValue(new FormattedFieldValuesEditor.IntegerFieldValue(Integer.valueOf(cumulusItem.getIntValue(fieldUID))));
				else
					this.fieldValueEditor.setValue(new FormattedFieldValuesEditor.IntegerFieldValue());
				// Editability is set on the wrapper component and requires both a writable dialog
				// and an editable field definition.
				this.fieldValueEditor.setEditable(!readOnly && fieldDefinition.isEditable());
				// Reset after loading, so only user changes made afterwards cause a save.
				this.changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				// The table cell renderer formats cells in INTEGER mode, matching this field's
				// type.
				return new NumberRenderer(NumberRenderer.Mode.INTEGER, fieldLayout);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item cumulusItem)
			{
				if (changedValue && fieldDefinition.isEditable())
				{
					FormattedFieldValuesEditor.IntegerFieldValue value = fieldValueEditor.getValue();
					// An emptied field saves through clearValue rather than storing 0. For
					// example, a value the user edits to 7 is written as 7, while a cleared text
					// removes the stored value.
					if (value.hasValue())
						cumulusItem.setIntValue(fieldDefinition.getFieldUID(), value.getValue());
					else
						cumulusItem.clearValue(fieldDefinition.getFieldUID());
				}
			}
			
			@Override
			public void requestFocusInWindow()
			{
				// Requires getEditorComponent to have run; focus goes to the wrapper component.
				this.fieldValueEditor.requestFocusInWindow();
			}
		};
	}
}
