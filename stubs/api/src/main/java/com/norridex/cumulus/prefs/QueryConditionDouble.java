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
public class QueryConditionDouble {

    private final RangeState state;

    QueryConditionDouble(ConditionPart part) {
        this.state = new RangeState(part);
    }

    /** Raises InvalidStateException if the condition is incomplete or contradictory. */
    public void checkConfiguration(Object objectValue) {
        state.check();
    }

    public List<DoubleFieldData> getComparisonExistingValues() {
        return state.existing(DoubleFieldData.class);
    }

    public void setComparisonExistingValues(List<DoubleFieldData> list) {
        state.setExisting(list);
    }

    public List<Double> getComparisonListValues() {
        List<Double> result = new ArrayList<Double>();
        for (String s : state.list()) {
            result.add(Double.valueOf(RangeState.toDouble(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<Double> list) {
        state.setList(RangeState.strings(list));
    }

    public QueryConditionDouble.ComparisonMode getComparisonMode() {
        return state.comparisonMode(ComparisonMode.class);
    }

    public void setComparisonMode(QueryConditionDouble.ComparisonMode comparisonMode) {
        state.setComparisonMode(comparisonMode);
    }

    public QueryConditionDouble.MatchMode getMatchMode() {
        return state.matchMode(MatchMode.class);
    }

    public void setMatchMode(QueryConditionDouble.MatchMode matchMode) {
        state.setMatchMode(matchMode);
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

    public boolean isComparisonRangeFromValueValid() {
        return state.fromValid();
    }

    public void invalidateComparisonRangeFromValue() {
        state.invalidateFrom();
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

    public boolean isComparisonRangeToValueValid() {
        return state.toValid();
    }

    public void invalidateComparisonRangeToValue() {
        state.invalidateTo();
    }

    /** E.g. 'Size is between 1 KB and 2 MB', 'Pages is one of 1, 2', 'Pages has no value'. */
    public String toDisplayString(final Locale locale, FieldDefinition fieldDefinition) {
        return state.text(ConditionTexts.fieldName(fieldDefinition), RangeState.numbers(locale, false));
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
