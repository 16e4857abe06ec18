// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DateFieldData;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The condition on date/time fields: a match mode (has value, has no value, matches, doesn't
 * match) and, when matching, one of: a date range (optional first and last day, whole days), a
 * date-time range (optional start and end instants), a static range (today, last week, ...), a
 * custom range (the last or next N hours/days/weeks/months/years, without the current unit, with
 * it, or up to / from now) or existing values. Defaults: MATCHES, STATIC_RANGE, TODAY, BACKWARDS,
 * 1, DAYS.
 * <p>
 * The periods, relative to now in the default time zone, weeks starting on the locale's first
 * day of the week (all bounds inclusive; an end is the last millisecond of its unit):
 * <ul>
 * <li>IN_THE_LAST_HOUR: now - 1 hour .. now; TODAY, THIS_WEEK/MONTH/YEAR: the current unit;
 * YESTERDAY, LAST_WEEK/MONTH/YEAR: the unit before; TOMORROW, NEXT_WEEK/MONTH/YEAR: the unit
 * after.</li>
 * <li>BACKWARDS N units: from the start of the unit N before the current one, to the end of the
 * unit before the current one (UNIT), the end of the current one (UNIT_PLUS_CURRENT) or now
 * (UNIT_UP_TO_NOW).</li>
 * <li>FORWARDS N units: from the start of the next unit (UNIT), the start of the current one
 * (UNIT_PLUS_CURRENT) or now (UNIT_UP_TO_NOW), to the end of the N-th unit after the current
 * one.</li>
 * </ul>
 */
public class QueryConditionDate {

    private static final String MATCH_MODE = "MtMd";
    private static final String COMPARISON_MODE = "CpMd";
    private static final String STATIC_RANGE = "SRng";
    private static final String DIRECTION = "CDir";
    private static final String UNIT = "CUnt";
    private static final String AMOUNT = "CAmt";
    private static final String DATE_FROM = "DFrm";
    private static final String DATE_TO = "DTo";
    private static final String DATE_TIME_FROM = "TFrm";
    private static final String DATE_TIME_TO = "TTo";
    private static final String EXISTING = "Exst";

    private final ConditionPart part;

    QueryConditionDate(ConditionPart part) {
        this.part = part;
    }

    /** The listener is told after every change of this condition. */
    public void addChangeListener(BaseManager.PackEntryChangeListener packEntryChangeListener) {
        part.addListener(packEntryChangeListener);
    }

    /**
     * Raises InvalidStateException if no field is chosen, or when matching: a date or date-time
     * range without limits or ending before it starts, a custom range of less than 1 unit, no
     * existing value.
     */
    public void checkConfiguration(Object unused) {
        ConditionTexts.checkField(part);
        MatchMode matchMode = getMatchMode();
        if (matchMode == MatchMode.HAS_VALUE || matchMode == MatchMode.HAS_NO_VALUE) {
            return;
        }
        switch (getComparisonMode()) {
            case DATE:
                checkLimits(DATE_FROM, DATE_TO, "date");
                break;
            case DATE_TIME:
                checkLimits(DATE_TIME_FROM, DATE_TIME_TO, "date and time");
                break;
            case CUSTOM_RANGE:
                if (getComparisonModeCustomRangeAmount() < 1) {
                    ConditionTexts.fail("Enter a number of at least 1 for the range.");
                }
                break;
            case EXISTING_VALUES:
                if (part.getFieldDataDisplayStrings(EXISTING).isEmpty()) {
                    ConditionTexts.fail("Choose at least one of the existing values.");
                }
                break;
            default:
                break;
        }
    }

    private void checkLimits(String fromKey, String toKey, String what) {
        Date from = getDate(fromKey);
        Date to = getDate(toKey);
        if (from == null && to == null) {
            ConditionTexts.fail("Enter a first " + what + ", a last " + what + " or both.");
        }
        Date[] period = getPeriod(new Date(), Locale.getDefault());
        if (from != null && to != null && period[0].after(period[1])) {
            ConditionTexts.fail("The first " + what + " is after the last " + what + ".");
        }
    }

    // ---- match and comparison modes ----

    public QueryConditionDate.MatchMode getMatchMode() {
        return part.getEnum(MATCH_MODE, MatchMode.class, MatchMode.MATCHES);
    }

    public void setMatchMode(QueryConditionDate.MatchMode matchMode) {
        part.putEnum(MATCH_MODE, matchMode);
    }

    public QueryConditionDate.ComparisonMode getComparisonMode() {
        return part.getEnum(COMPARISON_MODE, ComparisonMode.class, ComparisonMode.STATIC_RANGE);
    }

