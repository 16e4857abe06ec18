// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.exceptions;

public interface CumulusExceptionDetails {

    int getErrorNumber();
    String getFileName();
    int getLineNumber();
    String getModuleName();
}
