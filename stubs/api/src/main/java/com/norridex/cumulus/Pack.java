// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.utils.Hex;

/**
 * The host's native pack: here the serialized bytes of a JPack (new Pack(jpack.getData()) in the
 * own PackConverter; new JPack(pack.getData()) the way back).
 */
public class Pack {

    private final byte[] data;

    public Pack(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /** The data as hex text, the form in which packs travel as scripting messages. */
    @Override
    public String toString() {
        return data == null ? "" : Hex.encode(data);
    }
}
