// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import java.util.List;
import java.util.Locale;

/** The condition on label fields (string list with value interpretation 8): see EnumState. */
public class QueryConditionLabel {

    private final EnumState state;

    QueryConditionLabel(ConditionPart part) {
        this.state = new EnumState(part);
    }

    /** Raises InvalidStateException if no field or, when comparing, no value is chosen. */
    public void checkConfiguration(Object objectValue) {
        state.check();
    }

    /** The enum IDs compared with; a new, changeable list. */
    public List<Integer> getEnumIDListValues() {
        return state.ids();
    }

    public void setEnumIDListValues(List<Integer> list) {
        state.setIDs(list);
    }

    public QueryConditionLabel.MatchMode getMatchMode() {
        return state.matchMode(MatchMode.class);
    }

    public void setMatchMode(QueryConditionLabel.MatchMode matchMode) {
        state.setMatchMode(matchMode);
    }

    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        return state.text(fieldDefinition);
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        CONTAINS,
        DOESNT_CONTAIN;
    }
}
