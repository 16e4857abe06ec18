// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

/** Unchecked; thrown by the QueryCondition*.checkConfiguration methods. */
public class InvalidStateException extends RuntimeException {

    public InvalidStateException(String message) {
        super(message);
    }
}
