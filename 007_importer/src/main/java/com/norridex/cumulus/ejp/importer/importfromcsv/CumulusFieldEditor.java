package com.norridex.cumulus.ejp.importer.importfromcsv;

import com.norridex.cumulus.ejp.importengine.datastore.ImportField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that lets the user choose the Cumulus field of a relation. It offers the given
 * import fields in a combo box, in list order, and its value is the chosen ImportField.
 */
public class CumulusFieldEditor extends AbstractCellEditor implements TableCellEditor {
    private DefaultComboBoxModel comboModel;
    private JComboBox editorComponent;
    /**
     * Set while the cell's value is put into the combo, so that this selection does not end the
     * edit.
     */
    private boolean settingValue = false;

    public CumulusFieldEditor(List<ImportField> importFields) {
        comboModel = new DefaultComboBoxModel(importFields.toArray());
        editorComponent = new JComboBox(comboModel);
        // A choice made by the user ends the edit, so the table takes the value at once.
        editorComponent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!settingValue) {
                    stopCellEditing();
                }
            }
        });
    }

    /**
     * Returns the first offered field, or null when no field is offered. New relations start with
     * it.
     */
    public Object getFirstObject() {
        return comboModel.getSize() > 0 ? comboModel.getElementAt(0) : null;
    }

    /**
     * The selected ImportField.
     */
    public Object getCellEditorValue() {
        return editorComponent.getSelectedItem();
    }

    public Component getTableCellEditorComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column) {
        settingValue = true;
        try {
            // ImportFields are equal by GUID, so a stored field selects the offered field with the
            // same GUID. A stored field that is not offered (e.g. no longer in the layout) is added,
            // so the cell keeps its value unless the user picks another.
            if (value != null && comboModel.getIndexOf(value) < 0) {
                comboModel.addElement(value);
            }
            editorComponent.setSelectedItem(value);
        }
        finally {
            settingValue = false;
        }
        return editorComponent;
    }
}
