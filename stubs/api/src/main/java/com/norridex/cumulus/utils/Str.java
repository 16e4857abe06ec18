// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import java.io.File;

public class Str {

    public static String encode(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static boolean isEmpty(File file) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static boolean isEmpty(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static boolean isEmpty(StringBuffer stringBuffer) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static String replace(String string, String string2, String string3) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static boolean isEmpty(Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
