// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

public class AssetReference {

    public int countParts() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public AssetReferencePart getPart(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasValue() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
