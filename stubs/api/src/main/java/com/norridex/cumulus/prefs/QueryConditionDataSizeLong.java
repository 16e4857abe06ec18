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
public class QueryConditionDataSizeLong {

    /** Shared with QueryConditionDataSize. */
    final RangeState state;

    QueryConditionDataSizeLong(ConditionPart part) {
        this.state = new RangeState(part);
    }

    /** Raises InvalidStateException if the condition is incomplete or contradictory. */
    public void checkConfiguration(Object objectValue) {
        state.check();
    }

    public List<DataSizeFieldData> getComparisonExistingValues() {
        return state.existing(DataSizeFieldData.class);
    }

    public void setComparisonExistingValues(List<DataSizeFieldData> list) {
        state.setExisting(list);
    }

    public List<DataSizeFieldValue> getComparisonListValues() {
        List<DataSizeFieldValue> result = new ArrayList<DataSizeFieldValue>();
        for (String s : state.list()) {
            result.add(new DataSizeFieldValue(RangeState.toLong(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<DataSizeFieldValue> list) {
        List<String> values = new ArrayList<String>();
        if (list != null) {
            for (DataSizeFieldValue v : list) {
                if (v != null && v.hasValue()) {
                    values.add(String.valueOf(v.getCoreValue()));
                }
            }
        }
        state.setList(values);
    }

    public QueryConditionDataSizeLong.ComparisonMode getComparisonMode() {
        return state.comparisonMode(ComparisonMode.class);
    }

    public void setComparisonMode(QueryConditionDataSizeLong.ComparisonMode comparisonMode) {
        state.setComparisonMode(comparisonMode);
    }

    public QueryConditionDataSizeLong.MatchMode getMatchMode() {
        return state.matchMode(MatchMode.class);
    }

    public void setMatchMode(QueryConditionDataSizeLong.MatchMode matchMode) {
        state.setMatchMode(matchMode);
    }

    /** The lower limit; 0L if it is not valid. */
    public long getComparisonRangeFromValue() {
        return state.fromValid() ? RangeState.toLong(state.from()) : 0L;
    }

    public void setComparisonRangeFromValue(long value) {
        state.setFrom(String.valueOf(value));
    }

    public boolean isComparisonRangeFromValueValid() {
        return state.fromValid();
    }

    public void invalidateComparisonRangeFromValue() {
        state.invalidateFrom();
    }

    /** The upper limit; 0L if it is not valid. */
    public long getComparisonRangeToValue() {
        return state.toValid() ? RangeState.toLong(state.to()) : 0L;
    }

    public void setComparisonRangeToValue(long value) {
        state.setTo(String.valueOf(value));
    }

    public boolean isComparisonRangeToValueValid() {
        return state.toValid();
    }

    public void invalidateComparisonRangeToValue() {
        state.invalidateTo();
    }

    /** E.g. 'Size is between 1 KB and 2 MB', 'Pages is one of 1, 2', 'Pages has no value'. */
    public String toDisplayString(final Locale locale, FieldDefinition fieldDefinition) {
        return state.text(ConditionTexts.fieldName(fieldDefinition), new RangeState.Formatter() {
            public String format(String s) {
                return new DataSizeFieldValue(RangeState.toLong(s)).getDisplayString(locale);
            }
        });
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
