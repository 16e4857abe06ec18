// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

import java.io.File;

/** A record's asset reference: here one part, the asset's file. */
public class AssetReference {

    private final File file;

    /** Made by the stand-in's Item; null = no asset. */
    public AssetReference(File file) {
        this.file = file;
    }

    public int countParts() {
        return file != null ? 1 : 0;
    }

    public AssetReferencePart getPart(int index) {
        if (file == null || index != 0) {
            throw new IndexOutOfBoundsException("No asset reference part " + index);
        }
        return new AssetReferencePart("File", file.getAbsolutePath());
    }

    public boolean hasValue() {
        return file != null;
    }
}
