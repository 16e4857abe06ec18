// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import java.util.Locale;

/** A data size in bytes; shown as "512 Bytes", "1.5 KB", "2 MB", ... (factor 1024). */
public class DataSizeFieldValue extends CoreFieldValue {

    private static final String[] UNITS = {"Bytes", "KB", "MB", "GB", "TB"};

    private long coreValue;

    public DataSizeFieldValue() {
    }

    public DataSizeFieldValue(int bytes) {
        this((long) bytes);
    }

    public DataSizeFieldValue(long bytes) {
        this.coreValue = bytes;
        this.hasValue = true;
    }

    public long getCoreValue() {
        return coreValue;
    }

    public String getDisplayString(Locale locale) {
        if (!hasValue) {
            return "";
        }
        double value = coreValue;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return NumberText.format(locale, value, unit == 0 ? 0 : 2) + " " + UNITS[unit];
    }

    public void clearValue() {
        this.coreValue = 0;
        this.hasValue = false;
    }

    /** Accepts "<number> [unit]" with the units B/Byte(s), K/KB/KiB, M/MB/MiB, G/GB/GiB, T/TB/TiB; no unit = bytes. Empty text clears. */
    public void setFromDisplayString(Locale locale, String displayString) {
        if (displayString == null || displayString.trim().isEmpty()) {
            clearValue();
            return;
        }
        NumberText parsed = NumberText.parse(locale, displayString);
        long factor;
        switch (parsed.unit) {
            case "": case "b": case "byte": case "bytes":
                factor = 1L;
                break;
            case "k": case "kb": case "kib": case "kbyte": case "kbytes":
                factor = 1L << 10;
                break;
            case "m": case "mb": case "mib": case "mbyte": case "mbytes":
                factor = 1L << 20;
                break;
            case "g": case "gb": case "gib": case "gbyte": case "gbytes":
                factor = 1L << 30;
                break;
            case "t": case "tb": case "tib": case "tbyte": case "tbytes":
                factor = 1L << 40;
                break;
            default:
                throw new InvalidArgumentException("Unknown data size unit in \"" + displayString + "\"");
        }
        if (parsed.number < 0) {
            throw new InvalidArgumentException("A data size cannot be negative: " + displayString);
        }
        this.coreValue = Math.round(parsed.number * factor);
        this.hasValue = true;
    }

    @Override
    Number core() {
        return Long.valueOf(coreValue);
    }
}
