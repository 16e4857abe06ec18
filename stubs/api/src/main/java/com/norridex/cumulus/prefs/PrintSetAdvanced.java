// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.constants.URLMode;

public class PrintSetAdvanced {

    private boolean allowPDFWPPICPGuestLogin;
    private boolean drawFieldNames;
    private boolean drawRecordFrame;
    private boolean drawThumbnailFrame;
    private String appliedAssetAction;
    private int fieldAlignment;
    private int fieldBackgroundColor;
    private double fieldSpacing;
    private int fieldToThumbnailAlignment;
    private double fieldsMarginToFrame;
    private byte[] footer;
    private PrintSetDocumentStore footer72;
    private int gridColumns;
    private int gridRows;
    private byte[] header;
    private PrintSetDocumentStore header72;
    private int imageSource;
    private double innerMarginsHorizontal;
    private double innerMarginsVertical;
    private double jPEGQuality;
    private double outerMarginsBottom;
    private double outerMarginsLeft;
    private double outerMarginsRight;
    private double outerMarginsTop;
    private String pDFDocumentOwnerPassword;
    private String pDFOpenDocumentPassword;
    private int pDFSecurity;
    private URLMode pDFURLMode;
    private String pDFWPPICPBaseURL;
    private int pageBackgroundColor;
    private RecordFieldList recordFieldList;
    private int thumbnailAlignment;
    private int thumbnailBackgroundColor;
    private double thumbnailMarginToFields;
    private double thumbnailMarginToFrame;
    private int thumbnailResolution;
    private boolean applyAssetActionOnThumbnailEnabled;
    private boolean pDFSecurityEnabled;
    private boolean pDFWPPICPEnabled;
    private boolean supportsHeaderFooter72;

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

    public int getGridRows() {
        return gridRows;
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
