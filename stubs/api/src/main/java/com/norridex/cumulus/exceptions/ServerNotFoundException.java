// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.exceptions;

import com.norridex.cumulus.CumulusException;

/** A CumulusException: the project catches connection failures as CumulusException and rethrows the first one unchanged. */
public class ServerNotFoundException extends CumulusException {

    private static final long serialVersionUID = 1L;

    public ServerNotFoundException(String message) {
        super(message);
    }
}
