package com.norridex.common.utils.ui.swing.widgets;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that takes the digits 0-9 only. Typed or pasted text holding anything else is
 * refused as a whole, so getText() is always empty or a non-negative number.
 */
public class NumbersOnlyTextField extends JTextField {

    public NumbersOnlyTextField(int initialValue, int columns) {
        super(columns);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DigitsFilter());
        // A negative start value would be refused by the filter, so it leaves the field empty.
        setText(Integer.toString(initialValue));
    }

    private static boolean isDigits(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    private static class DigitsFilter extends DocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            if (isDigits(string)) {
                super.insertString(fb, offset, string, attr);
            }
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            if (isDigits(text)) {
                super.replace(fb, offset, length, text, attrs);
            }
        }
    }
}
