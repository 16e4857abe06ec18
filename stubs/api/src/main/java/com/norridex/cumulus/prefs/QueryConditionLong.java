// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.LongFieldData;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The condition on long integer fields: see RangeState for its modes. A range limit is valid once set and
 * until invalidated; limits are inclusive.
 */
public class QueryConditionLong extends RangeCondition<LongFieldData, QueryConditionLong.ComparisonMode, QueryConditionLong.MatchMode> {

    QueryConditionLong(ConditionPart part) {
        super(part, LongFieldData.class, ComparisonMode.class, MatchMode.class);
    }

    public List<Long> getComparisonListValues() {
        List<Long> result = new ArrayList<Long>();
        for (String s : state.list()) {
            result.add(Long.valueOf(RangeState.toLong(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<Long> comparisonValues) {
        state.setList(RangeState.strings(comparisonValues));
    }

    /** The lower limit; 0L if it is not valid. */
    public long getComparisonRangeFromValue() {
        return state.fromValid() ? RangeState.toLong(state.from()) : 0L;
    }

    /** Null invalidates the limit. */
    public void setComparisonRangeFromValue(Long value) {
        if (value == null) {
            state.invalidateFrom();
        } else {
            state.setFrom(value.toString());
        }
    }

    /** The upper limit; 0L if it is not valid. */
    public long getComparisonRangeToValue() {
        return state.toValid() ? RangeState.toLong(state.to()) : 0L;
    }

    /** Null invalidates the limit. */
    public void setComparisonRangeToValue(Long value) {
        if (value == null) {
            state.invalidateTo();
        } else {
            state.setTo(value.toString());
        }
    }

    @Override
    RangeState.Formatter formatter(final Locale locale, FieldDefinition fieldDefinition) {
        return RangeState.numbers(locale, true);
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
