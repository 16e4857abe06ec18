// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import java.util.Locale;

/** The condition on boolean fields: has value, has no value, is true (the default), is false. */
public class QueryConditionBoolean {

    private static final String MATCH_MODE = "MtMd";

    private final ConditionPart part;

    QueryConditionBoolean(ConditionPart part) {
        this.part = part;
    }

    /** Raises InvalidStateException if no field is chosen; every match mode is complete. */
    public void checkConfiguration(Object unused) {
        ConditionTexts.checkField(part);
    }

    public QueryConditionBoolean.MatchMode getMatchMode() {
        return part.getEnum(MATCH_MODE, MatchMode.class, MatchMode.IS_TRUE);
    }

    public void setMatchMode(QueryConditionBoolean.MatchMode matchMode) {
        part.putEnum(MATCH_MODE, matchMode);
    }

    /** E.g. 'Asset URL Enabled is true'. */
    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        String field = ConditionTexts.fieldName(fieldDefinition);
        MatchMode matchMode = getMatchMode();
        String existence = ConditionTexts.valueExistence(field, matchMode.name());
        if (existence != null) {
            return existence;
        }
        return field + (matchMode == MatchMode.IS_FALSE ? " is false" : " is true");
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        IS_TRUE,
        IS_FALSE;
    }
}
