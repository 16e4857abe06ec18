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
public class QueryConditionLong {

    private final RangeState state;

    QueryConditionLong(ConditionPart part) {
        this.state = new RangeState(part);
    }

    /** Raises InvalidStateException if the condition is incomplete or contradictory. */
    public void checkConfiguration(Object objectValue) {
        state.check();
    }

    public List<LongFieldData> getComparisonExistingValues() {
        return state.existing(LongFieldData.class);
    }

    public void setComparisonExistingValues(List<LongFieldData> list) {
        state.setExisting(list);
    }

    public List<Long> getComparisonListValues() {
        List<Long> result = new ArrayList<Long>();
        for (String s : state.list()) {
            result.add(Long.valueOf(RangeState.toLong(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<Long> list) {
        state.setList(RangeState.strings(list));
    }

    public QueryConditionLong.ComparisonMode getComparisonMode() {
        return state.comparisonMode(ComparisonMode.class);
    }

    public void setComparisonMode(QueryConditionLong.ComparisonMode comparisonMode) {
        state.setComparisonMode(comparisonMode);
    }

    public QueryConditionLong.MatchMode getMatchMode() {
        return state.matchMode(MatchMode.class);
    }

    public void setMatchMode(QueryConditionLong.MatchMode matchMode) {
        state.setMatchMode(matchMode);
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

    /** Null invalidates the limit. */
    public void setComparisonRangeToValue(Long value) {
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
