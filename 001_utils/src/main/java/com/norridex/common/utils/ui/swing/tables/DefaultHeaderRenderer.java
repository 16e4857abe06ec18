/*
 * Renders a table header cell as a centred label showing the value's toString(), or empty text for
 * null, in the header's colours and font, with the look and feel's header cell border.
 */
package com.norridex.common.utils.ui.swing.tables;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * A plain header cell in the look and feel's header font, colours and border.
 */
@SuppressWarnings("serial")
public class DefaultHeaderRenderer extends DefaultTableCellRenderer {

    public DefaultHeaderRenderer() {
        setHorizontalAlignment(JLabel.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Without a table or header, the colours and font from the previous call stay.
        JTableHeader header = (table != null) ? table.getTableHeader() : null;

        if (header != null) {
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }

        setText((value == null) ? "" : value.toString());
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));

        return this;
    }
}
