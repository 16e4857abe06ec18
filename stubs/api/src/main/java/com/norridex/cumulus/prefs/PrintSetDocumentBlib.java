// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public class PrintSetDocumentBlib {

    private boolean bold;
    private PrintSetDocumentStore documentStore;
    private String font;
    private int fontColor;
    private int fontSize;
    private int imageAlignment;
    private byte[] imageData;
    private boolean italic;
    private PrintSetTabSet printSetTabSet;
    private String text;
    private boolean underline;
    private boolean store;

    public boolean getBold() {
        return bold;
    }

    public PrintSetDocumentStore getDocumentStore() {
        return documentStore;
    }

    public String getFont() {
        return font;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getFontSize() {
        return fontSize;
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

    public PrintSetTabSet getPrintSetTabSet() {
        return printSetTabSet;
    }

    public String getText() {
        return text;
    }

    public boolean getUnderline() {
        return underline;
    }

    public boolean isStore() {
        return store;
    }
}
