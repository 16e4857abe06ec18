// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.LongFieldData;
import java.util.List;
import java.util.Locale;

public class QueryConditionLong {

    public void checkConfiguration(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<LongFieldData> getComparisonExistingValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<Long> getComparisonListValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionLong.ComparisonMode getComparisonMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public long getComparisonRangeFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public long getComparisonRangeToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionLong.MatchMode getMatchMode() {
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

    public void setComparisonExistingValues(List<LongFieldData> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonListValues(List<Long> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonMode(QueryConditionLong.ComparisonMode comparisonMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonRangeFromValue(Long l) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonRangeToValue(Long l) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMatchMode(QueryConditionLong.MatchMode matchMode) {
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
