package com.norridex.common.utils.ui.swing.renderers;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.fieldvalue.FieldValue;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for field values, in the font options of the field's layout. A FieldValue
 * shows its display string, anything else its toString(). It is the base of the other text
 * renderers of this package, which only change how a value becomes text.
 */
@SuppressWarnings("serial")
public class FieldValueRenderer extends DefaultTableCellRenderer {

    /** The layout's font; null keeps the table's font. */
    private Font fieldFont;

    /**
     * @param fieldLayout
     *            the field's layout, may be null
     */
    public FieldValueRenderer(RecordField fieldLayout) {
        if (fieldLayout != null) {
            // A foreground set here stays the unselected foreground of DefaultTableCellRenderer.
            ComponentHelper.applyFontOptions(fieldLayout, this);
            fieldFont = getFont();
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // the superclass sets the table's font on every call
        if (fieldFont != null) {
            setFont(fieldFont);
        }

        return this;
    }

    @Override
    protected void setValue(Object value) {
        setText(toText(value));
    }

    /**
     * An empty FieldValue and null give "".
     */
    protected String toText(Object value) {
        if (value instanceof FieldValue) {
            FieldValue fieldValue = (FieldValue) value;

            return fieldValue.hasValue() ? fieldValue.getDisplayString() : "";
        }

        return (value == null) ? "" : value.toString();
    }
}
