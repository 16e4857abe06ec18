// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DateOnlyFieldData;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import java.util.List;
import java.util.Locale;

public class QueryConditionDateOnly {

    public void checkConfiguration(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<DateOnlyFieldData> getComparisonExistingValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<DateOnlyFieldValue> getComparisonListValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDateOnly.ComparisonMode getComparisonMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getComparisonRangeFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getComparisonRangeToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDateOnly.MatchMode getMatchMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void invalidateComparisonRangeFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void invalidateComparisonRangeToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean isComparisonRangeFromValueValid() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean isComparisonRangeToValueValid() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonExistingValues(List<DateOnlyFieldData> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonListValues(List<DateOnlyFieldValue> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonMode(QueryConditionDateOnly.ComparisonMode comparisonMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonRangeFromValue(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonRangeToValue(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMatchMode(QueryConditionDateOnly.MatchMode matchMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        throw new UnsupportedOperationException("stand-in: TODO");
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
