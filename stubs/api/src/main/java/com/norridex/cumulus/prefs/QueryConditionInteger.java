// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.IntFieldData;
import java.util.List;
import java.util.Locale;

public class QueryConditionInteger {

    public void checkConfiguration(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<IntFieldData> getComparisonExistingValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<Integer> getComparisonListValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionInteger.ComparisonMode getComparisonMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Integer getComparisonRangeFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Integer getComparisonRangeToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionInteger.MatchMode getMatchMode() {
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

    public void setComparisonExistingValues(List<IntFieldData> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonListValues(List<Integer> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonMode(QueryConditionInteger.ComparisonMode comparisonMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonRangeFromValue(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonRangeToValue(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMatchMode(QueryConditionInteger.MatchMode matchMode) {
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
