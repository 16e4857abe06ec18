// Stand-in of the host's Java API (the host cannot be had): only the members this project calls,
// plus setters for callers that build a print set.
package com.norridex.cumulus.prefs;

/**
 * One piece of a header or footer document: styled text, an image, or (isStore()) a nested
 * store with its tab stops. Plain values with setters.
 */
public class PrintSetDocumentBlib {

    private boolean bold;
    private PrintSetDocumentStore documentStore;
    private String font = "Dialog";
    private int fontColor;
    private int fontSize = 10;
    private int imageAlignment;
    private byte[] imageData;
    private boolean italic;
    private PrintSetTabSet printSetTabSet;
    private String text = "";
    private boolean underline;
    private boolean store;

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public PrintSetDocumentStore getDocumentStore() {
        return documentStore;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getImageAlignment() {
        return imageAlignment;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public boolean getItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public PrintSetTabSet getPrintSetTabSet() {
        return printSetTabSet;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isStore() {
        return store;
    }
}
