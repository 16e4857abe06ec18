// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DataSizeFieldData;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The condition on data size fields (bytes, as long): see RangeState for its modes. A range limit is valid once set and
 * until invalidated; limits are inclusive.
 */
public class QueryConditionDataSizeLong extends RangeCondition<DataSizeFieldData, QueryConditionDataSizeLong.ComparisonMode, QueryConditionDataSizeLong.MatchMode> {

    QueryConditionDataSizeLong(ConditionPart part) {
        super(part, DataSizeFieldData.class, ComparisonMode.class, MatchMode.class);
    }

    public List<DataSizeFieldValue> getComparisonListValues() {
        List<DataSizeFieldValue> result = new ArrayList<DataSizeFieldValue>();
        for (String s : state.list()) {
            result.add(new DataSizeFieldValue(RangeState.toLong(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<DataSizeFieldValue> comparisonValues) {
        List<String> values = new ArrayList<String>();
        if (comparisonValues != null) {
            for (DataSizeFieldValue v : comparisonValues) {
                if (v != null && v.hasValue()) {
                    values.add(String.valueOf(v.getCoreValue()));
                }
            }
        }
        state.setList(values);
    }

    /** The lower limit; 0L if it is not valid. */
    public long getComparisonRangeFromValue() {
        return state.fromValid() ? RangeState.toLong(state.from()) : 0L;
    }

    public void setComparisonRangeFromValue(long value) {
        state.setFrom(String.valueOf(value));
    }

    /** The upper limit; 0L if it is not valid. */
    public long getComparisonRangeToValue() {
        return state.toValid() ? RangeState.toLong(state.to()) : 0L;
    }

    public void setComparisonRangeToValue(long value) {
        state.setTo(String.valueOf(value));
    }

    @Override
    RangeState.Formatter formatter(final Locale locale, FieldDefinition fieldDefinition) {
        return new RangeState.Formatter() {
            public String format(String s) {
                return new DataSizeFieldValue(RangeState.toLong(s)).getDisplayString(locale);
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
