// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.exceptions;

public class LoginFailedException extends RuntimeException {

    public LoginFailedException(String message) {
        super(message);
    }
}
