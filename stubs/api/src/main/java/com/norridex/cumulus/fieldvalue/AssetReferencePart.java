// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.fieldvalue;

public class AssetReferencePart {

    private String displayString;
    private String name;

    public String getDisplayString() {
        return displayString;
    }

    public String getName() {
        return name;
    }
}
