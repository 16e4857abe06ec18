package com.norridex.common.utils.ui.swing.editors;

import com.norridex.common.utils.obj.converter.ConverterRegistry;

/**
 * Text editor for one number type. The text is converted by the ConverterRegistry, so what it
 * accepts depends on the converter registered for the type.
 */
public class NumberEditor extends StringConverterEditor {

    private Class<? extends Number> type;

    public NumberEditor(Class<? extends Number> type) {
        this.type = type;
    }

    @Override
    protected Object convertFromString(String text) {
        // If conversion fails, getValue falls back to the last value set.
        return ConverterRegistry.getInstance().convertToType(type, text);
    }

}
