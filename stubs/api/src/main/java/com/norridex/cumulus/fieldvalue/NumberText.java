// Stand-in of the host's Java API (the host cannot be had): internal helper of the field value stand-ins.
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/** Splits "1,5 MB" into number and unit and parses the number in a locale. Not part of the host's API. */
final class NumberText {

    final double number;
    final String unit;

    private NumberText(double number, String unit) {
        this.number = number;
        this.unit = unit;
    }

    static Locale locale(Locale locale) {
        return locale != null ? locale : Locale.getDefault(Locale.Category.FORMAT);
    }

    /** Parses "<number> [unit]"; the unit is returned lower-case without surrounding blanks ("" if none). */
    static NumberText parse(Locale locale, String text) {
        if (text == null || text.trim().isEmpty()) {
            throw new InvalidArgumentException("No value given");
        }
        String s = text.trim();
        int end = 0;
        while (end < s.length()) {
            char c = s.charAt(end);
            if (Character.isDigit(c) || c == '.' || c == ',' || c == '\'' || c == '-' || c == '+' || c == '\u00a0' || c == '\u202f'
                    || (c == ' ' && end + 1 < s.length() && Character.isDigit(s.charAt(end + 1)))) {
                end++;
            } else {
                break;
            }
        }
        String numberPart = s.substring(0, end).trim();
        String unitPart = s.substring(end).trim().toLowerCase(Locale.ROOT);
        if (numberPart.isEmpty()) {
            throw new InvalidArgumentException("Not a number: " + text);
        }
        return new NumberText(parseNumber(locale, numberPart, text), unitPart);
    }

    private static double parseNumber(Locale locale, String numberPart, String text) {
        NumberFormat format = NumberFormat.getNumberInstance(locale(locale));
        ParsePosition position = new ParsePosition(0);
        Number n = format.parse(numberPart, position);
        if (n != null && position.getIndex() == numberPart.length()) {
            return n.doubleValue();
        }
        try {
            return Double.parseDouble(numberPart.replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new InvalidArgumentException("Not a number: " + text);
        }
    }

    static String format(Locale locale, double value, int maxFractionDigits) {
        NumberFormat format = NumberFormat.getNumberInstance(locale(locale));
        format.setMaximumFractionDigits(maxFractionDigits);
        format.setMinimumFractionDigits(0);
        return format.format(value);
    }
}
