/*
 * Edits a label field as a combo box of colors, built from the field definition's string enum
 * entries. Each createEditor call returns a new editor that keeps its own combo box and changed
 * flag. getEditorComponent must run first, because it builds the combo box that the other methods
 * use. updateEditorComponent loads an item and clears the flag. saveEditorComponent writes back
 * only when the flag is set and the field is editable.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.ColorCellRenderer;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableCellRenderer;

public class LabelEditorProvider
  implements EditorProvider {

  public Editor createEditor() {
    return new BaseEditor() {

      // Replaced on every getEditorComponent call, so updateEditorComponent, saveEditorComponent
      // and requestFocusInWindow all need that call to have run first.
      private JComboBox comboBox;
      // Set by the item listener and cleared at the end of each load; while it is false,
      // saveEditorComponent leaves the item untouched.
      private boolean changedValue;

      public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout,
                                           JDialog dialog, final ChangeListener changeListener) {
        comboBox = new JComboBox();
        comboBox.addItemListener(new ItemListener() {
          private ChangeEvent changeEvent = null;

          public void itemStateChanged(ItemEvent e) {
            changedValue = true;
            if (changeListener != null) {
              // One ChangeEvent is created on first use and reused for every later change; its
              // source is the provider, not the combo box.
              changeListener.stateChanged(changeEvent == null ? (changeEvent = new ChangeEvent(LabelEditorProvider.this)) : changeEvent);
            }
          }
        });

        ColorCellRenderer colorCellRenderer = new ColorCellRenderer(comboBox);
        comboBox.setRenderer(colorCellRenderer);
        ComponentHelper.applyFontOptions(fieldLayout, colorCellRenderer);

        return comboBox;
      }

      public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
        LabelFieldValue labelFieldValue = item.getLabelValue(fieldDefinition.getFieldUID());

        final List<Integer> enumIDs;
        final Color[] colors = new Color[0];
        enumIDs = fieldDefinition.getStringEnumIDs();
        Color colors1[] = new Color[enumIDs.size()];
        for (int i = 0; i < enumIDs.size(); i++) {
          // Each enum name is parsed as a decimal integer and used as an RGB color, for example
          // the name "16711680" (0xFF0000) gives red; a name that is not a number throws
          // NumberFormatException here.
          colors1[i] = new Color(Integer.valueOf(fieldDefinition.getStringEnumName(enumIDs.get(i))));
        }
        // A new model is set on each load. Its items are the colors in enum-ID order, it only
        // keeps a selection that is a Color, and it ignores listener registration.
        comboBox.setModel(new ComboBoxModel() {

          Color selectedItem = null;

          public void setSelectedItem(Object anItem) {
            if (anItem instanceof Color) {
              selectedItem = (Color) anItem;
            }
          }

          public Object getSelectedItem() {
            return selectedItem;
          }

          public int getSize() {
            return colors1.length;
          }

          public Object getElementAt(int index) {
            return colors1[index];
          }

          public void addListDataListener(ListDataListener l) {
          }

          public void removeListDataListener(ListDataListener l) {
          }
        });

        int i = -1;
        if (labelFieldValue.hasValue()) {
          // Example: enum IDs [3, 7, 9] and a stored ID of 7 give index 1, the second color; an
          // empty value or an ID missing from the list leaves index -1, which means no selection.
          i = enumIDs.indexOf(labelFieldValue.getID());
        }
        comboBox.setSelectedIndex(i);
        comboBox.setEnabled(!readOnly && fieldDefinition.isEditable());
        // Cleared only after the selection and enabled state are set, so loading an item does not
        // count as a user edit.
        changedValue = false;
      }

      public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
        return new ColorCellRenderer(null);
      }

      public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
        if (changedValue && fieldDefinition.isEditable()) {
          GUID fieldUID = fieldDefinition.getFieldUID();
          Object selectedItem = comboBox.getSelectedItem();
          if (fieldDefinition.isEditable() && selectedItem instanceof Color) {
            final Color color = (Color) selectedItem;
            // The item's existing label value is reused and only its color is replaced before it
            // is written back; when no Color is selected, the field is cleared instead.
            final LabelFieldValue labelFieldValue = item.getLabelValue(fieldUID);
            labelFieldValue.setColor(color.getRGB());
            item.setLabelValue(fieldUID, labelFieldValue);
          }
          else {
            item.clearValue(fieldUID);
          }
        }
      }

      public void requestFocusInWindow() {
        comboBox.requestFocusInWindow();
      }
    };
  }
}
