// Stand-in of the host's Java API (the host cannot be had): helper of the stand-in, not called by the project.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.db.statistics.FieldData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * State, check and wording of the conditions on numeric values (integer, long, double, data size,
 * date-only, time-only, resolution, length): a match mode (HAS_VALUE, HAS_NO_VALUE, MATCHES,
 * DOESNT_MATCH) and, when matching, a comparison mode: RANGE (optional lower and upper limit,
 * both inclusive), LIST (values) or EXISTING_VALUES (statistics entries of the field). Values
 * are kept as the string forms of their core values (Long/Double.toString).
 */
final class RangeState {

    /** Turns a stored core value into display text. */
    interface Formatter {
        String format(String coreValue);
    }

    private static final String MATCH_MODE = "MtMd";
    private static final String COMPARISON_MODE = "CpMd";
    private static final String FROM = "From";
    private static final String TO = "To";
    private static final String LIST = "List";
    private static final String EXISTING = "Exst";

    final ConditionPart part;

    RangeState(ConditionPart part) {
        this.part = part;
    }

    <E extends Enum<E>> E matchMode(Class<E> type) {
        return part.getEnum(MATCH_MODE, type, Enum.valueOf(type, "MATCHES"));
    }

    void setMatchMode(Enum<?> mode) {
        part.putEnum(MATCH_MODE, mode);
    }

    <E extends Enum<E>> E comparisonMode(Class<E> type) {
        return part.getEnum(COMPARISON_MODE, type, Enum.valueOf(type, "RANGE"));
    }

    void setComparisonMode(Enum<?> mode) {
        part.putEnum(COMPARISON_MODE, mode);
    }

    boolean fromValid() {
        return part.has(FROM);
    }

    boolean toValid() {
        return part.has(TO);
    }

    String from() {
        return part.getString(FROM, null);
    }

    String to() {
        return part.getString(TO, null);
    }

    void setFrom(String value) {
        part.putString(FROM, value);
    }

    void setTo(String value) {
        part.putString(TO, value);
    }

    void invalidateFrom() {
        part.remove(FROM);
    }

    void invalidateTo() {
        part.remove(TO);
    }

    List<String> list() {
        return part.getStrings(LIST);
    }

    void setList(List<String> values) {
        part.putStrings(LIST, values);
    }

    <T extends FieldData> List<T> existing(Class<T> type) {
        return part.getFieldData(EXISTING, type);
    }

    void setExisting(List<? extends FieldData> values) {
        part.putFieldData(EXISTING, values);
    }

    static long toLong(String coreValue) {
        return coreValue == null ? 0L : new BigDecimal(coreValue).longValue();
    }

    static double toDouble(String coreValue) {
        return coreValue == null ? 0d : Double.parseDouble(coreValue);
    }

    static List<String> strings(List<? extends Number> values) {
        List<String> result = new ArrayList<String>();
        if (values != null) {
            for (Number value : values) {
                if (value != null) {
                    result.add(value.toString());
                }
            }
        }
        return result;
    }

    /**
     * Raises InvalidStateException when the condition cannot be used: no field, a range without
     * limits or with the lower limit above the upper one, an empty value list, no existing value.
     */
    void check() {
        ConditionTexts.checkField(part);
        String match = part.getString(MATCH_MODE, "MATCHES");
        if ("HAS_VALUE".equals(match) || "HAS_NO_VALUE".equals(match)) {
            return;
        }
        String comparison = part.getString(COMPARISON_MODE, "RANGE");
        if ("RANGE".equals(comparison)) {
            if (!fromValid() && !toValid()) {
                ConditionTexts.fail("Enter a lower limit, an upper limit or both.");
            }
            if (fromValid() && toValid() && new BigDecimal(from()).compareTo(new BigDecimal(to())) > 0) {
                ConditionTexts.fail("The lower limit is greater than the upper limit.");
            }
        } else if ("LIST".equals(comparison)) {
            if (list().isEmpty()) {
                ConditionTexts.fail("Enter at least one value.");
            }
        } else if (part.getFieldDataDisplayStrings(EXISTING).isEmpty()) {
            ConditionTexts.fail("Choose at least one of the existing values.");
        }
    }

    /** The values the condition compares with (range limits or list entries) must lie in [min, max]. */
    void checkBounds(long min, long max, String message) {
        String match = part.getString(MATCH_MODE, "MATCHES");
        if ("HAS_VALUE".equals(match) || "HAS_NO_VALUE".equals(match)) {
            return;
        }
        String comparison = part.getString(COMPARISON_MODE, "RANGE");
        List<String> values = new ArrayList<String>();
        if ("LIST".equals(comparison)) {
            values.addAll(list());
        } else if ("RANGE".equals(comparison)) {
            if (fromValid()) {
                values.add(from());
            }
            if (toValid()) {
                values.add(to());
            }
        }
        for (String value : values) {
            long l = toLong(value);
            if (l < min || l > max) {
                ConditionTexts.fail(message);
            }
        }
    }

    String text(String field, Formatter formatter) {
        String match = part.getString(MATCH_MODE, "MATCHES");
        String existence = ConditionTexts.valueExistence(field, match);
        if (existence != null) {
            return existence;
        }
        boolean negate = "DOESNT_MATCH".equals(match);
        String comparison = part.getString(COMPARISON_MODE, "RANGE");
        if ("RANGE".equals(comparison)) {
            return ConditionTexts.range(field, negate,
                    fromValid() ? format(formatter, from()) : null,
                    toValid() ? format(formatter, to()) : null);
        }
        if ("LIST".equals(comparison)) {
            List<String> shown = new ArrayList<String>();
            for (String value : list()) {
                shown.add(format(formatter, value));
            }
            return ConditionTexts.oneOf(field, negate, shown, false);
        }
        return ConditionTexts.oneOf(field, negate, part.getFieldDataDisplayStrings(EXISTING), true);
    }

    private static String format(Formatter formatter, String coreValue) {
        try {
            String s = formatter.format(coreValue);
            if (s != null && s.length() > 0) {
                return s;
            }
        } catch (RuntimeException e) {
            // the value type could not format it: the plain number
        }
        return coreValue;
    }

    /** A formatter for plain numbers in the locale. */
    static Formatter numbers(final Locale locale, final boolean integral) {
        return new Formatter() {
            public String format(String coreValue) {
                return integral ? ConditionTexts.number(locale, toLong(coreValue))
                                : ConditionTexts.number(locale, toDouble(coreValue));
            }
        };
    }
}
