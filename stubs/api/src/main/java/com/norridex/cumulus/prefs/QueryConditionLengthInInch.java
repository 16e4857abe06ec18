// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.LengthInInchFieldData;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The condition on length fields (inches): see RangeState for its modes. A range limit is valid once set and
 * until invalidated; limits are inclusive.
 */
public class QueryConditionLengthInInch {

    private final RangeState state;

    QueryConditionLengthInInch(ConditionPart part) {
        this.state = new RangeState(part);
    }

    /** Raises InvalidStateException if the condition is incomplete or contradictory. */
    public void checkConfiguration(Object objectValue) {
        state.check();
    }

    public List<LengthInInchFieldData> getComparisonExistingValues() {
        return state.existing(LengthInInchFieldData.class);
    }

    public void setComparisonExistingValues(List<LengthInInchFieldData> list) {
        state.setExisting(list);
    }

    public List<LengthInInchFieldValue> getComparisonListValues(CumulusSession cumulusSession) {
        List<LengthInInchFieldValue> result = new ArrayList<LengthInInchFieldValue>();
        for (String s : state.list()) {
            result.add(new LengthInInchFieldValue(cumulusSession, RangeState.toDouble(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<LengthInInchFieldValue> list) {
        List<String> values = new ArrayList<String>();
        if (list != null) {
            for (LengthInInchFieldValue v : list) {
                if (v != null && v.hasValue()) {
                    values.add(String.valueOf(v.getCoreValue()));
                }
            }
        }
        state.setList(values);
    }

    public QueryConditionLengthInInch.ComparisonMode getComparisonMode() {
        return state.comparisonMode(ComparisonMode.class);
    }

    public void setComparisonMode(QueryConditionLengthInInch.ComparisonMode comparisonMode) {
        state.setComparisonMode(comparisonMode);
    }

    public QueryConditionLengthInInch.MatchMode getMatchMode() {
        return state.matchMode(MatchMode.class);
    }

    public void setMatchMode(QueryConditionLengthInInch.MatchMode matchMode) {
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
        CumulusSession fieldSession = null;
        try {
            fieldSession = fieldDefinition != null ? fieldDefinition.getCumulusSession() : null;
        } catch (RuntimeException e) {
            // no session: the value's own units
        }
        final CumulusSession session = fieldSession;
        return state.text(ConditionTexts.fieldName(fieldDefinition), new RangeState.Formatter() {
            public String format(String s) {
                return new LengthInInchFieldValue(session, RangeState.toDouble(s)).getDisplayString(locale);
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
