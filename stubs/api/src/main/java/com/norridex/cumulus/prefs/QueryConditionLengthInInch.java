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
public class QueryConditionLengthInInch extends RangeCondition<LengthInInchFieldData, QueryConditionLengthInInch.ComparisonMode, QueryConditionLengthInInch.MatchMode> {

    QueryConditionLengthInInch(ConditionPart part) {
        super(part, LengthInInchFieldData.class, ComparisonMode.class, MatchMode.class);
    }

    public List<LengthInInchFieldValue> getComparisonListValues(CumulusSession cumulusSession) {
        List<LengthInInchFieldValue> result = new ArrayList<LengthInInchFieldValue>();
        for (String s : state.list()) {
            result.add(new LengthInInchFieldValue(cumulusSession, RangeState.toDouble(s)));
        }
        return result;
    }

    public void setComparisonListValues(List<LengthInInchFieldValue> comparisonValues) {
        List<String> values = new ArrayList<String>();
        if (comparisonValues != null) {
            for (LengthInInchFieldValue v : comparisonValues) {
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
        CumulusSession fieldSession = null;
        try {
            fieldSession = fieldDefinition != null ? fieldDefinition.getCumulusSession() : null;
        } catch (RuntimeException e) {
            // no session: the value's own units
        }
        final CumulusSession session = fieldSession;
        return new RangeState.Formatter() {
            public String format(String s) {
                return new LengthInInchFieldValue(session, RangeState.toDouble(s)).getDisplayString(locale);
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
