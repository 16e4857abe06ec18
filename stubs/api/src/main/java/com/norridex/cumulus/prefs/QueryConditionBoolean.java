// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import java.util.Locale;

public class QueryConditionBoolean {

    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void checkConfiguration(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionBoolean.MatchMode getMatchMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMatchMode(QueryConditionBoolean.MatchMode matchMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        IS_TRUE,
        IS_FALSE;
    }
}
