package com.norridex.common.utils.ui.swing.renderers;

import com.norridex.cumulus.prefs.RecordField;

import java.text.DateFormat;
import java.util.Date;

/**
 * Table cell renderer for date fields: date and time in the default locale's format.
 */
@SuppressWarnings("serial")
public class DateRenderer extends FieldValueRenderer {

    private DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    public DateRenderer(RecordField fieldLayout) {
        super(fieldLayout);
    }

    @Override
    protected String toText(Object value) {
        if (value instanceof Date) {
            return format.format((Date) value);
        }

        return super.toText(value);
    }
}
