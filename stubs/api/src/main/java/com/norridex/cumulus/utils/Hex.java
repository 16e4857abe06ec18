// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Hex text of bytes: two hex digits per byte, written in lower case, read in either case. */
public class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Writes the bytes of the hex text to the stream. White space between the digit pairs is
     * skipped. Null text, an odd number of digits or a character that is no hex digit is an
     * IOException; the stream then holds the bytes decoded before it.
     */
    public static void decode(String hexText, ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        if (hexText == null) {
            throw new IOException("no hex text");
        }
        int high = -1;
        for (int i = 0; i < hexText.length(); i++) {
            char c = hexText.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            int digit = Character.digit(c, 16);
            if (digit < 0) {
                throw new IOException("not a hex digit at " + i + ": '" + c + "'");
            }
            if (high < 0) {
                high = digit;
            } else {
                byteArrayOutputStream.write((high << 4) | digit);
                high = -1;
            }
        }
        if (high >= 0) {
            throw new IOException("odd number of hex digits");
        }
    }

    public static String encode(byte[] byteArray) {
        StringBuilder sb = new StringBuilder(byteArray.length * 2);
        for (byte b : byteArray) {
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}
