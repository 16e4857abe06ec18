/*
 * Supplies editors for time-only fields in the item editor. Each createEditor call returns a fresh
 * editor whose getEditorComponent must run first, because it builds the time widget that
 * updateEditorComponent later fills from an item and saveEditorComponent reads back. A change
 * flag, set by the widget's listener and cleared on every update, decides whether saving touches
 * the item at all.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.FormattedTimeOnlyEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class TimeOnlyEditorProvider implements EditorProvider
{
	@Override
	public Editor createEditor()
	{
		return new BaseEditor()
		{
			private FormattedTimeOnlyEditor formattedTimeOnlyEditor;
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog parentDialog, final ChangeListener changeListener)
			{
				// The widget starts with an empty value; the item's real value only arrives
				// through updateEditorComponent.
				formattedTimeOnlyEditor = new FormattedTimeOnlyEditor(new TimeOnlyFieldValue());
				formattedTimeOnlyEditor.addChangeListener(new ChangeListener()
				{
					// A single event is created on the first change and reused for every later
					// notification; its source is the provider, not the widget.
					private ChangeEvent changeEvent = null;

					@Override
					public void stateChanged(ChangeEvent e)
					{
						changedValue = true;
						if (changeListener != null)
						{
							changeListener.stateChanged(changeEvent == null ? (changeEvent = new ChangeEvent(TimeOnlyEditorProvider.this)) : changeEvent);
						}
					}
				});
				ComponentHelper.applyFontOptions(fieldLayout, formattedTimeOnlyEditor.getEditor());
				return formattedTimeOnlyEditor;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean multiEdit)
			{
				GUID uid = fieldDefinition.getFieldUID();
				if (item.hasValue(uid))
				{
					formattedTimeOnlyEditor.setValue(item.getTimeOnlyValue(uid));
				}
				else
				{
					formattedTimeOnlyEditor.setValue(null);
				}
				// The widget is disabled in multi-edit mode or for non-editable fields, whatever
				// value the item holds.
				formattedTimeOnlyEditor.setEnabled(!multiEdit && fieldDefinition.isEditable());
				// Cleared after loading, so a later save writes back only edits made since this
				// update.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				return new FieldValueRenderer(fieldLayout);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item)
			{
				// Without a change since the last update, the item is left untouched.
				if (changedValue && fieldDefinition.isEditable())
				{
					TimeOnlyFieldValue value = formattedTimeOnlyEditor.getValue();
					if (value != null)
					{
						item.setTimeOnlyValue(fieldDefinition.getFieldUID(), value);
					}
					else
					{
						// An empty widget clears the field rather than storing an empty time.
						item.clearValue(fieldDefinition.getFieldUID());
					}
				}
			}

			@Override
			public void requestFocusInWindow()
			{
				formattedTimeOnlyEditor.requestFocusInWindow();
			}
		};
	}
}
