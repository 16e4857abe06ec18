// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** String helpers. */
public class Str {

    /**
     * The text encoded for use in a URL (path part or query value): UTF-8, every character other
     * than letters, digits and "-_.*" as %XX, a space as %20. Null gives "".
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null or a file with an empty path. */
    public static boolean isEmpty(File file) {
        return file == null || file.getPath().length() == 0;
    }

    /** Null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Null or empty. */
    public static boolean isEmpty(StringBuffer stringBuffer) {
        return stringBuffer == null || stringBuffer.length() == 0;
    }

    /** Null, or an object whose string form (a file's path) is empty. */
    public static boolean isEmpty(Object value) {
        if (value instanceof File) {
            return isEmpty((File) value);
        }
        return value == null || value.toString().length() == 0;
    }

    /**
     * Replaces every occurrence of search in string, left to right, by replacement. Null string
     * gives null; a null or empty search leaves the string as it is; a null replacement is "".
     */
    public static String replace(String string, String search, String replacement) {
        if (string == null || search == null || search.length() == 0) {
            return string;
        }
        return string.replace(search, replacement == null ? "" : replacement);
    }
}