    public void setComparisonMode(QueryConditionDate.ComparisonMode comparisonMode) {
        part.putEnum(COMPARISON_MODE, comparisonMode);
    }

    public QueryConditionDate.StaticRange getComparisonModeStaticRange() {
        return part.getEnum(STATIC_RANGE, StaticRange.class, StaticRange.TODAY);
    }

    public void setComparisonModeStaticRange(QueryConditionDate.StaticRange staticRange) {
        part.putEnum(STATIC_RANGE, staticRange);
    }

    /** Never null. */
    public QueryConditionDate.CustomRangeDirection getComparisonModeCustomRangeDirection() {
        return part.getEnum(DIRECTION, CustomRangeDirection.class, CustomRangeDirection.BACKWARDS);
    }

    public void setComparisonModeCustomRangeDirection(QueryConditionDate.CustomRangeDirection customRangeDirection) {
        part.putEnum(DIRECTION, customRangeDirection);
    }

    public QueryConditionDate.CustomRangeUnit getComparisonModeCustomRangeUnit() {
        return part.getEnum(UNIT, CustomRangeUnit.class, CustomRangeUnit.DAYS);
    }

    public void setComparisonModeCustomRangeUnit(QueryConditionDate.CustomRangeUnit customRangeUnit) {
        part.putEnum(UNIT, customRangeUnit);
    }

    public int getComparisonModeCustomRangeAmount() {
        return part.getInt(AMOUNT, 1);
    }

    public void setComparisonModeCustomRangeAmount(int amount) {
        part.putInt(AMOUNT, amount);
    }

    // ---- date range (whole days) ----

    public boolean hasComparisonModeDateFromValue() {
        return part.has(DATE_FROM);
    }

    public Date getComparisonModeDateFromValue() {
        return getDate(DATE_FROM);
    }

    /** Null clears the value. */
    public void setComparisonModeDateFromValue(Date date) {
        putDate(DATE_FROM, date);
    }

    public void clearComparisonModeDateFromValue() {
        part.remove(DATE_FROM);
    }

    public boolean hasComparisonModeDateToValue() {
        return part.has(DATE_TO);
    }

    public Date getComparisonModeDateToValue() {
        return getDate(DATE_TO);
    }

    public void setComparisonModeDateToValue(Date date) {
        putDate(DATE_TO, date);
    }

    public void clearComparisonModeDateToValue() {
        part.remove(DATE_TO);
    }

    // ---- date-time range ----

    public boolean hasComparisonModeDateTimeFromValue() {
        return part.has(DATE_TIME_FROM);
    }

    public Date getComparisonModeDateTimeFromValue() {
        return getDate(DATE_TIME_FROM);
    }

    public void setComparisonModeDateTimeFromValue(Date date) {
        putDate(DATE_TIME_FROM, date);
    }

    public void clearComparisonModeDateTimeFromValue() {
        part.remove(DATE_TIME_FROM);
    }

    public boolean hasComparisonModeDateTimeToValue() {
        return part.has(DATE_TIME_TO);
    }

    public Date getComparisonModeDateTimeToValue() {
        return getDate(DATE_TIME_TO);
    }

    public void setComparisonModeDateTimeToValue(Date date) {
        putDate(DATE_TIME_TO, date);
    }

    public void clearComparisonModeDateTimeToValue() {
        part.remove(DATE_TIME_TO);
    }

    // ---- existing values ----

    /** The chosen existing values; a new, changeable list. */
    public List<DateFieldData> getComparisonExistingValues() {
        return part.getFieldData(EXISTING, DateFieldData.class);
    }

    public void setComparisonExistingValues(List<DateFieldData> existingValues) {
        part.putFieldData(EXISTING, existingValues);
    }

    // ---- display ----

