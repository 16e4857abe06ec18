// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

/**
 * The condition on data size fields kept as int (field type 2): the long data size condition
 * whose limits and values must fit an int.
 */
public class QueryConditionDataSize extends QueryConditionDataSizeLong {

    QueryConditionDataSize(ConditionPart part) {
        super(part);
    }

    @Override
    public void checkConfiguration(Object unused) {
        super.checkConfiguration(unused);
        state.checkBounds(Integer.MIN_VALUE, Integer.MAX_VALUE, "A size is too large for this field (at most 2 GB).");
    }
}
