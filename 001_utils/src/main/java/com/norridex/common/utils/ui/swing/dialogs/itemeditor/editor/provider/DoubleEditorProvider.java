/*
 * Supplies a dialog editor for floating-point fields, using a formatted editor that holds a
 * DoubleFieldValue wrapper. Each created editor's methods share the widget and a changed flag.
 * updateEditorComponent wraps the item's double, or an empty wrapper when nothing is stored, then
 * resets the flag. saveEditorComponent runs only after a change on an editable field. It writes
 * the number when the wrapper holds one and otherwise clears the item's field, so emptying the
 * text removes the stored value.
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

public class DoubleEditorProvider implements EditorProvider
{
	@Override
	public Editor createEditor()
	{
		return new BaseEditor()
		{
			// The wrapper type lets the editor express "no value", which a bare double cannot.
			private FormattedFieldValueEditor<FormattedFieldValuesEditor.DoubleFieldValue> fieldValueEditor;
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog editDialog, final ChangeListener changeListener)
			{
				// Create the editor.
				this.fieldValueEditor = new FormattedFieldValueEditor<>(new FormattedFieldValuesEditor.DoubleFieldValue());
				// Track changes and forward them, reusing a single event.
				this.fieldValueEditor.addChangeListener(new ChangeListener()
				{
					// Lazily created with the provider as its source and reused for every
					// forwarded change.
					private ChangeEvent changeEvent = null;
					
					@Override
					public void stateChanged(ChangeEvent e)
					{
						// Has change!
						changedValue = true;
						// Delegate immediately.
						if (changeListener != null)
							changeListener.stateChanged((this.changeEvent == null ? (this.changeEvent = new ChangeEvent(DoubleEditorProvider.this)) : this.changeEvent));
					}
				});
				//  Apply optional font options.
				ComponentHelper.applyFontOptions(fieldLayout, this.fieldValueEditor.getEditor());				
				return this.fieldValueEditor;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item cumulusItem, boolean readOnly)
			{
				GUID fieldUID = fieldDefinition.getFieldUID();
				// The hasValue check picks the wrapper. For example, a stored 2.5 becomes
				// DoubleFieldValue(Double.valueOf(2.5)), while an item with no value gets the
				// empty no-argument wrapper.
				if (cumulusItem.hasValue(fieldUID))
					this.fieldValueEditor.setValue(new FormattedFieldValuesEditor.DoubleFieldValue(Double.valueOf(cumulusItem.getDoubleValue(fieldUID))));
				else
					this.fieldValueEditor.setValue(new FormattedFieldValuesEditor.DoubleFieldValue());
				// Editability is set on the wrapper component here, not on its inner editor as in
				// the data-size and date-only providers.
				this.fieldValueEditor.setEditable(!readOnly && fieldDefinition.isEditable());
				// Reset after loading, so only changes made later enable saving.
				this.changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				// The table cell renderer formats cells in DOUBLE mode, matching this field's
				// type.
				return new NumberRenderer(NumberRenderer.Mode.DOUBLE, fieldLayout);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item cumulusItem)
			{
				if (changedValue && fieldDefinition.isEditable())
				{
					FormattedFieldValuesEditor.DoubleFieldValue value = this.fieldValueEditor.getValue();
					// Two outcomes: a wrapper holding 2.5 writes 2.5 through setDoubleValue, while
					// an emptied wrapper calls clearValue rather than writing a number.
					if (value.hasValue())
						cumulusItem.setDoubleValue(fieldDefinition.getFieldUID(), value.getValue());
					else
						cumulusItem.clearValue(fieldDefinition.getFieldUID());
				}
			}
			
			@Override
			public void requestFocusInWindow()
			{
				this.fieldValueEditor.requestFocusInWindow();
			}
		};
	}
}
