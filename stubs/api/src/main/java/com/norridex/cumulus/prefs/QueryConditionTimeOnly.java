// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.TimeOnlyFieldData;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The condition on time-only fields (the int time code of TimeOnlyFieldValue): see RangeState for its modes. A range limit is valid once set and
 * until invalidated; limits are inclusive.
 */
public class QueryConditionTimeOnly extends RangeCondition<TimeOnlyFieldData, QueryConditionTimeOnly.ComparisonMode, QueryConditionTimeOnly.MatchMode> {

    QueryConditionTimeOnly(ConditionPart part) {
        super(part, TimeOnlyFieldData.class, ComparisonMode.class, MatchMode.class);
    }

    public List<TimeOnlyFieldValue> getComparisonListValues() {
        List<TimeOnlyFieldValue> result = new ArrayList<TimeOnlyFieldValue>();
        for (String s : state.list()) {
            result.add(new TimeOnlyFieldValue((int) RangeState.toLong(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<TimeOnlyFieldValue> comparisonValues) {
        List<String> values = new ArrayList<String>();
        if (comparisonValues != null) {
            for (TimeOnlyFieldValue v : comparisonValues) {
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
                return new TimeOnlyFieldValue((int) RangeState.toLong(s)).getDisplayString(locale);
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
