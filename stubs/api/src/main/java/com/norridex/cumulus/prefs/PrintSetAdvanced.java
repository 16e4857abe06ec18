// Stand-in of the host's Java API (the host cannot be had): only the members this project calls,
// plus setters for callers that build a print set.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.constants.URLMode;

/**
 * The layout of a print set: grid of records per page, frames, margins (millimetres), the
 * fields printed, header and footer (as document stores when supportsHeaderFooter72(), else as
 * RTF bytes), PDF options. Plain values with setters; defaults: 2 x 3 records, field names and
 * record frames drawn, empty header and footer stores.
 */
public class PrintSetAdvanced {

    private boolean allowPDFWPPICPGuestLogin;
    private boolean drawFieldNames = true;
    private boolean drawRecordFrame = true;
    private boolean drawThumbnailFrame;
    private String appliedAssetAction = "";
    private int fieldAlignment;
    private int fieldBackgroundColor = 0xFFFFFF;
    private double fieldSpacing = 1;
    private int fieldToThumbnailAlignment;
    private double fieldsMarginToFrame = 2;
    private byte[] footer = new byte[0];
    private PrintSetDocumentStore footer72 = new PrintSetDocumentStore();
    private int gridColumns = 2;
    private int gridRows = 3;
    private byte[] header = new byte[0];
    private PrintSetDocumentStore header72 = new PrintSetDocumentStore();
    private int imageSource;
    private double innerMarginsHorizontal = 5;
    private double innerMarginsVertical = 5;
    private double jPEGQuality = 8;
    private double outerMarginsBottom = 5;
    private double outerMarginsLeft = 5;
    private double outerMarginsRight = 5;
    private double outerMarginsTop = 5;
    private String pDFDocumentOwnerPassword = "";
    private String pDFOpenDocumentPassword = "";
    private int pDFSecurity;
    private URLMode pDFURLMode = URLMode.SHOW_RECORD;
    private String pDFWPPICPBaseURL = "";
    private int pageBackgroundColor = 0xFFFFFF;
    private RecordFieldList recordFieldList = new RecordFieldList();
    private int thumbnailAlignment;
    private int thumbnailBackgroundColor = 0xFFFFFF;
    private double thumbnailMarginToFields = 2;
    private double thumbnailMarginToFrame = 2;
    private int thumbnailResolution = 72;
    private boolean applyAssetActionOnThumbnailEnabled;
    private boolean pDFSecurityEnabled;
    private boolean pDFWPPICPEnabled;
    private boolean supportsHeaderFooter72 = true;

    public boolean allowPDFWPPICPGuestLogin() {
        return allowPDFWPPICPGuestLogin;
    }

    public boolean drawFieldNames() {
        return drawFieldNames;
    }

    public boolean drawRecordFrame() {
        return drawRecordFrame;
    }

    public boolean drawThumbnailFrame() {
        return drawThumbnailFrame;
    }

    public String getAppliedAssetAction() {
        return appliedAssetAction;
    }

    public int getFieldAlignment() {
        return fieldAlignment;
    }

    public int getFieldBackgroundColor() {
        return fieldBackgroundColor;
    }

    public double getFieldSpacing() {
        return fieldSpacing;
    }

    public int getFieldToThumbnailAlignment() {
        return fieldToThumbnailAlignment;
    }

    public void setFieldToThumbnailAlignment(int fieldToThumbnailAlignment) {
        this.fieldToThumbnailAlignment = fieldToThumbnailAlignment;
    }

    public double getFieldsMarginToFrame() {
        return fieldsMarginToFrame;
    }

    public byte[] getFooter() {
        return footer;
    }

    public PrintSetDocumentStore getFooter72() {
        return footer72;
    }

    public int getGridColumns() {
        return gridColumns;
    }

    public void setGridColumns(int gridColumns) {
        this.gridColumns = gridColumns;
    }

    public int getGridRows() {
        return gridRows;
    }

    public void setGridRows(int gridRows) {
        this.gridRows = gridRows;
    }

    public byte[] getHeader() {
        return header;
    }

    public PrintSetDocumentStore getHeader72() {
        return header72;
    }

    public int getImageSource() {
        return imageSource;
    }

    public double getInnerMarginsHorizontal() {
        return innerMarginsHorizontal;
    }

    public double getInnerMarginsVertical() {
        return innerMarginsVertical;
    }

    public double getJPEGQuality() {
        return jPEGQuality;
    }

    public double getOuterMarginsBottom() {
        return outerMarginsBottom;
    }

    public double getOuterMarginsLeft() {
        return outerMarginsLeft;
    }

    public double getOuterMarginsRight() {
        return outerMarginsRight;
    }

    public double getOuterMarginsTop() {
        return outerMarginsTop;
    }

    public String getPDFDocumentOwnerPassword() {
        return pDFDocumentOwnerPassword;
    }

    public String getPDFOpenDocumentPassword() {
        return pDFOpenDocumentPassword;
    }

    public int getPDFSecurity() {
        return pDFSecurity;
    }

    public URLMode getPDFURLMode() {
        return pDFURLMode;
    }

    public String getPDFWPPICPBaseURL() {
        return pDFWPPICPBaseURL;
    }

    public int getPageBackgroundColor() {
        return pageBackgroundColor;
    }

    public RecordFieldList getRecordFieldList() {
        return recordFieldList;
    }

    public int getThumbnailAlignment() {
        return thumbnailAlignment;
    }

    public void setThumbnailAlignment(int thumbnailAlignment) {
        this.thumbnailAlignment = thumbnailAlignment;
    }

    public int getThumbnailBackgroundColor() {
        return thumbnailBackgroundColor;
    }

    public double getThumbnailMarginToFields() {
        return thumbnailMarginToFields;
    }

    public double getThumbnailMarginToFrame() {
        return thumbnailMarginToFrame;
    }

    public int getThumbnailResolution() {
        return thumbnailResolution;
    }

    public boolean isApplyAssetActionOnThumbnailEnabled() {
        return applyAssetActionOnThumbnailEnabled;
    }

    public boolean isPDFSecurityEnabled() {
        return pDFSecurityEnabled;
    }

    public boolean isPDFWPPICPEnabled() {
        return pDFWPPICPEnabled;
    }

    public boolean supportsHeaderFooter72() {
        return supportsHeaderFooter72;
    }
}
