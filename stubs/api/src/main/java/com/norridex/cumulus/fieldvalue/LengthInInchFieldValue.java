// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import java.util.Locale;

/** A length; the core value is in inches, shown as "2.5 in". The session (unit preferences) is not consulted. */
public class LengthInInchFieldValue extends CoreFieldValue {

    private double coreValue;
    private CumulusSession cumulusSession;

    public LengthInInchFieldValue() {
    }

    public LengthInInchFieldValue(CumulusSession cumulusSession) {
        this.cumulusSession = cumulusSession;
    }

    public LengthInInchFieldValue(CumulusSession cumulusSession, double inches) {
        this.cumulusSession = cumulusSession;
        this.coreValue = inches;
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
        return hasValue ? NumberText.format(locale, coreValue, 3) + " in" : "";
    }

    /** Accepts "<number> [unit]" with in/inch/inches/", cm, mm, pt; no unit = inches. Empty text clears. */
    public void setFromDisplayString(Locale locale, String displayString) {
        if (displayString == null || displayString.trim().isEmpty()) {
            clearValue();
            return;
        }
        NumberText parsed = NumberText.parse(locale, displayString);
        double inches;
        switch (parsed.unit) {
            case "": case "in": case "inch": case "inches": case "\"":
                inches = parsed.number;
                break;
            case "cm":
                inches = parsed.number / 2.54;
                break;
            case "mm":
                inches = parsed.number / 25.4;
                break;
            case "pt":
                inches = parsed.number / 72;
                break;
            default:
                throw new InvalidArgumentException("Unknown length unit in \"" + displayString + "\"");
        }
        this.coreValue = inches;
        this.hasValue = true;
    }

    @Override
    Number core() {
        return Double.valueOf(coreValue);
    }
}
