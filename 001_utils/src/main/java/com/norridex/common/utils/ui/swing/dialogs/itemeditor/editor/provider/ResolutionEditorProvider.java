/*
 * Edits a resolution field through a formatted value editor holding a ResolutionFieldValue, and
 * renders it in tables with a FieldValueRenderer. Each createEditor call returns a new editor with
 * its own widget and changed flag. getEditorComponent builds the widget first.
 * updateEditorComponent loads the item's resolution value and resets the flag. saveEditorComponent
 * writes the editor's value back only after a change to an editable field.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class ResolutionEditorProvider
    implements EditorProvider {

  public Editor createEditor() {
    return new BaseEditor() {

      // Built by getEditorComponent; the other methods of this editor assume it exists.
      private FormattedFieldValueEditor<ResolutionFieldValue> fieldValueEditor;
      private boolean changedValue;
      
      public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout,
                                           JDialog dialog, final ChangeListener changeListener) {
        // Starts with an empty ResolutionFieldValue until updateEditorComponent loads the item's
        // value.
        fieldValueEditor = new FormattedFieldValueEditor<ResolutionFieldValue>(new ResolutionFieldValue());

        fieldValueEditor.addChangeListener(new ChangeListener() {

          private ChangeEvent changeEvent = null;

          public void stateChanged(ChangeEvent e) {
            changedValue = true;
            if (changeListener != null) {
              // The cached event, sourced from the provider, is created on the first change and
              // reused afterwards.
              changeListener.stateChanged(changeEvent == null ? (changeEvent = new ChangeEvent(ResolutionEditorProvider.this)) : changeEvent);
            }
          }
        });
        ComponentHelper.applyFontOptions(fieldLayout, fieldValueEditor.getEditor());

        return fieldValueEditor;
      }

      public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
        ResolutionFieldValue resolutionFieldValue = item.getResolutionValue(fieldDefinition.getFieldUID());
        fieldValueEditor.setValue(resolutionFieldValue);
        // Editability is switched on the inner text editor, not on the wrapping widget.
        fieldValueEditor.getEditor().setEditable(!readOnly && fieldDefinition.isEditable());
        // Reset after setValue so that loading does not count as an edit.
        changedValue = false;
      }

      public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
        return new FieldValueRenderer(fieldLayout);
      }

      public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
        if (changedValue && fieldDefinition.isEditable()) {
          // There is no clearing branch here: whatever value the editor holds is written as is.
          item.setResolutionValue(fieldDefinition.getFieldUID(), fieldValueEditor.getValue());
        }
      }

	    public void requestFocusInWindow() {
		    fieldValueEditor.requestFocusInWindow();
	    }
    };
  }
}
