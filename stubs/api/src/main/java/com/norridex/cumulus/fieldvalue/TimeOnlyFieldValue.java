// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A time of day (or a duration) in milliseconds; shown as "HH:mm:ss" or "HH:mm:ss.SSS". */
public class TimeOnlyFieldValue extends CoreFieldValue {

    private static final Pattern TIME = Pattern.compile(
            "(\\d{1,6})(?::(\\d{1,2}))?(?::(\\d{1,2})(?:[.,](\\d{1,3}))?)?\\s*([aApP]\\.?[mM]\\.?)?");
    private static final int HOUR = 3600000;
    private static final int MINUTE = 60000;
    private static final int SECOND = 1000;

    private int coreValue;

    public TimeOnlyFieldValue() {
    }

    public TimeOnlyFieldValue(int milliseconds) {
        this.coreValue = milliseconds;
        this.hasValue = true;
    }

    public int getCoreValue() {
        return coreValue;
    }

    public String getDisplayString(Locale locale) {
        if (!hasValue) {
            return "";
        }
        String text = String.format(Locale.ROOT, "%02d:%02d:%02d", getHour(), getMinute(), getSecond());
        return getMilliSecond() != 0 ? text + String.format(Locale.ROOT, ".%03d", getMilliSecond()) : text;
    }

    public int getHour() {
        return coreValue / HOUR;
    }

    public int getMilliSecond() {
        return coreValue % SECOND;
    }

    public int getMinute() {
        return (coreValue / MINUTE) % 60;
    }

    public int getSecond() {
        return (coreValue / SECOND) % 60;
    }

    /** Accepts "H[:mm[:ss[.SSS]]]" with an optional "am"/"pm"; empty text clears. */
    public void setFromDisplayString(Locale locale, String displayString) {
        if (displayString == null || displayString.trim().isEmpty()) {
            clearValue();
            return;
        }
        Matcher m = TIME.matcher(displayString.trim());
        if (!m.matches()) {
            throw new InvalidArgumentException("Not a time: " + displayString);
        }
        int hour = Integer.parseInt(m.group(1));
        int minute = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
        int second = m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
        int milli = m.group(4) != null ? Integer.parseInt((m.group(4) + "00").substring(0, 3)) : 0;
        if (minute > 59 || second > 59) {
            throw new InvalidArgumentException("Not a time: " + displayString);
        }
        if (m.group(5) != null) {
            if (hour < 1 || hour > 12) {
                throw new InvalidArgumentException("Not a time: " + displayString);
            }
            boolean pm = Character.toLowerCase(m.group(5).charAt(0)) == 'p';
            hour = hour % 12 + (pm ? 12 : 0);
        }
        set(((long) hour) * HOUR + minute * MINUTE + second * SECOND + milli);
    }

    public void setHour(int hour) {
        set(((long) hour) * HOUR + (coreValue % HOUR));
    }

    public void setMillisecond(int millisecond) {
        set(((long) coreValue) - getMilliSecond() + millisecond);
    }

    public void setMinute(int minute) {
        set(((long) getHour()) * HOUR + ((long) minute) * MINUTE + getSecond() * SECOND + getMilliSecond());
    }

    public void setSecond(int second) {
        set(((long) getHour()) * HOUR + getMinute() * MINUTE + ((long) second) * SECOND + getMilliSecond());
    }

    public void clearValue() {
        this.coreValue = 0;
        this.hasValue = false;
    }

    /** Parts that run over carry into the next larger part; the total stays within 0..Integer.MAX_VALUE. */
    private void set(long milliseconds) {
        this.coreValue = (int) Math.max(0, Math.min(Integer.MAX_VALUE, milliseconds));
        this.hasValue = true;
    }

    @Override
    Number core() {
        return Integer.valueOf(coreValue);
    }
}
