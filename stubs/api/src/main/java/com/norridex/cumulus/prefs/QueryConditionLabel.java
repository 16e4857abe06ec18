// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import java.util.List;
import java.util.Locale;

public class QueryConditionLabel {

    public void checkConfiguration(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<Integer> getEnumIDListValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionLabel.MatchMode getMatchMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setEnumIDListValues(List<Integer> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMatchMode(QueryConditionLabel.MatchMode matchMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        CONTAINS,
        DOESNT_CONTAIN;
    }
}
