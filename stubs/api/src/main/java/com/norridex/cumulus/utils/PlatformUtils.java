// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

public class PlatformUtils {

    public static String[] getFontFamilyNames() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static int getVerticalScreenResolution() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
