// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/** The condition on rating fields (string list with value interpretation 9): see EnumState. */
public class QueryConditionRating extends EnumCondition<QueryConditionRating.MatchMode> {

    QueryConditionRating(ConditionPart part) {
        super(part, MatchMode.class);
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        CONTAINS,
        DOESNT_CONTAIN;
    }
}
