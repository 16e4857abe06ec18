/*
 * Supplies a dialog editor for date-only fields, built on a formatted text editor typed to
 * DateOnlyFieldValue. Each created editor shares its widget and a changed flag across its methods.
 * getEditorComponent builds the widget, hooks change tracking and sets a format tooltip.
 * updateEditorComponent loads the item's value and resets the flag. saveEditorComponent copies the
 * widget's value back only when the user changed it and the field is editable.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class DateOnlyEditorProvider implements EditorProvider
{
	@Override
	public Editor createEditor()
	{
		return new BaseEditor()
		{
			// Assigned in getEditorComponent; the later methods dereference it, so they depend on
			// that method being called first.
			private FormattedFieldValueEditor<DateOnlyFieldValue> fieldValueEditor;
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog editDialog, final ChangeListener changeListener)
			{
				// Create the editor.
				this.fieldValueEditor = new FormattedFieldValueEditor<>(new DateOnlyFieldValue());
				// Track changes and forward them, reusing a single event.
				this.fieldValueEditor.addChangeListener(new ChangeListener()
				{
					// One event per listener, created on demand with the provider as source and
					// reused for every later notification.
					private ChangeEvent changeEvent = null;
					
					@Override
					public void stateChanged(ChangeEvent e)
					{
						// Has changed!
						changedValue = true;
						// Delegate immediately.
						if (changeListener != null)
							changeListener.stateChanged((this.changeEvent == null ? (this.changeEvent = new ChangeEvent(DateOnlyEditorProvider.this)) : this.changeEvent));
					}
				});
				//  Apply optional font options.
				ComponentHelper.applyFontOptions(fieldLayout, this.fieldValueEditor.getEditor());				
				// Set tooltip via dummy instance.
				DateOnlyFieldValue dateOnlyFieldValue = new DateOnlyFieldValue();
				// A fixed sample date is set on a throwaway value so that getDisplayString shows
				// the user the layout to type. The tooltip reads "Format: " followed by that
				// sample, rendered the same way the editor renders real values.
				dateOnlyFieldValue.setValue(20, 12, 1977);
				this.fieldValueEditor.getEditor().setToolTipText("Format: " + dateOnlyFieldValue.getDisplayString());
				return this.fieldValueEditor;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item cumulusItem, boolean readOnly)
			{
				// Fetched without a hasValue check; the item's return value is passed to the
				// widget unchanged.
				DateOnlyFieldValue dateOnlyFieldValue = cumulusItem.getDateOnlyValue(fieldDefinition.getFieldUID());
				this.fieldValueEditor.setValue(dateOnlyFieldValue);
				// Editability is set on the inner text editor. It requires both a writable dialog
				// and an editable field definition.
				this.fieldValueEditor.getEditor().setEditable(!readOnly && fieldDefinition.isEditable());
				// Cleared after the value is set, so only later notifications mark the field as
				// changed.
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
					cumulusItem.setDateOnlyValue(fieldDefinition.getFieldUID(), this.fieldValueEditor.getValue());
			}

			@Override
			public void requestFocusInWindow()
			{
				// Delegates to the wrapper component that getEditorComponent returned.
				this.fieldValueEditor.requestFocusInWindow();
			}
		};
	}
}
