// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

/**
 * A find condition kept in a record pack: the field's UID (key "FUID") and one typed part per
 * kind of field, each a record pack under its own key ("Strg" string, "Catg" categories, "Bool"
 * boolean, "Intg" integer, "DSiz" data size (int), "DSzL" data size (long), "DatO" date only,
 * "TimO" time only, "Dble" double, "Resl" resolution, "LInc" length in inch, "Date" date/time,
 * "Labl" label, "Rtng" rating, "SEnm" string list, "Long" long). The typed views write straight
 * into this pack; after each change the saver is told save(path, pack).
 */
public class QueryCondition {

    private static final int KEY_FIELD_UID = JPack.buildKey("FUID");

    protected JPack coreData;

    private final Saver saver;
    private final String path;

    private QueryConditionString queryConditionString;
    private QueryConditionCategories queryConditionCategories;
    private QueryConditionBoolean queryConditionBoolean;
    private QueryConditionInteger queryConditionInteger;
    private QueryConditionDataSize queryConditionDataSize;
    private QueryConditionDataSizeLong queryConditionDataSizeLong;
    private QueryConditionDateOnly queryConditionDateOnly;
    private QueryConditionTimeOnly queryConditionTimeOnly;
    private QueryConditionDouble queryConditionDouble;
    private QueryConditionResolution queryConditionResolution;
    private QueryConditionLengthInInch queryConditionLengthInInch;
    private QueryConditionDate queryConditionDate;
    private QueryConditionLabel queryConditionLabel;
    private QueryConditionRating queryConditionRating;
    private QueryConditionStringEnum queryConditionStringEnum;
    private QueryConditionLong queryConditionLong;

    /** (pack, saver, path, ?, ?): the project passes (coreData, saver, "/", null, null); the last two are only ever null. */
    public QueryCondition(JPack coreData, Saver saver, String path, Object unused1, Object unused2) {
        this.coreData = coreData != null ? coreData : JPack.newRecordPack();
        this.saver = saver;
        this.path = path;
    }

    /** The field the condition is on, or null if none is set. */
    public GUID getFieldUID() {
        if (coreData.hasItem(KEY_FIELD_UID)) {
            try {
                return coreData.getGUID(KEY_FIELD_UID);
            } catch (JPack.NoSuchElementException e) {
                return null;
            }
        }
        return null;
    }

    public void setFieldUID(GUID guid) {
        coreData.putGUID(KEY_FIELD_UID, guid);
        changed();
    }

    /** The condition's pack, with every change made through the typed views. */
    public JPack getPack() {
        return coreData;
    }

    public synchronized QueryConditionString getQueryConditionString() {
        if (queryConditionString == null) {
            queryConditionString = new QueryConditionString(new ConditionPart(this, "Strg"));
        }
        return queryConditionString;
    }

    public synchronized QueryConditionCategories getQueryConditionCategories() {
        if (queryConditionCategories == null) {
            queryConditionCategories = new QueryConditionCategories(new ConditionPart(this, "Catg"));
        }
        return queryConditionCategories;
    }

    public synchronized QueryConditionBoolean getQueryConditionBoolean() {
        if (queryConditionBoolean == null) {
            queryConditionBoolean = new QueryConditionBoolean(new ConditionPart(this, "Bool"));
        }
        return queryConditionBoolean;
    }

    public synchronized QueryConditionInteger getQueryConditionInteger() {
        if (queryConditionInteger == null) {
            queryConditionInteger = new QueryConditionInteger(new ConditionPart(this, "Intg"));
        }
        return queryConditionInteger;
    }

    public synchronized QueryConditionDataSize getQueryConditionDataSize() {
        if (queryConditionDataSize == null) {
            queryConditionDataSize = new QueryConditionDataSize(new ConditionPart(this, "DSiz"));
        }
        return queryConditionDataSize;
    }

    public synchronized QueryConditionDataSizeLong getQueryConditionDataSizeLong() {
        if (queryConditionDataSizeLong == null) {
            queryConditionDataSizeLong = new QueryConditionDataSizeLong(new ConditionPart(this, "DSzL"));
        }
        return queryConditionDataSizeLong;
    }

    public synchronized QueryConditionDateOnly getQueryConditionDateOnly() {
        if (queryConditionDateOnly == null) {
            queryConditionDateOnly = new QueryConditionDateOnly(new ConditionPart(this, "DatO"));
        }
        return queryConditionDateOnly;
    }

    public synchronized QueryConditionTimeOnly getQueryConditionTimeOnly() {
        if (queryConditionTimeOnly == null) {
            queryConditionTimeOnly = new QueryConditionTimeOnly(new ConditionPart(this, "TimO"));
        }
        return queryConditionTimeOnly;
    }

    public synchronized QueryConditionDouble getQueryConditionDouble() {
        if (queryConditionDouble == null) {
            queryConditionDouble = new QueryConditionDouble(new ConditionPart(this, "Dble"));
        }
        return queryConditionDouble;
    }

    public synchronized QueryConditionResolution getQueryConditionResolution() {
        if (queryConditionResolution == null) {
            queryConditionResolution = new QueryConditionResolution(new ConditionPart(this, "Resl"));
        }
        return queryConditionResolution;
    }

    public synchronized QueryConditionLengthInInch getQueryConditionLengthInInch() {
        if (queryConditionLengthInInch == null) {
            queryConditionLengthInInch = new QueryConditionLengthInInch(new ConditionPart(this, "LInc"));
        }
        return queryConditionLengthInInch;
    }

    public synchronized QueryConditionDate getQueryConditionDate() {
        if (queryConditionDate == null) {
            queryConditionDate = new QueryConditionDate(new ConditionPart(this, "Date"));
        }
        return queryConditionDate;
    }

    public synchronized QueryConditionLabel getQueryConditionLabel() {
        if (queryConditionLabel == null) {
            queryConditionLabel = new QueryConditionLabel(new ConditionPart(this, "Labl"));
        }
        return queryConditionLabel;
    }

    public synchronized QueryConditionRating getQueryConditionRating() {
        if (queryConditionRating == null) {
            queryConditionRating = new QueryConditionRating(new ConditionPart(this, "Rtng"));
        }
        return queryConditionRating;
    }

    public synchronized QueryConditionStringEnum getQueryConditionStringEnum() {
        if (queryConditionStringEnum == null) {
            queryConditionStringEnum = new QueryConditionStringEnum(new ConditionPart(this, "SEnm"));
        }
        return queryConditionStringEnum;
    }

    public synchronized QueryConditionLong getQueryConditionLong() {
        if (queryConditionLong == null) {
            queryConditionLong = new QueryConditionLong(new ConditionPart(this, "Long"));
        }
        return queryConditionLong;
    }

    /** Called by the typed parts after each change. */
    void changed() {
        if (saver != null) {
            saver.save(path, coreData);
        }
    }
}
