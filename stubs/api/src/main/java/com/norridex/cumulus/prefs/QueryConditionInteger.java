// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.IntFieldData;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The condition on integer fields: see RangeState for its modes. A range limit is valid once set and
 * until invalidated; limits are inclusive.
 */
public class QueryConditionInteger extends RangeCondition<IntFieldData, QueryConditionInteger.ComparisonMode, QueryConditionInteger.MatchMode> {

    QueryConditionInteger(ConditionPart part) {
        super(part, IntFieldData.class, ComparisonMode.class, MatchMode.class);
    }

    public List<Integer> getComparisonListValues() {
        List<Integer> result = new ArrayList<Integer>();
        for (String s : state.list()) {
            result.add(Integer.valueOf((int) RangeState.toLong(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<Integer> comparisonValues) {
        state.setList(RangeState.strings(comparisonValues));
    }

    /** The lower limit; null if it is not valid. */
    public Integer getComparisonRangeFromValue() {
        return state.fromValid() ? Integer.valueOf((int) RangeState.toLong(state.from())) : null;
    }

    public void setComparisonRangeFromValue(int value) {
        state.setFrom(String.valueOf(value));
    }

    /** The upper limit; null if it is not valid. */
    public Integer getComparisonRangeToValue() {
        return state.toValid() ? Integer.valueOf((int) RangeState.toLong(state.to())) : null;
    }

    public void setComparisonRangeToValue(int value) {
        state.setTo(String.valueOf(value));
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
