// Stand-in of the host's Java API (the host cannot be had): helper of the stand-in, not called by the project.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * State, check and wording of the conditions on string list fields (plain, label, rating): a
 * match mode (HAS_VALUE, HAS_NO_VALUE, CONTAINS, DOESNT_CONTAIN) and the list of enum IDs
 * compared with. CONTAINS matches a value holding any of the IDs.
 */
final class EnumState {

    private static final String MATCH_MODE = "MtMd";
    private static final String IDS = "EnID";

    private final ConditionPart part;

    EnumState(ConditionPart part) {
        this.part = part;
    }

    <E extends Enum<E>> E matchMode(Class<E> type) {
        return part.getEnum(MATCH_MODE, type, Enum.valueOf(type, "CONTAINS"));
    }

    void setMatchMode(Enum<?> mode) {
        part.putEnum(MATCH_MODE, mode);
    }

    List<Integer> ids() {
        List<Integer> result = new ArrayList<Integer>();
        for (String s : part.getStrings(IDS)) {
            try {
                result.add(Integer.valueOf(s));
            } catch (NumberFormatException e) {
                // damaged entry: skipped
            }
        }
        return result;
    }

    void setIDs(List<Integer> ids) {
        part.putStrings(IDS, RangeState.strings(ids));
    }

    void check() {
        ConditionTexts.checkField(part);
        String match = part.getString(MATCH_MODE, "CONTAINS");
        if (!"HAS_VALUE".equals(match) && !"HAS_NO_VALUE".equals(match) && ids().isEmpty()) {
            ConditionTexts.fail("Choose at least one value.");
        }
    }

    /** E.g. 'Color is "Red"', 'Color is one of "Red", "Blue"', 'Keywords contains any of "a", "b"'. */
    String text(FieldDefinition fieldDefinition) {
        String field = ConditionTexts.fieldName(fieldDefinition);
        String match = part.getString(MATCH_MODE, "CONTAINS");
        String existence = ConditionTexts.valueExistence(field, match);
        if (existence != null) {
            return existence;
        }
        boolean negate = "DOESNT_CONTAIN".equals(match);
        List<String> names = new ArrayList<String>();
        for (Integer id : ids()) {
            names.add(enumName(fieldDefinition, id));
        }
        boolean multipleValues = false;
        try {
            multipleValues = fieldDefinition != null && fieldDefinition.getValueInterpretation() == 7;
        } catch (RuntimeException e) {
            // unknown: single value wording
        }
        if (multipleValues && names.size() > 1) {
            return field + (negate ? " contains none of " : " contains any of ") + ConditionTexts.join(names, true);
        }
        if (multipleValues) {
            return field + (negate ? " doesn't contain " : " contains ") + ConditionTexts.join(names, true);
        }
        return ConditionTexts.oneOf(field, negate, names, true);
    }

    private static String enumName(FieldDefinition fieldDefinition, Integer id) {
        String name = null;
        if (fieldDefinition != null) {
            try {
                name = fieldDefinition.getStringEnumName(id);
            } catch (RuntimeException e) {
                // unknown ID
            }
        }
        return name != null ? name : "#" + id;
    }
}
