/*
 * Base for editors whose values are edited as text in a borderless text field. setValue shows the
 * value through the registry's String conversion, and getValue parses the trimmed text through the
 * subclass's convertFromString.
 */
package com.norridex.common.utils.ui.swing.editors;

import com.norridex.common.utils.obj.converter.ConverterRegistry;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public abstract class StringConverterEditor extends AbstractEditor {

    private Object oldValue;

    public StringConverterEditor() {
        editor = new JTextField();
        ((JTextField) editor).setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    public Object getValue() {
        String text = ((JTextComponent) editor).getText();
        // Blank or whitespace-only text reads as null.
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return convertFromString(text.trim());
        }
        catch (Exception e) {
            // If parsing fails, the last non-null value passed to setValue is returned, or null if
            // there was none.
            return oldValue;
        }
    }

    @Override
    public void setValue(Object value) {
        // A null value clears the text but keeps the earlier oldValue as the fallback.
        if (value == null) {
            ((JTextComponent) editor).setText("");
        }
        else {
            oldValue = value;
            ((JTextComponent) editor).setText(convertToString(value));
        }
    }

    protected abstract Object convertFromString(String text);

    protected String convertToString(Object value) {
        return (String) ConverterRegistry.getInstance().convertToType(String.class, value);
    }

}
