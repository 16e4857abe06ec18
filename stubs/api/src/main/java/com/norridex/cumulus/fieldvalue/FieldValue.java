// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import java.util.Locale;

public interface FieldValue {

    void clearValue();
    String getDisplayString();
    String getDisplayString(Locale locale);
    boolean hasValue();
    void setFromDisplayString(String displayString);
    void setFromDisplayString(Locale locale, String displayString);
}