    /**
     * E.g. 'Date Modified is today (from 6/9/25, 12:00 AM to 6/9/25, 11:59 PM)', 'Date Modified
     * is not in the last 3 days (from ... to ...)', 'Date Modified is on or after 6/1/25'.
     */
    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String field = ConditionTexts.fieldName(fieldDefinition);
        MatchMode matchMode = getMatchMode();
        String existence = ConditionTexts.valueExistence(field, matchMode.name());
        if (existence != null) {
            return existence;
        }
        boolean negate = matchMode == MatchMode.DOESNT_MATCH;
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        switch (getComparisonMode()) {
            case DATE:
                return limitsText(field, negate, getDate(DATE_FROM), getDate(DATE_TO), dateFormat);
            case DATE_TIME:
                return limitsText(field, negate, getDate(DATE_TIME_FROM), getDate(DATE_TIME_TO), dateTimeFormat);
            case EXISTING_VALUES:
                return ConditionTexts.oneOf(field, negate, part.getFieldDataDisplayStrings(EXISTING), true);
            default:
                Date[] period = getPeriod(new Date(), locale);
                return field + (negate ? " is not " : " is ") + rangeWords()
                        + " (from " + dateTimeFormat.format(period[0]) + " to " + dateTimeFormat.format(period[1]) + ")";
        }
    }

    private static String limitsText(String field, boolean negate, Date from, Date to, DateFormat format) {
        if (from != null && to != null) {
            return field + (negate ? " is not from " : " is from ") + format.format(from) + " through " + format.format(to);
        }
        if (from != null) {
            return field + (negate ? " is before " : " is on or after ") + format.format(from);
        }
        if (to != null) {
            return field + (negate ? " is after " : " is on or before ") + format.format(to);
        }
        return field + " (no dates set)";
    }

    /** "today", "in the last hour", "in the last 3 days", "in the next 2 weeks and this week", ... */
    private String rangeWords() {
        if (getComparisonMode() == ComparisonMode.STATIC_RANGE) {
            switch (getComparisonModeStaticRange()) {
                case IN_THE_LAST_HOUR: return "in the last hour";
                case THIS_WEEK: return "this week";
                case THIS_MONTH: return "this month";
                case THIS_YEAR: return "this year";
                case YESTERDAY: return "yesterday";
                case LAST_WEEK: return "last week";
                case LAST_MONTH: return "last month";
                case LAST_YEAR: return "last year";
                case TOMORROW: return "tomorrow";
                case NEXT_WEEK: return "next week";
                case NEXT_MONTH: return "next month";
                case NEXT_YEAR: return "next year";
                case TODAY:
                default: return "today";
            }
        }
        CustomRangeUnit unit = getComparisonModeCustomRangeUnit();
        boolean backwards = getComparisonModeCustomRangeDirection() == CustomRangeDirection.BACKWARDS;
        int amount = getComparisonModeCustomRangeAmount();
        String[] names = {"hour", "day", "week", "month", "year"};
        String[] currents = {"this hour", "today", "this week", "this month", "this year"};
        int u = unit.field();
        StringBuilder sb = new StringBuilder(backwards ? "in the last " : "in the next ");
        sb.append(amount).append(' ').append(names[u]).append(amount == 1 ? "" : "s");
        if (unit.variant() == CustomRangeUnit.PLUS_CURRENT) {
            sb.append(" and ").append(currents[u]);
        } else if (unit.variant() == CustomRangeUnit.UP_TO_NOW) {
            sb.append(backwards ? " up to now" : " from now");
        }
        return sb.toString();
    }

    // ---- periods ----

    /**
     * The first and last instant the condition's date, date-time, static or custom range covers,
     * relative to now; null elements for unset date limits, nulls for existing values.
     */
    Date[] getPeriod(Date now, Locale locale) {
        Calendar calendar = Calendar.getInstance(locale == null ? Locale.getDefault() : locale);
        calendar.setTime(now);
        switch (getComparisonMode()) {
            case DATE: {
                Date from = getDate(DATE_FROM);
                Date to = getDate(DATE_TO);
                return new Date[]{from == null ? null : startOf(calendar, from, 1), to == null ? null : endOf(calendar, to, 1)};
            }
            case DATE_TIME:
                return new Date[]{getDate(DATE_TIME_FROM), getDate(DATE_TIME_TO)};
            case STATIC_RANGE:
                return staticPeriod(calendar, now, getComparisonModeStaticRange());
            case CUSTOM_RANGE:
                return customPeriod(calendar, now, getComparisonModeCustomRangeDirection(),
                        getComparisonModeCustomRangeUnit(), Math.max(0, getComparisonModeCustomRangeAmount()));
            default:
                return new Date[]{null, null};
        }
    }

    private static Date[] staticPeriod(Calendar c, Date now, StaticRange range) {
        switch (range) {
            case IN_THE_LAST_HOUR: {
                c.setTime(now);
                c.add(Calendar.HOUR_OF_DAY, -1);
                return new Date[]{c.getTime(), now};
            }
            case TODAY: return unitPeriod(c, now, 1, 0);
            case THIS_WEEK: return unitPeriod(c, now, 2, 0);
            case THIS_MONTH: return unitPeriod(c, now, 3, 0);
            case THIS_YEAR: return unitPeriod(c, now, 4, 0);
            case YESTERDAY: return unitPeriod(c, now, 1, -1);
            case LAST_WEEK: return unitPeriod(c, now, 2, -1);
            case LAST_MONTH: return unitPeriod(c, now, 3, -1);
            case LAST_YEAR: return unitPeriod(c, now, 4, -1);
            case TOMORROW: return unitPeriod(c, now, 1, 1);
            case NEXT_WEEK: return unitPeriod(c, now, 2, 1);
            case NEXT_MONTH: return unitPeriod(c, now, 3, 1);
            case NEXT_YEAR:
            default: return unitPeriod(c, now, 4, 1);
        }
    }

    private static Date[] customPeriod(Calendar c, Date now, CustomRangeDirection direction, CustomRangeUnit unit, int amount) {
        int u = unit.field();
        int variant = unit.variant();
        Date start;
        Date end;
        if (direction == CustomRangeDirection.BACKWARDS) {
            start = unitStart(c, now, u, -amount);
            if (variant == CustomRangeUnit.UP_TO_NOW) {
                end = now;
            } else {
                end = unitEnd(c, now, u, variant == CustomRangeUnit.PLUS_CURRENT ? 0 : -1);
            }
        } else {
            if (variant == CustomRangeUnit.UP_TO_NOW) {
                start = now;
            } else {
                start = unitStart(c, now, u, variant == CustomRangeUnit.PLUS_CURRENT ? 0 : 1);
            }
            end = unitEnd(c, now, u, amount);
        }
        return new Date[]{start, end};
    }

    /** Start and end of the unit 'offset' units from the current one (unit 0 hour .. 4 year). */
    private static Date[] unitPeriod(Calendar c, Date now, int unit, int offset) {
        return new Date[]{unitStart(c, now, unit, offset), unitEnd(c, now, unit, offset)};
    }

    private static Date unitStart(Calendar c, Date now, int unit, int offset) {
        c.setTime(now);
        truncate(c, unit);
        c.add(CALENDAR_FIELDS[unit], offset);
        return c.getTime();
    }

    private static Date unitEnd(Calendar c, Date now, int unit, int offset) {
        c.setTime(now);
        truncate(c, unit);
        c.add(CALENDAR_FIELDS[unit], offset + 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    private static Date startOf(Calendar c, Date date, int unit) {
        return unitStart(c, date, unit, 0);
    }

    private static Date endOf(Calendar c, Date date, int unit) {
        return unitEnd(c, date, unit, 0);
    }

    private static final int[] CALENDAR_FIELDS = {
        Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR
    };

    /** Sets the calendar to the start of its current hour/day/week/month/year. */
    private static void truncate(Calendar c, int unit) {
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        if (unit == 0) {
            return;
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        if (unit == 2) {
            int back = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
            c.add(Calendar.DAY_OF_MONTH, -back);
        } else if (unit == 3) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (unit == 4) {
            c.set(Calendar.DAY_OF_YEAR, 1);
        }
    }

    private Date getDate(String key) {
        Long millis = part.getLong(key);
        return millis == null ? null : new Date(millis);
    }

    private void putDate(String key, Date date) {
        part.putString(key, date == null ? null : Long.toString(date.getTime()));
    }

    public enum ComparisonMode {

        DATE,
        DATE_TIME,
        STATIC_RANGE,
        CUSTOM_RANGE,
        EXISTING_VALUES;
    }

    /** "Last" (0) or "next" (1) units. */
    public enum CustomRangeDirection {

        BACKWARDS(0),
        FORWARDS(1);

        private final int id;

        CustomRangeDirection(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    /**
     * The unit of a custom range, plain (whole units other than the current one), with the
     * current unit, or up to / from now. Declared in display order; the IDs are stable.
     */
    public enum CustomRangeUnit {

        HOURS(0, 0, 0),
        HOURS_PLUS_CURRENT(6, 0, 1),
        HOURS_UP_TO_NOW(10, 0, 2),
        DAYS(1, 1, 0),
        DAYS_PLUS_CURRENT(7, 1, 1),
        DAYS_UP_TO_NOW(11, 1, 2),
        WEEKS(2, 2, 0),
        WEEKS_PLUS_CURRENT(5, 2, 1),
        WEEKS_UP_TO_NOW(12, 2, 2),
        MONTHS(3, 3, 0),
        MONTHS_PLUS_CURRENT(8, 3, 1),
        MONTHS_UP_TO_NOW(13, 3, 2),
        YEARS(4, 4, 0),
        YEARS_PLUS_CURRENT(9, 4, 1),
        YEARS_UP_TO_NOW(14, 4, 2);

        static final int PLAIN = 0;
        static final int PLUS_CURRENT = 1;
        static final int UP_TO_NOW = 2;

        private final int id;
        private final int field;
        private final int variant;

        CustomRangeUnit(int id, int field, int variant) {
            this.id = id;
            this.field = field;
            this.variant = variant;
        }

        public int getID() {
            return id;
        }

        /** 0 hour, 1 day, 2 week, 3 month, 4 year. */
        int field() {
            return field;
        }

        int variant() {
            return variant;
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
