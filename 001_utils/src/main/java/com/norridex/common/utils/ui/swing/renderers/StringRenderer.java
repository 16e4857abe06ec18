package com.norridex.common.utils.ui.swing.renderers;

import com.norridex.cumulus.prefs.RecordField;

/**
 * Table cell renderer for string fields. The cell has one line, so line breaks show as spaces.
 */
@SuppressWarnings("serial")
public class StringRenderer extends FieldValueRenderer {

    public StringRenderer(RecordField fieldLayout) {
        super(fieldLayout);
    }

    @Override
    protected String toText(Object value) {
        return super.toText(value).replaceAll("\\r\\n|\\r|\\n", " ");
    }
}
