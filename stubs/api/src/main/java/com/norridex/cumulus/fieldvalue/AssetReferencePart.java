// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

/** One part of an asset reference: its kind ("File") and the location (the absolute file path). */
public class AssetReferencePart {

    private final String displayString;
    private final String name;

    AssetReferencePart(String name, String displayString) {
        this.name = name;
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    public String getName() {
        return name;
    }
}
