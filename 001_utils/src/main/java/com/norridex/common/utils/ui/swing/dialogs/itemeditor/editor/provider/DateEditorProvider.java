/*
 * Supplies a dialog editor for date fields, using a formatted date chooser. For each created
 * editor, getEditorComponent builds the chooser and attaches a listener that sets a changed flag
 * and forwards one reused event. updateEditorComponent loads the item's date, or an empty value,
 * and resets the flag. saveEditorComponent writes the chosen date, or clears the field when the
 * chooser is empty, but only if the flag is set and the field is editable.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.DateRenderer;
import com.norridex.common.utils.ui.swing.widgets.datechooser.FormattedDateChooser;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class DateEditorProvider implements EditorProvider
{
	@Override
	public Editor createEditor()
	{
		return new BaseEditor()
		{
			private FormattedDateChooser dateChooser;
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog editDialog, final ChangeListener changeListener)
			{
				dateChooser = new FormattedDateChooser(null, true);
				dateChooser.addChangeListener(new ChangeListener()
				{
					// Built lazily on the first change with the provider as its source, then
					// reused for every later change from this chooser.
					private ChangeEvent changeEvent = null;
					
					@Override
					public void stateChanged(ChangeEvent e)
					{
						changedValue = true;
						if (changeListener != null)
							changeListener.stateChanged((this.changeEvent == null ? (this.changeEvent = new ChangeEvent(DateEditorProvider.this)) : this.changeEvent));
					}
				});
				//  Apply optional font options.
				ComponentHelper.applyFontOptions(fieldLayout, dateChooser.getTextField());				
				return dateChooser;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item cumulusItem, boolean readOnly)
			{
				GUID fieldUID = fieldDefinition.getFieldUID();
				// When the item stores nothing, the chooser is set to null and shows empty instead
				// of asking getDateValue for a missing value.
				if (cumulusItem.hasValue(fieldUID))
					dateChooser.setValue(cumulusItem.getDateValue(fieldUID));
				else
					dateChooser.setValue(null);
				// Read-only mode disables the whole chooser, buttons included, where the
				// text-based editors only stop typing.
				dateChooser.setEnabled(!readOnly && fieldDefinition.isEditable());
				// Reset last, so loading a value is never mistaken for a user change.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				return new DateRenderer(fieldLayout);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item cumulusItem)
			{
				if (changedValue && fieldDefinition.isEditable())
				{
					// The chooser's value needs a cast to Date; null means the user emptied the
					// chooser.
					Date date = (Date)dateChooser.getValue();
					// A null date removes the stored value with clearValue instead of writing null
					// into the item.
					if (date != null)
						cumulusItem.setDateValue(fieldDefinition.getFieldUID(), date);
					else
						cumulusItem.clearValue(fieldDefinition.getFieldUID());
				}
			}

			@Override
			public void requestFocusInWindow()
			{
				dateChooser.requestFocusInWindow();
			}
		};
	}
}
