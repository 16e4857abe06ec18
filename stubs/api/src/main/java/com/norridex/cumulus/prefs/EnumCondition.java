// Stand-in of the host's Java API (the host cannot be had): a helper of the string list conditions, not called by the project.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import java.util.List;
import java.util.Locale;

/** What the conditions on string list, label and rating fields share: see EnumState. */
abstract class EnumCondition<M extends Enum<M>> {

    private final EnumState state;
    private final Class<M> matchModes;

    EnumCondition(ConditionPart part, Class<M> matchModes) {
        this.state = new EnumState(part);
        this.matchModes = matchModes;
    }

    /** Raises InvalidStateException if no field or, when comparing, no value is chosen. */
    public void checkConfiguration(Object unused) {
        state.check();
    }

    /** The enum IDs compared with; a new, changeable list. */
    public List<Integer> getEnumIDListValues() {
        return state.ids();
    }

    public void setEnumIDListValues(List<Integer> enumIDs) {
        state.setIDs(enumIDs);
    }

    public M getMatchMode() {
        return state.matchMode(matchModes);
    }

    public void setMatchMode(M matchMode) {
        state.setMatchMode(matchMode);
    }

    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        return state.text(fieldDefinition);
    }
}
