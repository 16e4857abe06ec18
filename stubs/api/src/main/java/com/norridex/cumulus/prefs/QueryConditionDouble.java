// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DoubleFieldData;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The condition on floating point fields: see RangeState for its modes. A range limit is valid once set and
 * until invalidated; limits are inclusive.
 */
public class QueryConditionDouble extends RangeCondition<DoubleFieldData, QueryConditionDouble.ComparisonMode, QueryConditionDouble.MatchMode> {

    QueryConditionDouble(ConditionPart part) {
        super(part, DoubleFieldData.class, ComparisonMode.class, MatchMode.class);
    }

    public List<Double> getComparisonListValues() {
        List<Double> result = new ArrayList<Double>();
        for (String s : state.list()) {
            result.add(Double.valueOf(RangeState.toDouble(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<Double> comparisonValues) {
        state.setList(RangeState.strings(comparisonValues));
    }

    /** The lower limit; null if it is not valid. */
    public Double getComparisonRangeFromValue() {
        return state.fromValid() ? Double.valueOf(RangeState.toDouble(state.from())) : null;
    }

    /** Null invalidates the limit. */
    public void setComparisonRangeFromValue(Double value) {
        if (value == null) {
            state.invalidateFrom();
        } else {
            state.setFrom(value.toString());
        }
    }

    /** The upper limit; null if it is not valid. */
    public Double getComparisonRangeToValue() {
        return state.toValid() ? Double.valueOf(RangeState.toDouble(state.to())) : null;
    }

    /** Null invalidates the limit. */
    public void setComparisonRangeToValue(Double value) {
        if (value == null) {
            state.invalidateTo();
        } else {
            state.setTo(value.toString());
        }
    }

    @Override
    RangeState.Formatter formatter(final Locale locale, FieldDefinition fieldDefinition) {
        return RangeState.numbers(locale, false);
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
