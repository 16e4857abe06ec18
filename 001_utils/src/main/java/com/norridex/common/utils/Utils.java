/*
 * Holds a fixed major and minor version number and returns them as decimal strings, as
 * "0x"-prefixed hex strings, or joined as "major.minor".
 */
package com.norridex.common.utils;

public class Utils {

    private static final int minorVersion = 43;
    private static final int majorVersion = 1;

    public static String getMinorVersionAsHex() {
        // Only the hex digits are upper-cased, so a minor version of 43 gives "0x2B".
        return "0x"+Integer.toHexString(minorVersion).toUpperCase();
    }

    public static String getMajorVersionAsHex() {
        return "0x"+Integer.toHexString(majorVersion).toUpperCase();
    }

    public static String getMinorVersion() {
        return String.valueOf(minorVersion);
    }

    public static String getMajorVersion() {
        return String.valueOf(majorVersion);
    }

    public static String getVersion() {
        // With the current constants this returns "1.43".
        return getMajorVersion()+"."+getMinorVersion();
    }

}
