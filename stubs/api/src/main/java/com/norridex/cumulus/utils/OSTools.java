// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

public class OSTools {

    public static int[] getMacOSXVersion() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static boolean isMac() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
