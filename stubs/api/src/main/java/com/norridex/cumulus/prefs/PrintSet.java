// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public class PrintSet {

    private String name;
    private double pageHeight;
    private double pageMarginBottom;
    private int pageMarginLeft;
    private double pageMarginRight;
    private int pageMarginTop;
    private int pageOrientation;
    private int pageWidth;
    private PrintSetAdvanced printSetAdvanced;

    public String getName() {
        return name;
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
