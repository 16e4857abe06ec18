// Stand-in of the host's Java API (the host cannot be had): helper of the stand-in, not called by the project.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.InvalidStateException;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/** Wording shared by the display strings and configuration checks of the query conditions. */
final class ConditionTexts {

    private ConditionTexts() {
    }

    static String fieldName(FieldDefinition fieldDefinition) {
        String name = null;
        if (fieldDefinition != null) {
            try {
                name = fieldDefinition.getName();
            } catch (RuntimeException e) {
                // no name
            }
        }
        return name == null || name.length() == 0 ? "Field" : name;
    }

    /** "F has a value" / "F has no value", or null for the other match modes. */
    static String valueExistence(String field, String matchMode) {
        if ("HAS_VALUE".equals(matchMode)) {
            return field + " has a value";
        }
        if ("HAS_NO_VALUE".equals(matchMode)) {
            return field + " has no value";
        }
        return null;
    }

    static String quote(String s) {
        return "\"" + (s == null ? "" : s) + "\"";
    }

    /** "a, b, c" (each quoted if asked). */
    static String join(List<String> values, boolean quoted) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(quoted ? quote(value) : value);
        }
        return sb.toString();
    }

    /** "F is one of a, b" / "F is none of a, b". */
    static String oneOf(String field, boolean negate, List<String> values, boolean quoted) {
        if (values.isEmpty()) {
            return field + (negate ? " is not one of (no values)" : " is one of (no values)");
        }
        if (values.size() == 1) {
            return field + (negate ? " is not " : " is ") + join(values, quoted);
        }
        return field + (negate ? " is none of " : " is one of ") + join(values, quoted);
    }

    /** "F is between A and B", "F is at least A", "F is at most B" and their negations. */
    static String range(String field, boolean negate, String from, String to) {
        if (from != null && to != null) {
            return field + (negate ? " is not between " : " is between ") + from + " and " + to;
        }
        if (from != null) {
            return field + (negate ? " is less than " : " is at least ") + from;
        }
        if (to != null) {
            return field + (negate ? " is greater than " : " is at most ") + to;
        }
        return field + " (no range set)";
    }

    static String number(Locale locale, Number number) {
        NumberFormat format = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        format.setMaximumFractionDigits(6);
        return format.format(number);
    }

    static void fail(String message) {
        throw new InvalidStateException(message);
    }

    /** A field must have been chosen for the condition. */
    static void checkField(ConditionPart part) {
        if (part.getOwner().getFieldUID() == null) {
            fail("Choose a field for the condition.");
        }
    }
}
