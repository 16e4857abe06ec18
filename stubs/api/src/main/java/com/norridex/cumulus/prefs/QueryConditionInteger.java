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
public class QueryConditionInteger {

    private final RangeState state;

    QueryConditionInteger(ConditionPart part) {
        this.state = new RangeState(part);
    }

    /** Raises InvalidStateException if the condition is incomplete or contradictory. */
    public void checkConfiguration(Object objectValue) {
        state.check();
    }

    public List<IntFieldData> getComparisonExistingValues() {
        return state.existing(IntFieldData.class);
    }

    public void setComparisonExistingValues(List<IntFieldData> list) {
        state.setExisting(list);
    }

    public List<Integer> getComparisonListValues() {
        List<Integer> result = new ArrayList<Integer>();
        for (String s : state.list()) {
            result.add(Integer.valueOf((int) RangeState.toLong(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<Integer> list) {
        state.setList(RangeState.strings(list));
    }

    public QueryConditionInteger.ComparisonMode getComparisonMode() {
        return state.comparisonMode(ComparisonMode.class);
    }

    public void setComparisonMode(QueryConditionInteger.ComparisonMode comparisonMode) {
        state.setComparisonMode(comparisonMode);
    }

    public QueryConditionInteger.MatchMode getMatchMode() {
        return state.matchMode(MatchMode.class);
    }

    public void setMatchMode(QueryConditionInteger.MatchMode matchMode) {
        state.setMatchMode(matchMode);
    }

    /** The lower limit; null if it is not valid. */
    public Integer getComparisonRangeFromValue() {
        return state.fromValid() ? Integer.valueOf((int) RangeState.toLong(state.from())) : null;
    }

    public void setComparisonRangeFromValue(int value) {
        state.setFrom(String.valueOf(value));
    }

    public boolean isComparisonRangeFromValueValid() {
        return state.fromValid();
    }

    public void invalidateComparisonRangeFromValue() {
        state.invalidateFrom();
    }

    /** The upper limit; null if it is not valid. */
    public Integer getComparisonRangeToValue() {
        return state.toValid() ? Integer.valueOf((int) RangeState.toLong(state.to())) : null;
    }

    public void setComparisonRangeToValue(int value) {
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
        return state.text(ConditionTexts.fieldName(fieldDefinition), RangeState.numbers(locale, true));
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
