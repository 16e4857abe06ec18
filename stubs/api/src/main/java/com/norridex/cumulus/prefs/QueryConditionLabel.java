// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** The condition on label fields (string list with value interpretation 8): see EnumState. */
public class QueryConditionLabel extends EnumCondition<QueryConditionLabel.MatchMode> {

    QueryConditionLabel(ConditionPart part) {
        super(part, MatchMode.class);
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        CONTAINS,
        DOESNT_CONTAIN;
    }
}
