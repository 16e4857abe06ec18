// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.ResolutionFieldData;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The condition on resolution fields: see RangeState for its modes. A range limit is valid once set and
 * until invalidated; limits are inclusive.
 */
public class QueryConditionResolution extends RangeCondition<ResolutionFieldData, QueryConditionResolution.ComparisonMode, QueryConditionResolution.MatchMode> {

    QueryConditionResolution(ConditionPart part) {
        super(part, ResolutionFieldData.class, ComparisonMode.class, MatchMode.class);
    }

    public List<ResolutionFieldValue> getComparisonListValues() {
        List<ResolutionFieldValue> result = new ArrayList<ResolutionFieldValue>();
        for (String s : state.list()) {
            result.add(new ResolutionFieldValue(RangeState.toDouble(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<ResolutionFieldValue> comparisonValues) {
        List<String> values = new ArrayList<String>();
        if (comparisonValues != null) {
            for (ResolutionFieldValue v : comparisonValues) {
                if (v != null && v.hasValue()) {
                    values.add(String.valueOf(v.getCoreValue()));
                }
            }
        }
        state.setList(values);
    }

    /** The lower limit; 0d if it is not valid. */
    public double getComparisonRangeFromValue() {
        return state.fromValid() ? RangeState.toDouble(state.from()) : 0d;
    }

    public void setComparisonRangeFromValue(double value) {
        state.setFrom(String.valueOf(value));
    }

    /** The upper limit; 0d if it is not valid. */
    public double getComparisonRangeToValue() {
        return state.toValid() ? RangeState.toDouble(state.to()) : 0d;
    }

    public void setComparisonRangeToValue(double value) {
        state.setTo(String.valueOf(value));
    }

    @Override
    RangeState.Formatter formatter(final Locale locale, FieldDefinition fieldDefinition) {
        return new RangeState.Formatter() {
            public String format(String s) {
                return new ResolutionFieldValue(RangeState.toDouble(s)).getDisplayString(locale);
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
