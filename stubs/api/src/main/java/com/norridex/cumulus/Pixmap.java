// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class Pixmap {

    /** Encoded image bytes. */
    private final byte[] data;

    public Pixmap(byte[] data) {
        this.data = data;
    }

    public byte[] getAsJPEG() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getAsJPEG(CumulusSession cumulusSession, int i, int i2, int i3) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
