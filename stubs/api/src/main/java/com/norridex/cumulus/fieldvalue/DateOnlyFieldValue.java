// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** A calendar date without time; the core value is year * 10000 + month * 100 + day (e.g. 19771220). */
public class DateOnlyFieldValue extends CoreFieldValue {

    private int coreValue;

    public DateOnlyFieldValue() {
    }

    public DateOnlyFieldValue(int coreValue) {
        this.coreValue = coreValue;
        this.hasValue = true;
    }

    public int getCoreValue() {
        return coreValue;
    }

    /** The locale's short date with a four-digit year, e.g. "12/20/1977" or "20.12.1977". */
    public String getDisplayString(Locale locale) {
        if (!hasValue) {
            return "";
        }
        Calendar calendar = new GregorianCalendar(coreValue / 10000, (coreValue / 100) % 100 - 1, coreValue % 100);
        return displayFormat(NumberText.locale(locale)).format(calendar.getTime());
    }

    /** Accepts the display form, ISO "yyyy-MM-dd" and the locale's short/medium/long dates. Empty text clears. */
    public void setFromDisplayString(Locale locale, String displayString) {
        if (displayString == null || displayString.trim().isEmpty()) {
            clearValue();
            return;
        }
        String text = displayString.trim();
        Locale effectiveLocale = NumberText.locale(locale);
        List<DateFormat> formats = new ArrayList<>();
        formats.add(displayFormat(effectiveLocale));
        formats.add(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT));
        formats.add(DateFormat.getDateInstance(DateFormat.SHORT, effectiveLocale));
        formats.add(DateFormat.getDateInstance(DateFormat.MEDIUM, effectiveLocale));
        formats.add(DateFormat.getDateInstance(DateFormat.LONG, effectiveLocale));
        formats.add(new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT));
        for (DateFormat format : formats) {
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setValue(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
                return;
            }
        }
        throw new InvalidArgumentException("Not a date: " + displayString);
    }

    /** (day, month 1-12, year), e.g. setValue(20, 12, 1977). */
    public void setValue(int day, int month, int year) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(year, month - 1, day);
        try {
            calendar.getTime();
        } catch (IllegalArgumentException e) {
            throw new InvalidArgumentException("Not a valid date: day " + day + ", month " + month + ", year " + year);
        }
        this.coreValue = year * 10000 + month * 100 + day;
        this.hasValue = true;
    }

    public void clearValue() {
        this.coreValue = 0;
        this.hasValue = false;
    }

    private static DateFormat displayFormat(Locale locale) {
        DateFormat shortFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        if (shortFormat instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) shortFormat).toPattern().replaceAll("y+", "yyyy");
            return new SimpleDateFormat(pattern, locale);
        }
        return shortFormat;
    }

    @Override
    Number core() {
        return Integer.valueOf(coreValue);
    }
}
