// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** The host's native pack: here the serialized bytes of a JPack (new Pack(jpack.getData()) in the own PackConverter). */
public class Pack {

    private final byte[] data;

    public Pack(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
