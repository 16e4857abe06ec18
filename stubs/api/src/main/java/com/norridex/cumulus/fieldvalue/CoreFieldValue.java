// Stand-in of the host's Java API (the host cannot be had): a helper of the field values, not called by the project.
package com.norridex.cumulus.fieldvalue;

/**
 * What the field values with one core number share (data size, date-only, time-only, length,
 * resolution): the value is set or not; the display forms without a locale use the default one.
 */
abstract class CoreFieldValue implements FieldValue {

    boolean hasValue;

    /** The core number, boxed, for comparing. */
    abstract Number core();

    public boolean hasValue() {
        return hasValue;
    }

    public String getDisplayString() {
        return getDisplayString(null);
    }

    public void setFromDisplayString(String displayString) {
        setFromDisplayString(null, displayString);
    }

    /** Equal values hold the same value or none (the value list editors compare them so). */
    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        CoreFieldValue other = (CoreFieldValue) o;
        return other.hasValue == hasValue && other.core().equals(core());
    }

    @Override
    public int hashCode() {
        return core().hashCode();
    }
}
