// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

/** A user reference (field type 0, value interpretation 10): the user's unique ID, shown as the login name. */
public class UserUIDFieldValue {

    private final String displayString;

    /** Made by the stand-in's Item. */
    public UserUIDFieldValue(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString != null ? displayString : "";
    }
}
