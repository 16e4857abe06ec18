package com.norridex.common.utils.ui.swing.widgets.rating;

import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a rating cell as stars. The cell value may be a number, a RatingFieldValue or the
 * StringEnumFieldValue of a rating field (whose entry names are the numbers of stars); anything
 * else, a missing value or a name that is not a number shows no filled star.
 */
public class RatingCellRenderer extends Rating implements TableCellRenderer {

    public RatingCellRenderer(int maxStars) {
        super(maxStars, 0);
        setFocusable(false);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setValue(toStars(value));
        setOpaque(true);
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setEnabled(table.isEnabled());
        return this;
    }

    private static int toStars(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof RatingFieldValue) {
            return ((RatingFieldValue) value).getRating();
        }
        String text = null;
        if (value instanceof StringEnumFieldValue) {
            StringEnumFieldValue stringEnumFieldValue = (StringEnumFieldValue) value;
            text = stringEnumFieldValue.hasValue() ? stringEnumFieldValue.getDisplayString(Locale.getDefault()) : null;
        } else if (value instanceof String) {
            text = (String) value;
        }
        try {
            return text != null ? Integer.parseInt(text.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
