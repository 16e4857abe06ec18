// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

public class QueryCondition {

    protected JPack coreData;

    private final Saver saver;
    private final String path;

    /** (pack, saver, path, ?, ?): the project passes (coreData, saver, "/", null, null); the last two are only ever null. */
    public QueryCondition(JPack coreData, Saver saver, String path, Object unused1, Object unused2) {
        this.coreData = coreData;
        this.saver = saver;
        this.path = path;
    }

    public GUID getFieldUID() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public JPack getPack() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionBoolean getQueryConditionBoolean() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionCategories getQueryConditionCategories() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDataSize getQueryConditionDataSize() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDataSizeLong getQueryConditionDataSizeLong() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDate getQueryConditionDate() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDateOnly getQueryConditionDateOnly() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDouble getQueryConditionDouble() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionInteger getQueryConditionInteger() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionLabel getQueryConditionLabel() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionLengthInInch getQueryConditionLengthInInch() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionLong getQueryConditionLong() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionRating getQueryConditionRating() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionResolution getQueryConditionResolution() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionString getQueryConditionString() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionStringEnum getQueryConditionStringEnum() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionTimeOnly getQueryConditionTimeOnly() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setFieldUID(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
