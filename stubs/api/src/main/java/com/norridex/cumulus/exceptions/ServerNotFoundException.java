// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.exceptions;

public class ServerNotFoundException extends RuntimeException {

    public ServerNotFoundException(String message) {
        super(message);
    }
}
