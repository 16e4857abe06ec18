// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DateFieldData;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QueryConditionDate {

    public void addChangeListener(BaseManager.PackEntryChangeListener packEntryChangeListener) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void checkConfiguration(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void clearComparisonModeDateFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void clearComparisonModeDateTimeFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void clearComparisonModeDateTimeToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void clearComparisonModeDateToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<DateFieldData> getComparisonExistingValues() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDate.ComparisonMode getComparisonMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getComparisonModeCustomRangeAmount() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDate.CustomRangeDirection getComparisonModeCustomRangeDirection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDate.CustomRangeUnit getComparisonModeCustomRangeUnit() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Date getComparisonModeDateFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Date getComparisonModeDateTimeFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Date getComparisonModeDateTimeToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Date getComparisonModeDateToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDate.StaticRange getComparisonModeStaticRange() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public QueryConditionDate.MatchMode getMatchMode() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasComparisonModeDateFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasComparisonModeDateTimeFromValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasComparisonModeDateTimeToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasComparisonModeDateToValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonExistingValues(List<DateFieldData> list) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonMode(QueryConditionDate.ComparisonMode comparisonMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonModeCustomRangeAmount(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonModeCustomRangeDirection(QueryConditionDate.CustomRangeDirection customRangeDirection) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonModeCustomRangeUnit(QueryConditionDate.CustomRangeUnit customRangeUnit) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonModeDateFromValue(Date date) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonModeDateTimeFromValue(Date date) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonModeDateTimeToValue(Date date) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonModeDateToValue(Date date) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setComparisonModeStaticRange(QueryConditionDate.StaticRange staticRange) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setMatchMode(QueryConditionDate.MatchMode matchMode) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public enum ComparisonMode {

        DATE,
        DATE_TIME,
        STATIC_RANGE,
        CUSTOM_RANGE,
        EXISTING_VALUES;
    }

    public enum CustomRangeDirection {

        BACKWARDS(0);

        private final int id;

        CustomRangeDirection(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    public enum CustomRangeUnit {

        HOURS(0),
        DAYS(1),
        WEEKS(2),
        MONTHS(3),
        YEARS(4),
        WEEKS_PLUS_CURRENT(5),
        HOURS_PLUS_CURRENT(6),
        DAYS_PLUS_CURRENT(7),
        MONTHS_PLUS_CURRENT(8),
        YEARS_PLUS_CURRENT(9),
        HOURS_UP_TO_NOW(10),
        DAYS_UP_TO_NOW(11),
        WEEKS_UP_TO_NOW(12),
        MONTHS_UP_TO_NOW(13),
        YEARS_UP_TO_NOW(14);

        private final int id;

        CustomRangeUnit(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        MATCHES,
        DOESNT_MATCH;
    }

    public enum StaticRange {

        IN_THE_LAST_HOUR(0),
        TODAY(1),
        THIS_WEEK(2),
        THIS_MONTH(3),
        THIS_YEAR(4),
        YESTERDAY(5),
        LAST_WEEK(6),
        LAST_MONTH(7),
        LAST_YEAR(8),
        TOMORROW(9),
        NEXT_WEEK(10),
        NEXT_MONTH(11),
        NEXT_YEAR(12);

        private final int id;

        StaticRange(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }
}
