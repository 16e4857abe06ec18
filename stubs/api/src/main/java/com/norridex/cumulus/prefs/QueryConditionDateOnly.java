// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DateOnlyFieldData;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The condition on date-only fields (the int day code of DateOnlyFieldValue): see RangeState for its modes. A range limit is valid once set and
 * until invalidated; limits are inclusive.
 */
public class QueryConditionDateOnly extends RangeCondition<DateOnlyFieldData, QueryConditionDateOnly.ComparisonMode, QueryConditionDateOnly.MatchMode> {

    QueryConditionDateOnly(ConditionPart part) {
        super(part, DateOnlyFieldData.class, ComparisonMode.class, MatchMode.class);
    }

    public List<DateOnlyFieldValue> getComparisonListValues() {
        List<DateOnlyFieldValue> result = new ArrayList<DateOnlyFieldValue>();
        for (String s : state.list()) {
            result.add(new DateOnlyFieldValue((int) RangeState.toLong(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<DateOnlyFieldValue> comparisonValues) {
        List<String> values = new ArrayList<String>();
        if (comparisonValues != null) {
            for (DateOnlyFieldValue v : comparisonValues) {
                if (v != null && v.hasValue()) {
                    values.add(String.valueOf(v.getCoreValue()));
                }
            }
        }
        state.setList(values);
    }

    /** The lower limit; 0 if it is not valid. */
    public int getComparisonRangeFromValue() {
        return state.fromValid() ? (int) RangeState.toLong(state.from()) : 0;
    }

    public void setComparisonRangeFromValue(int value) {
        state.setFrom(String.valueOf(value));
    }

    /** The upper limit; 0 if it is not valid. */
    public int getComparisonRangeToValue() {
        return state.toValid() ? (int) RangeState.toLong(state.to()) : 0;
    }

    public void setComparisonRangeToValue(int value) {
        state.setTo(String.valueOf(value));
    }

    @Override
    RangeState.Formatter formatter(final Locale locale, FieldDefinition fieldDefinition) {
        return new RangeState.Formatter() {
            public String format(String s) {
                return new DateOnlyFieldValue((int) RangeState.toLong(s)).getDisplayString(locale);
            }
        };
    }

    public enum ComparisonMode {

        EXISTING_VALUES,
        RANGE,
        LIST;
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        MATCHES,
        DOESNT_MATCH;
    }
}
