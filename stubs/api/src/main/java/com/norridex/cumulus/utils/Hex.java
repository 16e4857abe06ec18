// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Hex {

    public static void decode(String string, ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static String encode(byte[] byteArray) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
