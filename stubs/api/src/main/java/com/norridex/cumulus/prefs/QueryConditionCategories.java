// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import java.util.List;
import java.util.Locale;

public class QueryConditionCategories {

    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void checkConfiguration(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionCategories.MatchMode getMatchMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMatchMode(QueryConditionCategories.MatchMode matchMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<ItemIdentifier> getCategoryListValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setCategoryListValues(List<ItemIdentifier> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        CONTAINS,
        DOESNT_CONTAIN;
    }
}
