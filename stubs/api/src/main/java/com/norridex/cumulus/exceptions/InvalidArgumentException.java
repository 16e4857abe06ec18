// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.exceptions;

/** Unchecked; an IllegalArgumentException, as FormattedFieldValuesEditor relies on (it catches IllegalArgumentException around setFromDisplayString). */
public class InvalidArgumentException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public InvalidArgumentException(String message) {
        super(message);
    }
}
