// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.CumulusExceptionDetails;

/** Unchecked: thrown by host calls that declare no throws clause. */
public class CumulusException extends RuntimeException implements CumulusExceptionDetails {

    private static final long serialVersionUID = 1L;

    private int errorNumber;
    private String fileName;
    private int lineNumber;
    private String moduleName;

    public CumulusException(String message) {
        super(message);
    }

    public CumulusException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getModuleName() {
        return moduleName;
    }
}
