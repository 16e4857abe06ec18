/*
 * Edits a boolean field with a three-state check box, where the Tristate state stands for "no
 * value". A change flag records whether the user changed the box since the last load. Save writes
 * only when the flag is set and the field is editable: Selected stores true, Unselected stores
 * false, and Tristate clears the value.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.BooleanRenderer;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class BooleanEditorProvider implements EditorProvider {
	public Editor createEditor() {
		return new BaseEditor() {
			private TristateCheckBox checkBox ;
			// Set by any item event and reset at the end of each update; it decides whether save
			// writes anything.
			private boolean changedValue ;

			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog parentDialog, final ChangeListener changeListener) {
				checkBox = new TristateCheckBox("", TristateCheckBox.State.Tristate, false) ;
				checkBox.addItemListener(new ItemListener() {
					// One ChangeEvent is created on first use and reused for every later
					// notification; its source is the provider, not the check box.
					private ChangeEvent changeEvent = null ;

					public void itemStateChanged(ItemEvent e) {
						changedValue = true ;
						// The listener is optional; when it is null, only the change flag is
						// recorded.
						if (changeListener != null) changeListener.stateChanged(changeEvent == null ? changeEvent = new ChangeEvent(BooleanEditorProvider.this) : changeEvent) ;
					}
				}) ;
				ComponentHelper.applyFontOptions(fieldLayout, checkBox) ;

				return checkBox ;
			}

			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean globalReadonlyFlag) {
				GUID guid = fieldDefinition.getFieldUID() ;
				// A missing value maps to Tristate, so loading and then saving a field with no
				// value never stores false.
				checkBox.setState(item.hasValue(guid) ? (item.getBooleanValue(guid) ? TristateCheckBox.State.Selected : TristateCheckBox.State.Unselected) : TristateCheckBox.State.Tristate) ;
				// The box is disabled when the whole dialog is read-only or the field itself is
				// not editable.
				checkBox.setEnabled(! globalReadonlyFlag && fieldDefinition.isEditable()) ;

				// Reset after setState, so that any item event raised while loading does not count
				// as a user edit.
				changedValue = false ;
			}

			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
				return new BooleanRenderer(fieldLayout) ;
			}

			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
				// An untouched box writes nothing, so even a Tristate box leaves an existing value
				// in place unless the user changed it.
				if (changedValue && fieldDefinition.isEditable()) {
					TristateCheckBox.State state = checkBox.getState() ;

					if (state == TristateCheckBox.State.Selected) {
						item.setBooleanValue(fieldDefinition.getFieldUID(), true) ;
					} else if (state == TristateCheckBox.State.Unselected) {
						item.setBooleanValue(fieldDefinition.getFieldUID(), false) ;
					} else {
						// Tristate removes the value entirely instead of storing false.
						item.clearValue(fieldDefinition.getFieldUID()) ;
					}
				}
			}

			public void requestFocusInWindow() {
				checkBox.requestFocusInWindow() ;
			}
		} ;
	}
}
