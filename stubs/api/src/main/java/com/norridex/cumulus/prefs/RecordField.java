// Stand-in of the host's Java API (the host cannot be had): only the members this project calls,
// plus a constructor and setters for callers that build field layouts (e.g. a print set).
package com.norridex.cumulus.prefs;

/**
 * How a view shows one field: the field's UID ("{8-4-4-4-12}"), its type and value
 * interpretation, font, number of text lines, image size (0 small, 1 medium, 2 large) and the
 * preferred view of a single-value string list (0 combo box, 1 list).
 */
public class RecordField {

    private final String uID;
    private final int type;
    private final int valueInterpretation;
    private FontDetail font = new FontDetail("Dialog", 12, 0, 0x000000);
    private int textNumberOfLines = 1;
    private int imageSize = 1;
    private int preferredSingleValueEnumView;

    public RecordField(String uID, int type, int valueInterpretation) {
        this.uID = uID;
        this.type = type;
        this.valueInterpretation = valueInterpretation;
    }

    public FontDetail getFont() {
        return font;
    }

    public void setFont(FontDetail font) {
        this.font = font;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public int getPreferredSingleValueEnumView() {
        return preferredSingleValueEnumView;
    }

    public void setPreferredSingleValueEnumView(int preferredSingleValueEnumView) {
        this.preferredSingleValueEnumView = preferredSingleValueEnumView;
    }

    public int getTextNumberOfLines() {
        return textNumberOfLines;
    }

    public void setTextNumberOfLines(int textNumberOfLines) {
        this.textNumberOfLines = textNumberOfLines;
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
