// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DoubleFieldData;
import java.util.List;
import java.util.Locale;

public class QueryConditionDouble {

    public void checkConfiguration(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<DoubleFieldData> getComparisonExistingValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<Double> getComparisonListValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDouble.ComparisonMode getComparisonMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Double getComparisonRangeFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Double getComparisonRangeToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDouble.MatchMode getMatchMode() {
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

    public void setComparisonExistingValues(List<DoubleFieldData> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonListValues(List<Double> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonMode(QueryConditionDouble.ComparisonMode comparisonMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonRangeFromValue(Double d) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonRangeToValue(Double d) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMatchMode(QueryConditionDouble.MatchMode matchMode) {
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
