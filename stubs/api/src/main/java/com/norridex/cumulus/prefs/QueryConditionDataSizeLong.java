// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DataSizeFieldData;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import java.util.List;
import java.util.Locale;

public class QueryConditionDataSizeLong {

    public void checkConfiguration(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<DataSizeFieldData> getComparisonExistingValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<DataSizeFieldValue> getComparisonListValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDataSizeLong.ComparisonMode getComparisonMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public long getComparisonRangeFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public long getComparisonRangeToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDataSizeLong.MatchMode getMatchMode() {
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

    public void setComparisonExistingValues(List<DataSizeFieldData> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonListValues(List<DataSizeFieldValue> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonMode(QueryConditionDataSizeLong.ComparisonMode comparisonMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonRangeFromValue(long l) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonRangeToValue(long l) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMatchMode(QueryConditionDataSizeLong.MatchMode matchMode) {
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
