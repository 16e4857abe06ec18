package com.norridex.common.utils.ui.swing.renderers;

import com.norridex.cumulus.prefs.RecordField;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer for boolean fields: a centred check box, ticked for Boolean.TRUE only.
 */
@SuppressWarnings("serial")
public class BooleanRenderer extends JCheckBox implements TableCellRenderer {

    /**
     * @param fieldLayout
     *            the field's layout; a check box without text has no use for its font options
     */
    public BooleanRenderer(RecordField fieldLayout) {
        setHorizontalAlignment(JLabel.CENTER);
        // opaque, so the selection background is painted
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setSelected(Boolean.TRUE.equals(value));
        setEnabled(table.isEnabled());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

        return this;
    }
}
