// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public class FontDetail {

    private int color;
    private String name;
    private int size;
    private int style;

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getStyle() {
        return style;
    }
}
