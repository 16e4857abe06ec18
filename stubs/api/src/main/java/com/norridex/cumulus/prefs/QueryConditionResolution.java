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
public class QueryConditionResolution {

    private final RangeState state;

    QueryConditionResolution(ConditionPart part) {
        this.state = new RangeState(part);
    }

    /** Raises InvalidStateException if the condition is incomplete or contradictory. */
    public void checkConfiguration(Object objectValue) {
        state.check();
    }

    public List<ResolutionFieldData> getComparisonExistingValues() {
        return state.existing(ResolutionFieldData.class);
    }

    public void setComparisonExistingValues(List<ResolutionFieldData> list) {
        state.setExisting(list);
    }

    public List<ResolutionFieldValue> getComparisonListValues() {
        List<ResolutionFieldValue> result = new ArrayList<ResolutionFieldValue>();
        for (String s : state.list()) {
            result.add(new ResolutionFieldValue(RangeState.toDouble(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<ResolutionFieldValue> list) {
        List<String> values = new ArrayList<String>();
        if (list != null) {
            for (ResolutionFieldValue v : list) {
                if (v != null && v.hasValue()) {
                    values.add(String.valueOf(v.getCoreValue()));
                }
            }
        }
        state.setList(values);
    }

    public QueryConditionResolution.ComparisonMode getComparisonMode() {
        return state.comparisonMode(ComparisonMode.class);
    }

    public void setComparisonMode(QueryConditionResolution.ComparisonMode comparisonMode) {
        state.setComparisonMode(comparisonMode);
    }

    public QueryConditionResolution.MatchMode getMatchMode() {
        return state.matchMode(MatchMode.class);
    }

    public void setMatchMode(QueryConditionResolution.MatchMode matchMode) {
        state.setMatchMode(matchMode);
    }

    /** The lower limit; 0d if it is not valid. */
    public double getComparisonRangeFromValue() {
        return state.fromValid() ? RangeState.toDouble(state.from()) : 0d;
    }

    public void setComparisonRangeFromValue(double value) {
        state.setFrom(String.valueOf(value));
    }

    public boolean isComparisonRangeFromValueValid() {
        return state.fromValid();
    }

    public void invalidateComparisonRangeFromValue() {
        state.invalidateFrom();
    }

    /** The upper limit; 0d if it is not valid. */
    public double getComparisonRangeToValue() {
        return state.toValid() ? RangeState.toDouble(state.to()) : 0d;
    }

    public void setComparisonRangeToValue(double value) {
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
                return new ResolutionFieldValue(RangeState.toDouble(s)).getDisplayString(locale);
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
