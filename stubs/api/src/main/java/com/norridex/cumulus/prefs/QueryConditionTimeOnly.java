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
public class QueryConditionTimeOnly {

    private final RangeState state;

    QueryConditionTimeOnly(ConditionPart part) {
        this.state = new RangeState(part);
    }

    /** Raises InvalidStateException if the condition is incomplete or contradictory. */
    public void checkConfiguration(Object objectValue) {
        state.check();
    }

    public List<TimeOnlyFieldData> getComparisonExistingValues() {
        return state.existing(TimeOnlyFieldData.class);
    }

    public void setComparisonExistingValues(List<TimeOnlyFieldData> list) {
        state.setExisting(list);
    }

    public List<TimeOnlyFieldValue> getComparisonListValues() {
        List<TimeOnlyFieldValue> result = new ArrayList<TimeOnlyFieldValue>();
        for (String s : state.list()) {
            result.add(new TimeOnlyFieldValue((int) RangeState.toLong(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<TimeOnlyFieldValue> list) {
        List<String> values = new ArrayList<String>();
        if (list != null) {
            for (TimeOnlyFieldValue v : list) {
                if (v != null && v.hasValue()) {
                    values.add(String.valueOf(v.getCoreValue()));
                }
            }
        }
        state.setList(values);
    }

    public QueryConditionTimeOnly.ComparisonMode getComparisonMode() {
        return state.comparisonMode(ComparisonMode.class);
    }

    public void setComparisonMode(QueryConditionTimeOnly.ComparisonMode comparisonMode) {
        state.setComparisonMode(comparisonMode);
    }

    public QueryConditionTimeOnly.MatchMode getMatchMode() {
        return state.matchMode(MatchMode.class);
    }

    public void setMatchMode(QueryConditionTimeOnly.MatchMode matchMode) {
        state.setMatchMode(matchMode);
    }

    /** The lower limit; 0 if it is not valid. */
    public int getComparisonRangeFromValue() {
        return state.fromValid() ? (int) RangeState.toLong(state.from()) : 0;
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

    /** The upper limit; 0 if it is not valid. */
    public int getComparisonRangeToValue() {
        return state.toValid() ? (int) RangeState.toLong(state.to()) : 0;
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
        return state.text(ConditionTexts.fieldName(fieldDefinition), new RangeState.Formatter() {
            public String format(String s) {
                return new TimeOnlyFieldValue((int) RangeState.toLong(s)).getDisplayString(locale);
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
