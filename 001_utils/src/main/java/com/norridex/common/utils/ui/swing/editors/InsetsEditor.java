/*
 * Text editor that converts typed text to java.awt.Insets through the shared ConverterRegistry.
 */
package com.norridex.common.utils.ui.swing.editors;

import com.norridex.common.utils.obj.converter.ConverterRegistry;

import java.awt.Insets;

public class InsetsEditor extends StringConverterEditor {

    @Override
    protected Object convertFromString(String text) {
        // Failures thrown here are caught by getValue in the base class.
        return ConverterRegistry.getInstance().convertToType(Insets.class, text);
    }

}
