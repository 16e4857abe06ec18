// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import java.util.Locale;

/** A resolution; the core value is in dots per inch, shown as "300 dpi". */
public class ResolutionFieldValue extends CoreFieldValue {

    private double coreValue;

    public ResolutionFieldValue() {
    }

    public ResolutionFieldValue(double dpi) {
        this.coreValue = dpi;
        this.hasValue = true;
    }

    public double getCoreValue() {
        return coreValue;
    }

    public void clearValue() {
        this.coreValue = 0;
        this.hasValue = false;
    }

    public String getDisplayString(Locale locale) {
        return hasValue ? NumberText.format(locale, coreValue, 2) + " dpi" : "";
    }

    /** Accepts "<number> [unit]" with dpi/ppi or dpcm/ppcm; no unit = dpi. Empty text clears. */
    public void setFromDisplayString(Locale locale, String displayString) {
        if (displayString == null || displayString.trim().isEmpty()) {
            clearValue();
            return;
        }
        NumberText parsed = NumberText.parse(locale, displayString);
        double dpi;
        switch (parsed.unit) {
            case "": case "dpi": case "ppi":
                dpi = parsed.number;
                break;
            case "dpcm": case "ppcm":
                dpi = parsed.number * 2.54;
                break;
            default:
                throw new InvalidArgumentException("Unknown resolution unit in \"" + displayString + "\"");
        }
        if (dpi < 0) {
            throw new InvalidArgumentException("A resolution cannot be negative: " + displayString);
        }
        this.coreValue = dpi;
        this.hasValue = true;
    }

    @Override
    Number core() {
        return Double.valueOf(coreValue);
    }
}
