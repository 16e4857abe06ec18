// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public class RecordField {

    private FontDetail font;
    private int imageSize;
    private int preferredSingleValueEnumView;
    private int textNumberOfLines;
    private int type;
    private String uID;
    private int valueInterpretation;

    public FontDetail getFont() {
        return font;
    }

    public int getImageSize() {
        return imageSize;
    }

    public int getPreferredSingleValueEnumView() {
        return preferredSingleValueEnumView;
    }

    public int getTextNumberOfLines() {
        return textNumberOfLines;
    }

    public int getType() {
        return type;
    }

    public String getUID() {
        return uID;
    }

    public int getValueInterpretation() {
        return valueInterpretation;
    }
}
