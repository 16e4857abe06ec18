package com.norridex.common.utils.ui.swing.renderers;

import com.norridex.cumulus.prefs.RecordField;

import java.text.NumberFormat;

import javax.swing.JLabel;

/**
 * Table cell renderer for number fields, right-aligned and in the default locale's format.
 */
@SuppressWarnings("serial")
public class NumberRenderer extends FieldValueRenderer {

    /**
     * The kind of number shown. INTEGER and LONG show whole numbers, DOUBLE shows fractions too.
     */
    public enum Mode {
        INTEGER, LONG, DOUBLE
    }

    private NumberFormat format;

    public NumberRenderer(Mode mode, RecordField fieldLayout) {
        super(fieldLayout);

        format = (mode == Mode.DOUBLE) ? NumberFormat.getNumberInstance() : NumberFormat.getIntegerInstance();
        setHorizontalAlignment(JLabel.RIGHT);
    }

    @Override
    protected String toText(Object value) {
        if (value instanceof Number) {
            return format.format(value);
        }

        return super.toText(value);
    }
}
