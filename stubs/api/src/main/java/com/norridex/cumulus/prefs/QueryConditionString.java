// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.StringFieldData;
import java.util.List;
import java.util.Locale;

public class QueryConditionString {

    public void checkConfiguration(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<StringFieldData> getComparisonExistingValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionString.ComparisonMode getComparisonMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionString.MasterComparisonMode getMasterComparisonMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionString.MatchMode getMatchMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getOperandString() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonExistingValues(List<StringFieldData> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonMode(QueryConditionString.ComparisonMode comparisonMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMasterComparisonMode(QueryConditionString.MasterComparisonMode masterComparisonMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMatchMode(QueryConditionString.MatchMode matchMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setOperandString(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public enum ComparisonMode {

        STARTS_WITH,
        IS_IDENTICAL,
        CONTAINS_PHRASE,
        CONTAINS_ANY_WORD,
        CONTAINS_ALL_WORDS;
    }

    public enum MasterComparisonMode {

        CUSTOM_VALUE_COMPARISON_MODE,
        EXISTING_VALUES;
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        MATCHES,
        DOESNT_MATCH;
    }
}
