// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.StringFieldData;
import java.util.List;
import java.util.Locale;

/**
 * The condition on string fields: a match mode (has value, has no value, matches, doesn't match)
 * and, when matching, either a custom value (operand text and comparison mode) or existing values
 * of the field (statistics entries). Defaults: MATCHES, custom value, STARTS_WITH, "".
 */
public class QueryConditionString {

    private static final String MATCH_MODE = "MtMd";
    private static final String MASTER_COMPARISON_MODE = "MCmp";
    private static final String COMPARISON_MODE = "CpMd";
    private static final String OPERAND = "Oprd";
    private static final String EXISTING = "Exst";

    private final ConditionPart part;

    QueryConditionString(ConditionPart part) {
        this.part = part;
    }

    /**
     * Raises InvalidStateException if no field is chosen, or when matching, the custom text is
     * blank or no existing value is chosen.
     */
    public void checkConfiguration(Object unused) {
        ConditionTexts.checkField(part);
        MatchMode matchMode = getMatchMode();
        if (matchMode == MatchMode.HAS_VALUE || matchMode == MatchMode.HAS_NO_VALUE) {
            return;
        }
        if (getMasterComparisonMode() == MasterComparisonMode.EXISTING_VALUES) {
            if (part.getFieldDataDisplayStrings(EXISTING).isEmpty()) {
                ConditionTexts.fail("Choose at least one of the existing values.");
            }
        } else if (getOperandString().trim().length() == 0) {
            ConditionTexts.fail("Enter the text to compare with.");
        }
    }

    /** The chosen existing values; a new, changeable list. */
    public List<StringFieldData> getComparisonExistingValues() {
        return part.getFieldData(EXISTING, StringFieldData.class);
    }

    public void setComparisonExistingValues(List<StringFieldData> existingValues) {
        part.putFieldData(EXISTING, existingValues);
    }

    public QueryConditionString.ComparisonMode getComparisonMode() {
        return part.getEnum(COMPARISON_MODE, ComparisonMode.class, ComparisonMode.STARTS_WITH);
    }

    public void setComparisonMode(QueryConditionString.ComparisonMode comparisonMode) {
        part.putEnum(COMPARISON_MODE, comparisonMode);
    }

    public QueryConditionString.MasterComparisonMode getMasterComparisonMode() {
        return part.getEnum(MASTER_COMPARISON_MODE, MasterComparisonMode.class, MasterComparisonMode.CUSTOM_VALUE_COMPARISON_MODE);
    }

    public void setMasterComparisonMode(QueryConditionString.MasterComparisonMode masterComparisonMode) {
        part.putEnum(MASTER_COMPARISON_MODE, masterComparisonMode);
    }

    public QueryConditionString.MatchMode getMatchMode() {
        return part.getEnum(MATCH_MODE, MatchMode.class, MatchMode.MATCHES);
    }

    public void setMatchMode(QueryConditionString.MatchMode matchMode) {
        part.putEnum(MATCH_MODE, matchMode);
    }

    /** The custom text; "" if none. */
    public String getOperandString() {
        return part.getString(OPERAND, "");
    }

    public void setOperandString(String operand) {
        part.putString(OPERAND, operand == null ? "" : operand);
    }

    /**
     * E.g. 'Record Name contains "abc"', 'Record Name doesn't start with "IMG"',
     * 'Record Name is one of "a.jpg", "b.jpg"', 'Notes has no value'.
     */
    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        String field = ConditionTexts.fieldName(fieldDefinition);
        MatchMode matchMode = getMatchMode();
        String existence = ConditionTexts.valueExistence(field, matchMode.name());
        if (existence != null) {
            return existence;
        }
        boolean negate = matchMode == MatchMode.DOESNT_MATCH;
        if (getMasterComparisonMode() == MasterComparisonMode.EXISTING_VALUES) {
            return ConditionTexts.oneOf(field, negate, part.getFieldDataDisplayStrings(EXISTING), true);
        }
        String verb;
        switch (getComparisonMode()) {
            case IS_IDENTICAL:
                verb = negate ? "is not" : "is";
                break;
            case CONTAINS_PHRASE:
                verb = negate ? "doesn't contain" : "contains";
                break;
            case CONTAINS_ANY_WORD:
                verb = negate ? "contains none of the words" : "contains any of the words";
                break;
            case CONTAINS_ALL_WORDS:
                verb = negate ? "doesn't contain all of the words" : "contains all of the words";
                break;
            case STARTS_WITH:
            default:
                verb = negate ? "doesn't start with" : "starts with";
                break;
        }
        return field + " " + verb + " " + ConditionTexts.quote(getOperandString());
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
