// Stand-in of the host's Java API (the host cannot be had): only the members this project calls,
// plus a constructor for callers that build field layouts (e.g. a print set).
package com.norridex.cumulus.prefs;

/**
 * A field's font: name, size in points, style bits (1 bold, 2 italic, 4 underline, 8 strike
 * through) and color (0xRRGGBB).
 */
public class FontDetail {

    private final String name;
    private final int size;
    private final int style;
    private final int color;

    public FontDetail(String name, int size, int style, int color) {
        this.name = name;
        this.size = size;
        this.style = style;
        this.color = color;
    }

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
