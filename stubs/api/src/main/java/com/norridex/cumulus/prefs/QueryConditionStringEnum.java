// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** The condition on string list fields: see EnumState. */
public class QueryConditionStringEnum extends EnumCondition<QueryConditionStringEnum.MatchMode> {

    QueryConditionStringEnum(ConditionPart part) {
        super(part, MatchMode.class);
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        CONTAINS,
        DOESNT_CONTAIN;
    }
}
