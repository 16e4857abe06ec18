// Stand-in of the host's Java API (the host cannot be had): only the members this project calls,
// plus setters for callers that build a print set.
package com.norridex.cumulus.prefs;

/**
 * A print set: page size and margins in millimetres, orientation (0 portrait, 1 landscape) and
 * the layout of the records on the pages. Plain values with setters; the defaults give A4 portrait
 * with 10 mm margins.
 */
public class PrintSet {

    private String name = "Standard";
    private double pageHeight = 297;
    private double pageMarginBottom = 10;
    private int pageMarginLeft = 10;
    private double pageMarginRight = 10;
    private int pageMarginTop = 10;
    private int pageOrientation = 0;
    private int pageWidth = 210;
    private PrintSetAdvanced printSetAdvanced = new PrintSetAdvanced();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPageHeight() {
        return pageHeight;
    }

    public double getPageMarginBottom() {
        return pageMarginBottom;
    }

    public int getPageMarginLeft() {
        return pageMarginLeft;
    }

    public double getPageMarginRight() {
        return pageMarginRight;
    }

    public int getPageMarginTop() {
        return pageMarginTop;
    }

    public int getPageOrientation() {
        return pageOrientation;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public PrintSetAdvanced getPrintSetAdvanced() {
        return printSetAdvanced;
    }
}
