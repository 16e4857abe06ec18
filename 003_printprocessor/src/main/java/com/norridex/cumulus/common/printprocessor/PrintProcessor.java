/*
 * Lays out the items of a multi-catalog collection as a grid of thumbnails with field text, one
 * page at a time, and sends the result to a printer, to a PDF file or to a preview Graphics. The
 * constructor caches the field definitions of each catalog. printToPrinter, printToPDF and
 * printPreview each set the run state (isPreview, printDate, placeHolderProvider, printProgress)
 * and then call print once per page. print draws the page background and the header and footer
 * text panes, with their placeholders replaced, and then calls drawRecord once per grid cell. In
 * PDF mode drawRecord collects PageImageLocators that printToPDF turns into link areas on the
 * page. setFormatLocale and setUsePreviewThumbnails must be called before a run to take effect.
 */
package com.norridex.cumulus.common.printprocessor;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.io.StreamCopier;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Asset;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.Pixmap;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.UserContextPredefinedFields;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.prefs.FontDetail;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetAdvanced;
import com.norridex.cumulus.prefs.PrintSetDocumentBlib;
import com.norridex.cumulus.prefs.PrintSetDocumentStore;
import com.norridex.cumulus.prefs.PrintSetTabSet;
import com.norridex.cumulus.prefs.PrintSetTabStop;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.AttributedString;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.ParagraphView;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

/**
 * Extending Component lets this object act as the ImageObserver passed to image.getWidth,
 * image.getHeight and graphics.drawImage in drawRecord; the Printable interface lets PrinterJob
 * call print per page index.
 */
@SuppressWarnings({"MethodWithMultipleReturnPoints"})
public class PrintProcessor extends Component implements Printable {
    // DEFINES
    private static final Logger log = Logging.getLogger(PrintProcessor.class);
    // Supplies the PDF creator and subject texts and the two star images used for rating fields.
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(PrintProcessor.class.getClassLoader(), "printprocessor");
    // Keys of the JPack parameter record handed to the action-manager conversion in drawRecord;
    // one holds the asset reference and the other the asset action name.
    private static final int KEY_ACTION_MANAGER_ASSET_REFERENCE = JPack.buildKey("Path");
    private static final int KEY_ACTION_MANAGER_ASSET_ACTION_NAME = JPack.buildKey("ANam");
    private static final boolean ENABLE_DEBUG_LOGGING = false;
    private static final boolean ENABLE_DEBUG_DRAWING = false;

    // VARIABLES
    private int debugDrawingCounter = 0;
    // Source of items, catalog IDs, session and server; every page and every catalog-name lookup
    // goes through this collection.
    private MultiItemCollection collection = null;
    // When non-null, this list decides both the item count and the item order; when null, items
    // are taken from the collection by position.
    private List<ItemIdentifier> selection;
    // Set by printToPrinter and printToPDF; print asks it for cancellation before each page and
    // each cell and reports 1-based page progress to it.
    private PrintProgress printProgress = null;
    // Maps a catalog ID to its "AssetRecords" field GUIDs and their definitions, filled once in
    // the constructor; drawRecord looks up field labels here by the item's catalog ID.
    private Map<Integer, Map<GUID, FieldDefinition>> fieldDefs = new HashMap<>();
    private PrintSet printSet;
    // Selects preview behaviour in print and drawRecord: the page count, whether items are
    // fetched, rotation, the placeholder cross, locator collection and usage logging.
    private boolean isPreview = false;
    // Definition of the thumbnail rotation field, used to turn an item's rotation enum ID into
    // degrees; it stays null when no catalog defines the field.
    private FieldDefinition thumbRotationField = null;
    // Only printToPrinter assigns this; print cancels it when the progress reports cancellation.
    private PrinterJob printJob = null;
    private PrintSetAdvanced printSetAdvanced;
    // Thumbnail positions of the current page in imageable-area coordinates; drawRecord adds to
    // the list outside preview, and printToPDF clears it before each page and turns it into link
    // rectangles.
    private List<PageImageLocator> pageImageLocators = new ArrayList<>();
    // Makes the preview fetch and draw real items instead of one page of empty placeholder cells.
    private boolean usePreviewThumbnails = false;
    // Taken once at the start of each run, so every page of one run shows the same %date and
    // %time.
    private Date printDate = null;
    private UserContext userContext = null;
    // Stays empty unless the collection has a server; it feeds %server and the ShowRecord link
    // URLs.
    private String serverAddress = "";
    // Default-locale formats are used until setFormatLocale replaces them with MEDIUM-style
    // formats of the chosen locale.
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private DateFormat timeFormat = DateFormat.getTimeInstance();
    // True when the collection reports a server; it gates %server, the first and last name lookup
    // for the user, and PDF link creation.
    private boolean isClientApp = false;
    // Optional source of extra placeholders, resolved after the built-in ones in
    // replacePlaceHolder.
    private PlaceHolderProvider placeHolderProvider;
    // Cached reflective handle to the PDF graphics' "convertImagesToJPEG" field, found lazily by
    // getJPEGConfigurationSettingField.
    private Field jpegConversionConfigurationField = null;
    private Locale displayLocale = Locale.getDefault();
    private Locale formatLocale = Locale.getDefault();
    // Language ID derived from displayLocale, used for catalog display names and field labels;
    // setFormatLocale keeps the two in step.
    private int displayLanguageID = LanguageManager.getCumulusLanguageId(displayLocale);
    // Chooses between TextLayout.draw and drawString with an AttributedString when drawRecord
    // draws field names and values; only the drawString path applies underlining.
    private boolean drawTextAsImage = false;


    // METHODS-PUBLIC
    public PrintProcessor(final PrintSet prefs, final MultiItemCollection multiItemCollection, final List<ItemIdentifier> selection) {
        // Stores the print set, collection and selection, then caches per-catalog field
        // definitions so that drawing never has to query layouts per cell.
        this.printSet = prefs;

        this.collection = multiItemCollection;
        this.selection = selection;
        this.printSetAdvanced = prefs.getPrintSetAdvanced();

        // The user context later provides the PDF author and the %user placeholder through
        // getPrintingUserName.
        this.userContext = collection.getCumulusSession().getUserContext();

        Server server = collection.getServer();
        // A non-null server marks a client session; only then is the server address kept.
        this.isClientApp = server != null;
        if (isClientApp) {
            this.serverAddress = server.getServerAddress();
        }

        // Builds one map per catalog from every field UID of its "AssetRecords" layout; with two
        // catalogs fieldDefs gets two entries keyed by catalog ID.
        List<Integer> catalogIDs = collection.getCatalogIDs();
        for (int catalogID : catalogIDs) {
            final Layout recordLayout = collection.getItemCollection(catalogID).getCatalog().getLayout("AssetRecords");
            final Map<GUID, FieldDefinition> fieldsOfCatalog = new HashMap<>();
            final Set<GUID> guids = recordLayout.getFieldUIDs();
            for (GUID guid : guids) {
                fieldsOfCatalog.put(guid, recordLayout.getFieldDefinition(guid));
            }
            fieldDefs.put(catalogID, fieldsOfCatalog);
        }

        // the thumbnail rotation field is taken from the first catalog that has one
        for (int i = 0; i < catalogIDs.size() && thumbRotationField == null; i++) {
            // Each failure is ignored, so a catalog whose layout lacks the rotation field is
            // skipped and the loop tries the next one; when none has it, thumbnails are never
            // rotated.
            int catalogID = catalogIDs.get(i);
            try {
                thumbRotationField = collection.getItemCollection(catalogID).getCatalog().getLayout("AssetRecords")
                        .getFieldDefinition(GUID.UID_REC_THUMBNAIL_ROTATION);
            } catch (Exception ignored) {
            }
        }
    }

    // formatLocale drives value, date and time formatting, while displayLocale drives names
    // through displayLanguageID; both apply only to pages drawn after this call.
    public void setFormatLocale(Locale formatLocale, Locale displayLocale) {
        this.formatLocale = formatLocale;
        this.displayLocale = displayLocale;
        this.displayLanguageID = LanguageManager.getCumulusLanguageId(displayLocale);
        this.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, formatLocale);
        this.timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, formatLocale);
    }

    // Shows the system print dialog and, if accepted, prints every page through print; when the
    // dialog is dismissed nothing is printed and the progress receives neither printStarted nor
    // printFinished.
    public void printToPrinter(final PrintProgress printProgress, final PlaceHolderProvider placeHolderProvider) throws Exception {
        this.placeHolderProvider = placeHolderProvider;
        isPreview = false;
        this.printDate = new Date();

        this.printJob = PrinterJob.getPrinterJob();

        if (printJob.printDialog()) {
            try {
                // With a landscape print set the paper width and height are swapped here, and the
                // LANDSCAPE orientation set below turns the page back to the print set's own width
                // and height.
                final Paper paper = createPaper(true);

                PageFormat pageFormat = new PageFormat();
                pageFormat.setPaper(paper);
                // print set orientation 0 is portrait
                pageFormat.setOrientation(this.printSet.getPageOrientation() == 0 ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);

                // PrinterJob calls print with increasing page indexes until it returns
                // NO_SUCH_PAGE.
                printJob.setPrintable(this, pageFormat);
                printJob.setJobName("Cumulus");

                // Stored before printJob.print so that print can report progress and check for
                // cancellation while the job runs.
                this.printProgress = printProgress;
                if (this.printProgress != null) {
                    this.printProgress.printStarted();
                }
                printJob.print();
            } catch (PrinterAbortException e) {
                // An abort is only logged and not rethrown, so callers see a cancelled job as a
                // normal return.
                log.error(e.getMessage(), e);
            } catch (Exception printException) {
                // Other failures are rethrown unless the job was cancelled, which print does
                // itself when the progress reports a cancel.
                if (!printJob.isCancelled()) {
                    throw printException;
                }
            } finally {
                // Runs whenever the dialog was accepted, even when createPaper or setPrintable
                // failed before printStarted was called.
                if (this.printProgress != null) {
                    this.printProgress.printFinished();
                }
            }
        }
    }

    // Renders only page 0 in portrait onto the caller's Graphics; printProgress and
    // placeHolderProvider keep whatever an earlier run set, and printJob is not used for
    // cancellation here.
    public void printPreview(final Graphics g) {
        isPreview = true;
        printDate = new Date();

        try {
            // No orientation swap here, so the preview shows the print set's width and height
            // directly.
            final Paper paper = createPaper(false);

            final PageFormat pageFormat = new PageFormat();
            pageFormat.setPaper(paper);

            print(g, pageFormat, 0);

        } catch (PrinterException e) {
            log.error(e.getMessage(), e);
        }
    }

    // Converts the print set's millimetre sizes to points. Example: 210 by 297 mm with 10 mm
    // margins gives a 595.28 by 841.89 pt paper and an imageable area at 28.35, 28.35 of size
    // 538.58 by 785.20 pt.
    private Paper createPaper(final boolean isPrintingToPrinter) {
        final Paper paper = new Paper();
        double pageWidth = printSet.getPageWidth();
        double pageHeight = printSet.getPageHeight();

        // print set orientation 1 is landscape
        if (isPrintingToPrinter && printSet.getPageOrientation() == 1) {
            // Landscape print sets on a real printer get swapped dimensions; the margins stay in
            // their top, left, right and bottom roles.
            double temp = pageHeight;
            pageHeight = pageWidth;
            pageWidth = temp;
        }

        // The imageable width and height are the page size minus both opposite margins, so margins
        // larger than the page give a negative area.
        paper.setSize(convertToPoint(pageWidth), convertToPoint(pageHeight));
        paper.setImageableArea(
                convertToPoint(printSet.getPageMarginLeft()),
                convertToPoint(printSet.getPageMarginTop()),

                convertToPoint(pageWidth - printSet.getPageMarginLeft() - printSet.getPageMarginRight()),
                convertToPoint(pageHeight - printSet.getPageMarginTop() - printSet.getPageMarginBottom())
        );
        return paper;
    }


    // Writes every page into one PDF: each page is rendered by print onto a PDF Graphics2D, then
    // link areas are added for the thumbnails that print recorded on that page.
    public void printToPDF(final File pdfFile, final PrintProgress printProgress, final PlaceHolderProvider placeHolderProvider) throws Exception {
        this.placeHolderProvider = placeHolderProvider;
        isPreview = false;
        printDate = new Date();

        // The PageFormat keeps the default portrait orientation; the PDF page uses the print set's
        // width and height without any swap.
        final Paper paper = createPaper(false);
        PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);

        // The PDF page size and margins are computed by the same millimetre-to-point conversion as
        // createPaper, so the Graphics2D and the PageFormat agree.
        float pageWidthFloat = (float) convertToPoint(printSet.getPageWidth());
        float pageHeightFloat = (float) convertToPoint(printSet.getPageHeight());

        Rectangle pageSize = new Rectangle(pageWidthFloat, pageHeightFloat);

        float marginLeft = (float) convertToPoint(printSet.getPageMarginLeft());
        float marginRight = (float) convertToPoint(printSet.getPageMarginRight());
        float marginTop = (float) convertToPoint(printSet.getPageMarginTop());
        float marginBottom = (float) convertToPoint(printSet.getPageMarginBottom());

        Document document = new Document(pageSize, marginLeft, marginRight, marginTop, marginBottom);

        // The stream is closed in the finally block even on failure, which then leaves an
        // incomplete file behind.
        final FileOutputStream outputStream = new FileOutputStream(pdfFile);
        try {
            final PdfWriter writer = PdfWriter.getInstance(document, outputStream);
            // The font mapper translates AWT fonts used on the Graphics2D into PDF fonts; it can
            // only map fonts whose directories are inserted below.
            DefaultFontMapper fm = new DefaultFontMapper();


            // Initialize Windows or Mac OS X system fonts
            try {
                // Windows
                if (OSTools.isWin()) {
                    // On Windows the system font directory is found by reflection on JDK-internal
                    // classes, trying the newer class first and the older one second; if both fail
                    // the error is dropped and only the mapper's built-in fonts remain.
                    try {
                        Class clazz = Class.forName("sun.font.FontManager");
                        final java.lang.reflect.Method method = clazz.getMethod("getFontPath", boolean.class);
                        Object result = method.invoke(null, Boolean.TRUE);
                        fm.insertDirectory((String) result);
                    } catch (final Throwable e1) {
                        try {
                            Class clazz = Class.forName("sun.awt.font.NativeFontWrapper");
                            final Method method = clazz.getMethod("getFontPath", boolean.class);
                            Object result = method.invoke(null, Boolean.TRUE);
                            fm.insertDirectory((String) result);
                        } catch (final Throwable e2) {
                        }
                    }

                    // Mac
                } else if (OSTools.isMac()) {
                    // On macOS the two standard system font directories are scanned.
                    fm.insertDirectory("/Library/Fonts");
                    fm.insertDirectory("/System/Library/Fonts");
                }
            } catch (final Exception e) {
                log.error(e.getMessage(), e);
            }

            // Use Identity-H encoding for TrueType and OpenType fonts
            for (Object object : fm.getMapper().values()) {
                // Identity-H makes TrueType, OpenType and font-collection text encode glyph IDs
                // instead of a single-byte code page, so characters outside Latin-1 can be
                // written.
                final DefaultFontMapper.BaseFontParameters baseFontParameters = (DefaultFontMapper.BaseFontParameters) object;
                final String fileName = baseFontParameters.fontName.toLowerCase();
                if (fileName.endsWith(".ttf") || fileName.endsWith(".otf") || fileName.endsWith(".ttc")) {
                    baseFontParameters.encoding = "Identity-H";
                }
            }

            // Metadata and encryption are set before document.open(), which the PDF library
            // requires for both.
            addMetadataToPDF(document);

            // Setup security stuff, if requested
            if (printSetAdvanced.isPDFSecurityEnabled()) {
                // Open password, owner password and permission bits all come from the advanced
                // print set.
                writer.setEncryption(true, printSetAdvanced.getPDFOpenDocumentPassword(),
                        printSetAdvanced.getPDFDocumentOwnerPassword(), printSetAdvanced.getPDFSecurity());
            }
            document.open();

            final PdfContentByte cb = writer.getDirectContent();

            // Pages are rounded up, e.g. 3 columns by 4 rows gives 12 per page and 25 items need 3
            // pages; a grid with zero rows or columns makes the division throw.
            final int itemsPerPage = printSetAdvanced.getGridColumns() * printSetAdvanced.getGridRows();
            final int itemCount = (selection != null) ? selection.size() : collection.getItemCount();
            int iMaxPages = itemCount / itemsPerPage;
            if ((itemCount % itemsPerPage) != 0) {
                iMaxPages++;
            }

            // Base URL for the links placed on the thumbnails
            String pdfwppicpBaseURL = null;
            String useGuestLogin = "";
            // A configured base URL gets a trailing slash so relative paths can be appended; an
            // empty URL becomes null, which turns link creation off.
            if (printSetAdvanced.isPDFWPPICPEnabled()) {
                pdfwppicpBaseURL = printSetAdvanced.getPDFWPPICPBaseURL();
                if (!Str.isEmpty(pdfwppicpBaseURL)) {
                    if (!pdfwppicpBaseURL.endsWith("/")) {
                        pdfwppicpBaseURL += '/';
                    }
                    // The guest-login suffix is added only for the ShowRecord-style modes, since
                    // the ASSET_URL form below ends with its own query string.
                    switch (printSetAdvanced.getPDFURLMode()) {
                        case SHOW_RECORD:
                        case THUMBNAIL_URL:
                        case PREVIEW_URL: {
                            if (printSetAdvanced.allowPDFWPPICPGuestLogin()) {
                                useGuestLogin = "&useGuestLogin=true";
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    pdfwppicpBaseURL = null;
                }
            }

            // Assigned only after the document is opened, so cancellation and progress start with
            // the first page.
            this.printProgress = printProgress;
            if (this.printProgress != null) {
                this.printProgress.printStarted();
            }

            // JPEG quality for images written into the PDF defaults to 0.8; with image source 1
            // the configured value is divided by 10, e.g. 7 becomes 0.7.
            double pdfJpegQuality = 0.8d;
            if (printSetAdvanced.getImageSource() == 1) {
                pdfJpegQuality = (printSetAdvanced.getJPEGQuality() / 10d);
            }

            for (int currentPage = 0; currentPage < iMaxPages; currentPage++) {
                // Cleared per page so the links added after print refer only to thumbnails drawn
                // on this page.
                pageImageLocators.clear();

                // saveState and restoreState enclose each page's Graphics2D so its state does not
                // carry into the link annotations or the next page.
                cb.saveState();

                // The Graphics2D is created with JPEG conversion of images turned on;
                // printTextPane and the rating stars switch that off temporarily through
                // reflection.
                final Graphics2D g = cb.createGraphics(pageSize.getWidth(), pageSize.getHeight(), fm, true, (float) pdfJpegQuality);
                // The return value is ignored; the loop relies on its own page count, which
                // matches print's count outside preview.
                print(g, pageFormat, currentPage);
                g.dispose();

                cb.restoreState();

                // Links need both a usable base URL and a client session, because the URL carries
                // the server address.
                if (pdfwppicpBaseURL != null && isClientApp) {
                    for (PageImageLocator imageLocator : pageImageLocators) {
                        final StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(pdfwppicpBaseURL);
                        switch (printSetAdvanced.getPDFURLMode()) {
                            case SHOW_RECORD:
                            case THUMBNAIL_URL:
                            case PREVIEW_URL: {
                                // ShowRecord links pass the server, the encoded catalog name and
                                // the record ID as query parameters.
                                stringBuilder.append("ShowRecord.jsp?server=")
                                        .append(serverAddress)
                                        .append("&catalogName=")
                                        .append(Str.encode(imageLocator.getCatalogName()))
                                        .append("&recordID=")
                                        .append(imageLocator.getRecordID())
                                        .append("&encoding=UTF-8")
                                        .append(useGuestLogin);
                                break;
                            }
                            // ASSET_URL links address the record by a path made of the encoded
                            // catalog name and the record ID.
                            case ASSET_URL: {
                                stringBuilder.append("A/")
                                        .append(Str.encode(imageLocator.getCatalogName()))
                                        .append('/')
                                        .append(imageLocator.getRecordID())
                                        .append("?encoding=UTF-8");
                                break;
                            }
                            default:
                                break;
                        }

                        // PDF coordinates start at the bottom left, so each locator's top-based y
                        // is flipped against the page height and shifted by the margins. Example:
                        // page height 841.89, top margin 28.35 and a locator at y 100 with height
                        // 50 give y bounds of 713.54 and 663.54.
                        cb.setAction(new PdfAction(stringBuilder.toString()),
                                marginLeft + (float) imageLocator.getX(),
                                (float) (pageSize.getHeight() - imageLocator.getY() - marginTop),
                                (float) (imageLocator.getX() + imageLocator.getWidth() + marginLeft),
                                pageSize.getHeight() - marginTop - (float) (imageLocator.getY() + imageLocator.getHeight())
                        );
                    }
                }

                // A new page is started only between pages, so the document ends without a blank
                // page.
                if ((currentPage + 1) < iMaxPages) {
                    document.newPage();
                }
            }

            // Unlike printToPrinter, printFinished is skipped when an exception leaves this block.
            document.close();
            if (this.printProgress != null) {
                this.printProgress.printFinished();
            }
        } finally {
            // Clearing the locators keeps a later preview or print from seeing stale PDF
            // positions.
            pageImageLocators.clear();
            outputStream.close();
        }
    }

    // Author comes from the printing user; subject and title share one bundle text formatted with
    // the comma-joined catalog names.
    private void addMetadataToPDF(final Document document) {
        // setup document metadata
        document.addAuthor(getPrintingUserName(userContext));

        final String creatorProducer = bundleHelper.getStringFromBundle("printprocessor.pdf.document.creator.label");
        document.addCreator(creatorProducer);
        document.addProducer();

        final String stringFromBundle = bundleHelper.getStringFromBundle("printprocessor.pdf.document.subject.label", new Object[]{getCatalogNames(collection)});
        document.addSubject(stringFromBundle);
        document.addTitle(stringFromBundle);
    }

    // Joins the display names of all catalogs in catalog-ID order with ", ", e.g. two catalogs
    // give "A, B"; an empty collection gives an empty string.
    private String getCatalogNames(final MultiItemCollection collection) {
        final StringBuilder result = new StringBuilder();
        final List<Integer> catalogIDs = collection.getCatalogIDs();
        for (int catalogID : catalogIDs) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(this.collection.getItemCollection(catalogID).getCatalog().getDisplayName(displayLanguageID));
        }
        return result.toString();
    }

    // In a client session the name is built from first and last name; if the result is empty, or
    // outside a client session, the login name is used, and the result may still be empty.
    private String getPrintingUserName(final UserContext userContext) {
        final StringBuffer name = new StringBuffer();
        if (isClientApp) {
            String firstName = (String) userContext.getFieldValue(UserContextPredefinedFields.FID_FIRST_NAME);
            if (!Str.isEmpty(firstName)) {
                name.append(firstName);
            }
            String lastName = (String) userContext.getFieldValue(UserContextPredefinedFields.FID_LAST_NAME);
            // Only a null last name is skipped, so an empty last name after a first name leaves a
            // trailing space.
            if (lastName != null) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(lastName);
            }
        }
        if (Str.isEmpty(name)) {
            final String name1 = userContext.getLoginName();
            if (!Str.isEmpty(name1)) {
                name.append(name1);
            }
        }
        return name.toString();
    }

    // Renders one page; used for printer, PDF and preview output.

    @SuppressWarnings({"MethodWithMultipleReturnPoints"})
    public int print(final Graphics graphics, final PageFormat pageFormat, final int page) throws PrinterException {
        // Computes the page count, paints the page background, the preview outline, the header and
        // the footer, then lays out the grid and calls drawRecord for each cell; PrinterJob may
        // request the same index more than once, so everything is derived from the page index
        // alone.
        final Graphics2D g2d = (Graphics2D) graphics;

        final int columns = printSetAdvanced.getGridColumns();
        final int rows = printSetAdvanced.getGridRows();

        final int itemsPerPage = columns * rows;
        final int collectionSize = ((selection != null) ? selection.size() : collection.getItemCount());
        // A plain preview always shows exactly one page of empty cells, so recCount is one page's
        // worth of items and iMaxPages becomes 1.
        final int recCount = (isPreview && !usePreviewThumbnails) ? itemsPerPage : collectionSize;
        int iMaxPages = recCount / itemsPerPage;

        if ((recCount % itemsPerPage) != 0) {
            iMaxPages++;
        }

        // Any index at or beyond the page count returns NO_SUCH_PAGE, which ends printer and
        // preview output.
        if (page < iMaxPages) {
            if (printProgress != null) {
                if (printProgress.isCanceled()) {
                    if (printJob != null) {
                        printJob.cancel();
                    }
                    // Cancelling the job as well as returning NO_SUCH_PAGE makes printToPrinter
                    // see isCancelled and swallow the resulting exception.
                    return Printable.NO_SUCH_PAGE; // stops printing immediately
                } else {
                    printProgress.printing(page + 1, iMaxPages);
                }
            }

            // Translate to imageable area
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            // The origin has been moved to the imageable corner, so the background rectangle
            // starts at negative margin offsets to cover the whole sheet.
            g2d.setColor(new Color(printSetAdvanced.getPageBackgroundColor()));
            g2d.fill(new Rectangle2D.Double(
                    -convertToPoint(printSet.getPageMarginLeft()),
                    -convertToPoint(printSet.getPageMarginTop()),
                    pageFormat.getImageableWidth() + convertToPoint(printSet.getPageMarginLeft()) + convertToPoint(printSet.getPageMarginRight()),
                    pageFormat.getImageableHeight() + convertToPoint(printSet.getPageMarginTop()) + convertToPoint(printSet.getPageMarginBottom())
            ));

            // The preview outline is one point smaller in each direction so its right and bottom
            // edges stay inside the sheet.
            if (isPreview) {
                g2d.setColor(Color.black);
                g2d.draw(new Rectangle2D.Double(
                                convertToPoint(-printSet.getPageMarginLeft()),
                                convertToPoint(-printSet.getPageMarginTop()),
                                pageFormat.getImageableWidth() + convertToPoint(printSet.getPageMarginLeft()) + convertToPoint(printSet.getPageMarginRight()) - 1,
                                pageFormat.getImageableHeight() + convertToPoint(printSet.getPageMarginTop()) + convertToPoint(printSet.getPageMarginBottom()) - 1
                        )
                );
            }

            // Both panes are rebuilt on every page because placeholder replacement edits their
            // documents in place.
            final JTextPane textHeaderPane, textFooterPane;
            textHeaderPane = getTextPane(true);
            textFooterPane = getTextPane(false);

            // Page numbers passed on are 0-based; replacePlaceHolder shows them 1-based.
            replacePlaceHolder(page, iMaxPages, textHeaderPane, printDate, collection, userContext, serverAddress);
            replacePlaceHolder(page, iMaxPages, textFooterPane, printDate, collection, userContext, serverAddress);

            double heightHeader = 0;
            double heightFooter = 0;

            // An empty header or footer document is skipped and takes no height; the header's
            // painted height pushes the grid down.
            if (textHeaderPane.getDocument().getLength() != 0) {
                heightHeader = printTextPane((Graphics2D) graphics, textHeaderPane, pageFormat, 0, 0, pageFormat.getImageableWidth());
            }

            // The footer is placed so its measured preferred height ends exactly at the bottom of
            // the imageable area.
            if (textFooterPane.getDocument().getLength() != 0) {
                heightFooter = printTextPane((Graphics2D) graphics, textFooterPane, pageFormat, 0, pageFormat.getImageableHeight() - getTextPaneHeight(textFooterPane, pageFormat), pageFormat.getImageableWidth());
            }

            // The grid sits inside the outer margins plus the header and footer heights.
            double gridDimTop = convertToPoint(printSetAdvanced.getOuterMarginsTop()) + heightHeader;
            double gridDimButtom = convertToPoint(printSetAdvanced.getOuterMarginsBottom()) + heightFooter;
            double gridDimLeft = convertToPoint(printSetAdvanced.getOuterMarginsLeft());
            double gridDimRight = convertToPoint(printSetAdvanced.getOuterMarginsRight());

            double verticalMargin = convertToPoint(printSetAdvanced.getInnerMarginsVertical());
            double horizontalMargin = convertToPoint(printSetAdvanced.getInnerMarginsHorizontal());

            // Example: imageable height 785.2, top 40, bottom 30, 4 rows and a 10 pt gap give
            // (785.2 - 40 - 30 - 3 * 10) / 4 = 171.3 pt per cell; width is computed the same way
            // with columns.
            final double itemHeight = (pageFormat.getImageableHeight() - gridDimTop - gridDimButtom - ((rows - 1) * verticalMargin)) / rows;
            final double itemWidth = (pageFormat.getImageableWidth() - gridDimLeft - gridDimRight - ((columns - 1) * horizontalMargin)) / columns;
            int currentRow = 0;
            int currentCol = 0;

            // Stops early on the last page, e.g. with 25 items and 12 per page, page 2 draws only
            // the cell for item 24.
            for (int i = 0; i < itemsPerPage && (itemsPerPage * page) + i < recCount; i++) {
                if (printProgress != null && printProgress.isCanceled()) {
                    if (printJob != null) {
                        printJob.cancel();
                    }
                    return Printable.NO_SUCH_PAGE; // canceled
                }

                // Identifiers stay null in a plain preview, so drawRecord receives null and draws
                // placeholder cells.
                List<ItemIdentifier> identifiers = null;

                // Outside preview the item is fetched by absolute position, from the selection
                // list or from the collection by offset with a count of one.
                if (!isPreview) {
                    if (selection != null) {
                        ItemIdentifier identifier = selection.get((itemsPerPage * page) + i);
                        identifiers = new ArrayList<>();
                        identifiers.add(identifier);
                    } else {
                        identifiers = collection.getItemIDs((itemsPerPage * page) + i, 1);
                    }
                } else if (usePreviewThumbnails) {
                    if (selection != null) {
                        // Math.min keeps the preview index inside the collection.
                        ItemIdentifier identifier = selection.get(Math.min((itemsPerPage * page) + i, collectionSize - 1));
                        identifiers = new ArrayList<>();
                        identifiers.add(identifier);
                    } else {
                        identifiers = collection.getItemIDs(Math.min((itemsPerPage * page) + i, collectionSize - 1), 1);
                    }
                }

                Item item = null;
                if (identifiers != null) {
                    // Only the first identifier is used, since exactly one is requested.
                    item = collection.getItemByID(identifiers.get(0));
                }

                // Cell origin is the grid offset plus whole cells and gaps before it.
                final double y = gridDimTop + (itemHeight * currentRow) + (verticalMargin * currentRow);
                final double x = gridDimLeft + (itemWidth * currentCol) + (horizontalMargin * currentCol);

                drawRecord(g2d, x, y, itemWidth, itemHeight, item);

                // The post-increment compares the old column, so after the last column the row
                // advances and the column wraps to 0.
                if (currentCol++ == columns - 1) {
                    currentRow++;
                    currentCol = 0;
                }
            }

            return Printable.PAGE_EXISTS;
        }

        return Printable.NO_SUCH_PAGE;
    }

    // Builds a fresh JTextPane holding the header or footer; newer print sets hold a structured
    // document store, older ones hold bytes in the editor kit's own format; on failure the pane is
    // left partly or fully empty.
    private JTextPane getTextPane(boolean useHeader) {
        final DefaultStyledDocument document = new DefaultStyledDocument();
        final JTextPane editor = new JTextPane();



        // The custom kit is installed before the document so its view factory wraps paragraphs at
        // the usable page width.
        editor.setEditorKit(new CustomEditorKit(printSet));

        editor.setDocument(document);

        // Header72 and Footer72 are structured documents rebuilt through deserializeDocument.
        if (printSetAdvanced.supportsHeaderFooter72()) {
            try {
                final PrintSetDocumentStore documentStore = useHeader ? printSetAdvanced.getHeader72() : printSetAdvanced.getFooter72();
                deserializeDocument(editor, document, documentStore);
            } catch (final Exception e) {
                log.error(e.getMessage(), e);
            }
        } else {
            try {
                // The legacy path clears the document and lets the kit parse the raw header or
                // footer bytes from offset 0.
                EditorKit kit = editor.getEditorKit();
                javax.swing.text.Document doc = editor.getDocument();

                // Remove contents
                doc.remove(0, doc.getLength());
                ByteArrayInputStream bais = new ByteArrayInputStream(useHeader ? printSetAdvanced.getHeader() : printSetAdvanced.getFooter());
                kit.read(bais, doc, 0);

            } catch (final Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        return editor;
    }

    // Recursively appends a stored document: store entries set tab stops and recurse into their
    // nested store, image entries insert an icon, and text entries append styled text at the end
    // of the document.
    private void deserializeDocument(final JTextPane textPane, final StyledDocument styledDocument, final PrintSetDocumentStore documentStore) {
        final List<PrintSetDocumentBlib> list = documentStore.getPrintSetDocumentBlibs();
        for (final PrintSetDocumentBlib documentBlib : list) {
            // Tab stops keep the stored order; each becomes a Swing TabStop with position,
            // alignment and leader.
            if (documentBlib.isStore()) {
                final PrintSetTabSet tabSets = documentBlib.getPrintSetTabSet();
                final List stops = tabSets.getPrintSetTabStops();
                final TabStop[] tabs = new TabStop[stops.size()];
                int i = 0;
                for (final Object stop : stops) {
                    final PrintSetTabStop tabStop = (PrintSetTabStop) stop;
                    tabs[i] = new TabStop(tabStop.getPosition(), tabStop.getAlignment(), tabStop.getLeader());
                    i++;
                }

                if (tabs.length > 0) {
                    final SimpleAttributeSet sas = new SimpleAttributeSet();
                    StyleConstants.setTabSet(sas, new TabSet(tabs));
                    // JTextPane.setParagraphAttributes applies the tab set to the paragraph at the
                    // current caret or selection, and false merges it with existing attributes.
                    textPane.setParagraphAttributes(sas, false);
                }
                deserializeDocument(textPane, styledDocument, documentBlib.getDocumentStore());
            } else {
                final SimpleAttributeSet attributes = new SimpleAttributeSet();
                final byte[] imageData = documentBlib.getImageData();

                // An image entry is inserted as one space carrying the icon attribute, which the
                // view factory renders through CustomIconView with the stored vertical alignment.
                if (imageData != null) {
                    try {
                        StyleConstants.setIcon(attributes, new SpecialImageIcon(imageData, documentBlib.getImageAlignment()));
                        styledDocument.insertString(styledDocument.getLength(), " ", attributes);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // Bold, italic and underline are set as character attributes, and the family
                    // only when one is stored, so an empty font name keeps the default family.
                    StyleConstants.FontConstants.setBold(attributes, documentBlib.getBold());
                    StyleConstants.FontConstants.setItalic(attributes, documentBlib.getItalic());
                    StyleConstants.FontConstants.setUnderline(attributes, documentBlib.getUnderline());
                    final String font = documentBlib.getFont();
                    if (!Str.isEmpty(font)) {
                        StyleConstants.FontConstants.setFontFamily(attributes, font);
                    }
                    StyleConstants.FontConstants.setFontSize(attributes, documentBlib.getFontSize());
                    StyleConstants.FontConstants.setForeground(attributes, new Color(documentBlib.getFontColor()));

                    try {
                        final String contentText = documentBlib.getText();
                        styledDocument.insertString(styledDocument.getLength(), contentText, attributes);
                    } catch (final BadLocationException e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    // Replaces the built-in placeholders, then any provider placeholders found in the already
    // updated text; %server is only replaced in client sessions.
    private void replacePlaceHolder(final int page, final int iMaxPages, final JTextPane textPane, final Date printDate, final MultiItemCollection collection, final UserContext userContext, final String serverAddress) {
        // %pages must go before %page; otherwise on page 1 of 5 "%pages" would first become "1s".
        replacePlaceholderOnTextPane(textPane, "%pages", String.valueOf(iMaxPages));
        replacePlaceholderOnTextPane(textPane, "%page", String.valueOf(page + 1));
        replacePlaceholderOnTextPane(textPane, "%date", dateFormat.format(printDate));
        replacePlaceholderOnTextPane(textPane, "%time", timeFormat.format(printDate));
        replacePlaceholderOnTextPane(textPane, "%catalogs", getCatalogNames(collection));
        replacePlaceholderOnTextPane(textPane, "%user", getPrintingUserName(userContext));
        if (isClientApp) {
            replacePlaceholderOnTextPane(textPane, "%server", serverAddress);
        }

        // Provider placeholders are looked up in the text after built-in replacement, so they
        // cannot collide with built-in names already replaced.
        if (placeHolderProvider != null) {
            String text = textPane.getText();
            final Set<String> placeHolders = placeHolderProvider.getPlaceHolders(text);
            if (placeHolders != null) {
                for (String placeHolder : placeHolders) {
                    replacePlaceholderOnTextPane(textPane, placeHolder, placeHolderProvider.getPlaceHolderValue(placeHolder));
                }
            }
        }
    }

    /**
     * Paints the text pane onto the graphics.
     *
     * @param graphics              the Graphics object from print()
     * @param componentToBePrinted  the component that needs to get drawn
     * @param pageFormat            the page format, its imageable height limits the clip
     * @param translationX          value to translate the graphics object in the x direction before drawing
     * @param translationY          value to translate the graphics object in the y direction before drawing
     * @param sizeX                 the fixed width of the component (it will only clip here)
     * @return the preferred height of the component
     */
    private double printTextPane(Graphics2D graphics, final JTextPane componentToBePrinted, final PageFormat pageFormat, double translationX, double translationY, double sizeX) {
        // Works on a copy of the graphics so the translation, clip and hints set here never reach
        // the page graphics; the copy is disposed at the end.
        graphics = (Graphics2D) graphics.create();

        // Turns off JPEG conversion on a PDF graphics while the header or footer is painted and
        // restores the saved value afterwards; on other graphics nothing changes.
        final Object oldValue = clearPDFImageToJPEGConversionState(graphics);

        // The saved transform is restored before the graphics copy is disposed.
        final AffineTransform origTransform = new AffineTransform(graphics.getTransform());

        graphics.translate(translationX, translationY);

        // clip the graphics to the image width and page height
        graphics.setClip(new Rectangle2D.Double(
                0,
                0,
                sizeX,
                pageFormat.getImageableHeight()
        ));

        // Quality hints apply to the text pane's text and icons.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // With double buffering off the pane paints directly onto the print or PDF graphics
        // instead of into an offscreen buffer.
        ComponentHelper.disableDoubleBuffering(componentToBePrinted);

        Dimension dimension;

        JWindow wnd = null;
        // Without a display no window can be created, so the pane's own preferred size is used;
        // otherwise a hidden JWindow hosts the pane so its preferred size comes from a laid-out
        // container.
        if (GraphicsEnvironment.isHeadless()) {
            dimension = componentToBePrinted.getPreferredSize();
        } else {
            wnd = new JWindow();
            final Container contentPane = wnd.getContentPane();
            contentPane.setLayout(new GridLayout());
            contentPane.add(componentToBePrinted, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            dimension = wnd.getPreferredSize();
        }

        // The returned height is the preferred height, even when the clip to the imageable height
        // cuts part of the pane.
        double result = dimension.getHeight();

        // Sizing and validating before painting makes the paint use the measured layout.
        componentToBePrinted.setSize(dimension);
        if (wnd != null) {
            wnd.setSize(dimension);
        }

        componentToBePrinted.validate();

        // A non-opaque pane lets the page background show through the header and footer.
        componentToBePrinted.setOpaque(false);

        componentToBePrinted.paint(graphics);

        ComponentHelper.enableDoubleBuffering(componentToBePrinted);

        // Transform and JPEG state are restored in reverse order of setup.
        graphics.setTransform(origTransform);

        resetPDFImageToJPEGConversionState(graphics, oldValue);

        graphics.dispose();

        return result;
    }

    // Measures the pane's preferred height in the same way as printTextPane without painting it,
    // so print can place the footer flush with the bottom.
    private double getTextPaneHeight(JTextPane componentToBePrinted, final PageFormat pageFormat) {

        Dimension dimension;

        if (GraphicsEnvironment.isHeadless()) {
            dimension = componentToBePrinted.getPreferredSize();
        } else {
            final JWindow wnd = new JWindow();
            final Container contentPane = wnd.getContentPane();
            contentPane.setLayout(new GridLayout());
            contentPane.add(componentToBePrinted, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            dimension = wnd.getPreferredSize();
        }

        return dimension.getHeight();
    }

    // Replaces each occurrence through the styled document so the replacement keeps the attributes
    // of the placeholder's first character, e.g. a bold "%date" stays bold.
    private void replacePlaceholderOnTextPane(final JTextPane textPane, final String placeholder, final String value) {
        try {
            String text = textPane.getText();
            // The search resumes one character after the last hit on the refreshed text, because
            // each replacement changes the text length.
            for (int pos = text.indexOf(placeholder); pos != -1; pos = text.indexOf(placeholder, pos + 1)) {
                final StyledDocument document = textPane.getStyledDocument();
                final AttributeSet attr = document.getCharacterElement(pos).getAttributes();
                document.remove(pos, placeholder.length());
                // Positions from getText are used as document offsets; icon characters count as
                // one character in both.
                document.insertString(pos, value, attr);
                text = textPane.getText();
            }
        } catch (final BadLocationException e) {
            log.error(e.getMessage(), e);
        }
    }

    private void drawRecord(final Graphics2D graphics, final double x, final double y, final double width, final double height, final Item item) {
        // Splits the cell into a square thumbnail area and a field area, paints backgrounds and
        // frames, obtains and places the image, records its page position, draws field labels and
        // values clipped to the field area, and logs usage outside preview.
        final int layoutType = printSetAdvanced.getFieldToThumbnailAlignment();
        final int DPI = printSetAdvanced.getThumbnailResolution();
        // A frame on either the record or the thumbnail reserves one stroke width on each side of
        // the image.
        final boolean drawFrame = printSetAdvanced.drawThumbnailFrame() || printSetAdvanced.drawRecordFrame();

        final BasicStroke defaultStroke = new BasicStroke(0.7f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f);

        // The thumbnail square starts as large as the shorter side of the cell and may shrink
        // below.
        double maximumAvailableImageSizeIncludingBorder = width > height ? height : width;

        double imageOffsetX = 0;
        double imageOffsetY = 0;
        double textContentOffsetX = 0;
        double textContentOffsetY = 0;
        double textContentWidth = 0;
        double textContentHeight = 0;
        double textAreaX = 0;
        double textAreaY = 0;
        double textAreaWidth = 0;
        double textAreaHeight = 0;

        // Both distances are millimetres converted to points.
        final double fieldsToBorderDistance = convertToPoint(printSetAdvanced.getFieldsMarginToFrame());
        final double thumbnailMarginToFields = convertToPoint(printSetAdvanced.getThumbnailMarginToFields());

        // Total height all fields need, computed with the same line metrics as the text loop.
        double wantedTextHeight = getWantedTextHeight(graphics);

        // Example for fields below: a 160 by 200 cell with 2 pt field margin, 3 pt thumbnail gap
        // and 60 pt wanted gives 200 - 160 - 4 - 3 = 33 pt, short by 27, so the square becomes 133
        // and the next pass gives exactly 60.
        if (layoutType == 1) {
            // fields below the thumbnail; shrink the thumbnail until the fields fit
            boolean foundSolution = false;
            while (!foundSolution) {
                imageOffsetX = x + ((width - maximumAvailableImageSizeIncludingBorder) / 2);
                imageOffsetY = y;

                textAreaX = x;
                textAreaY = imageOffsetY + maximumAvailableImageSizeIncludingBorder;

                textContentOffsetX = textAreaX + fieldsToBorderDistance;
                textContentOffsetY = textAreaY + fieldsToBorderDistance + thumbnailMarginToFields;

                textAreaWidth = width;
                textAreaHeight = height - (textAreaY - imageOffsetY);

                textContentWidth = width - (2 * fieldsToBorderDistance);
                textContentHeight = height - (textAreaY - imageOffsetY) - (2 * fieldsToBorderDistance) - thumbnailMarginToFields;

                foundSolution = textContentHeight >= wantedTextHeight;
                if (!foundSolution) {
                    // At least 0.1 pt is removed per pass, so the loop always ends; as the square
                    // shrinks the text area grows until it holds the wanted height.
                    double additionalTextSpaceNeeded = Math.max(0.1, wantedTextHeight - (textContentHeight < 0 ? 0 : textContentHeight));
                    maximumAvailableImageSizeIncludingBorder -= additionalTextSpaceNeeded;
                }
            }
        } else if (layoutType == 2) {
            // fields above the thumbnail; shrink the thumbnail until the fields fit
            boolean foundSolution = false;
            while (!foundSolution) {
                imageOffsetX = x + ((width - maximumAvailableImageSizeIncludingBorder) / 2);
                // For fields above, the square is pinned to the bottom of the cell and the text
                // area fills the space above it.
                imageOffsetY = y + (height - maximumAvailableImageSizeIncludingBorder);

                textAreaX = x;
                textAreaY = y;

                textContentOffsetX = textAreaX + fieldsToBorderDistance;
                textContentOffsetY = textAreaY + fieldsToBorderDistance;

                textAreaWidth = width;
                textAreaHeight = imageOffsetY - textAreaY;

                textContentWidth = width - (2 * fieldsToBorderDistance);
                // The thumbnail gap is subtracted from the text content only, because the square
                // sits directly below the text area.
                textContentHeight = imageOffsetY - textAreaY - (2 * fieldsToBorderDistance) - thumbnailMarginToFields;

                foundSolution = textContentHeight >= wantedTextHeight;
                if (!foundSolution) {
                    double additionalTextSpaceNeeded = Math.max(0.1, wantedTextHeight - (textContentHeight < 0 ? 0 : textContentHeight));
                    maximumAvailableImageSizeIncludingBorder -= additionalTextSpaceNeeded;
                }
            }
        } else {
            // fields to the right of the thumbnail
            imageOffsetX = x;
            // Fields to the right do not shrink the thumbnail; text that does not fit is cut by
            // the clip and the stop checks below.
            imageOffsetY = y + ((height - maximumAvailableImageSizeIncludingBorder) / 2);

            textAreaX = imageOffsetX + maximumAvailableImageSizeIncludingBorder;
            textAreaY = imageOffsetY;

            textContentOffsetX = textAreaX + fieldsToBorderDistance + thumbnailMarginToFields;
            textContentOffsetY = textAreaY + fieldsToBorderDistance;

            // The text area takes the width the square leaves, and the thumbnail gap is taken from
            // its content width.
            textAreaWidth = width - maximumAvailableImageSizeIncludingBorder;
            textAreaHeight = height;

            textContentWidth = textAreaWidth - (2 * fieldsToBorderDistance) - thumbnailMarginToFields;
            textContentHeight = height - (2 * fieldsToBorderDistance);
        }

        // The 0.7 pt stroke is used for every frame and the placeholder outline in this cell.
        graphics.setStroke(defaultStroke);

        // The field background color is also used to fill the star images, so rating stars blend
        // with the field area.
        final Color fieldBGColor = new Color(printSetAdvanced.getFieldBackgroundColor());
        // field background
        {
            graphics.setColor(fieldBGColor);
            graphics.fill(new Rectangle2D.Double(textAreaX, textAreaY, textAreaWidth, textAreaHeight));
        }

        // thumbnail background
        {
            final Color thumbBG = new Color(printSetAdvanced.getThumbnailBackgroundColor());
            graphics.setColor(thumbBG);
            graphics.fill(new Rectangle2D.Double(imageOffsetX, imageOffsetY, maximumAvailableImageSizeIncludingBorder, maximumAvailableImageSizeIncludingBorder));
        }

        graphics.setColor(Color.black);
        // Frames are drawn after both backgrounds so the backgrounds cannot cover them.
        if (printSetAdvanced.drawRecordFrame()) {
            graphics.draw(new Rectangle2D.Double(x, y, width, height));
        }

        if (printSetAdvanced.drawThumbnailFrame()) {
            graphics.draw(new Rectangle2D.Double(imageOffsetX, imageOffsetY, maximumAvailableImageSizeIncludingBorder, maximumAvailableImageSizeIncludingBorder));
        }

        // The thumbnail margin is clamped between 0 and half the square, e.g. a 2 mm margin in a
        // 133 pt square gives 5.67 pt.
        double thumbnailToBorderDistance = Math.min(maximumAvailableImageSizeIncludingBorder / 2, Math.max(convertToPoint(printSetAdvanced.getThumbnailMarginToFrame()), 0));
        // With a frame, 0.7 pt per side is also reserved: 133 - 2 * 5.67 - 1.4 = 120.26 pt of
        // image space.
        double maximumAvailableImageSizeWithoutBorder = maximumAvailableImageSizeIncludingBorder - (2 * thumbnailToBorderDistance) - (drawFrame ? (defaultStroke.getLineWidth() * 2) : 0);

        Image image = null;
        String catalogName = "";
        int recordID = -1;

        // Record ID and catalog name are kept for the PDF link; without an item they stay -1 and
        // empty and no locator is recorded.
        if (item != null) {
            recordID = item.getID();
            Catalog catalog = item.getItemCollection().getCatalog();
            catalogName = catalog.getName();

            // create image
            final long scaledImageSize = (int) Math.round(((maximumAvailableImageSizeWithoutBorder / 72) * DPI));
            // The requested pixel size just above is the image space at the configured DPI, e.g.
            // 120.26 pt at 150 DPI gives round(250.5) = 251 pixels.
            final File tmpDirFolder = new File(System.getProperty("java.io.tmpdir"));
            // Let the server convert the asset to a JPEG of the needed size
            if (!isPreview && printSetAdvanced.getImageSource() == 1) {
                File convFile = null;
                boolean deleteFile = false;
                // The server converter is asked for an RGB JPEG scaled to that size, with the
                // configured resolution and quality and without enlargement.
                final String convParams = "FORMAT=JPEG COLORSPACE=RGB RESOLUTION=" + DPI + " JPEGQuality=" + printSetAdvanced.getJPEGQuality() + " UseICM=0 StoreIPTC=0 StoreXMP=0 EnlargeImage=0 Scale=" + scaledImageSize;

                try {
                    Asset previewAssetOnDisk = null;
                    // Any failure during conversion or the asset action is ignored, so the code
                    // falls back to the stored thumbnail below.
                    previewAssetOnDisk = item.convertAsset(new Asset(item.getCumulusSession(), tmpDirFolder), GUID.UID_AS_PIXEL_CONVERTER, convParams);
                    // Apply the configured asset action
                    if (printSetAdvanced.isApplyAssetActionOnThumbnailEnabled()) {
                        final Asset tmpDirAsset = new Asset(item.getCumulusSession(), tmpDirFolder);
                        final JPack params = JPack.newRecordPack();
                        // The action runs on the already converted file, and the first converted
                        // asset is deleted once the action result exists.
                        params.putString(KEY_ACTION_MANAGER_ASSET_REFERENCE, previewAssetOnDisk.getAsPathOrXMLAssetReference());
                        params.putString(KEY_ACTION_MANAGER_ASSET_ACTION_NAME, printSetAdvanced.getAppliedAssetAction());
                        final Asset previewAssetOnDiskAA = item.convertAsset(tmpDirAsset, GUID.UID_ACTION_MANAGER, params.toString());
                        // delete previously generated preview asset
                        previewAssetOnDisk.deleteAsset();
                        previewAssetOnDisk = previewAssetOnDiskAA;
                    }
                    // The converted file is deleted after loading, or marked for deletion on exit
                    // when deletion fails.
                    convFile = previewAssetOnDisk.getAsFile();
                    deleteFile = true;
                } catch (Exception ignored) {

                }
                if (convFile != null) {
                    try {
                        // ImageIcon loads the image fully before returning, so the file can be
                        // deleted right after this call.
                        image = new ImageIcon(convFile.toURI().toURL()).getImage();
                    } catch (final IOException e) {
                        log.error(e.getMessage(), e);
                    }
                    if (deleteFile && !convFile.delete()) {
                        convFile.deleteOnExit();
                    }
                }
            }
            // Otherwise the thumbnail from the database is used
            if (item != null && image == null) {
                // Preview mode, other image sources and failed conversions all use the stored
                // record thumbnail, downscaled to the requested pixel size.
                BufferedImage bufferedImage = createImageFromThumbnail(item, scaledImageSize);
                // Apply the configured asset action
                if (bufferedImage != null && printSetAdvanced.isApplyAssetActionOnThumbnailEnabled()) {
                    try {
                        // The asset action needs a file, so the thumbnail is written to a
                        // temporary PNG, converted, and read back; both temporary files are
                        // removed in the finally block.
                        final File tmpFile = File.createTempFile("prpc", ".png");
                        File generatedFile = null;
                        try {
                            ImageIO.write(bufferedImage, "PNG", tmpFile);
                            final Asset tmpDirAsset = new Asset(item.getCumulusSession(), new File(System.getProperty("java.io.tmpdir")));
                            final JPack params = JPack.newRecordPack();
                            params.putString(KEY_ACTION_MANAGER_ASSET_REFERENCE, (new Asset(item.getCumulusSession(), tmpFile)).getAsPathOrXMLAssetReference());
                            params.putString(KEY_ACTION_MANAGER_ASSET_ACTION_NAME, printSetAdvanced.getAppliedAssetAction());
                            Asset previewAssetOnDisk = item.convertAsset(tmpDirAsset, GUID.UID_ACTION_MANAGER, params.toString());
                            generatedFile = previewAssetOnDisk.getAsFile();
                            bufferedImage = ImageIO.read(generatedFile);
                        } finally {
                            if (!tmpFile.delete()) {
                                tmpFile.deleteOnExit();
                            }
                            if (generatedFile != null && !generatedFile.delete()) {
                                generatedFile.deleteOnExit();
                            }
                        }
                    } catch (IOException e) {
                        // An I/O failure drops the image, so the cell shows the empty placeholder
                        // frame.
                        bufferedImage = null;
                    }
                }
                image = bufferedImage;
            }
        }

        // Without an image these defaults make the placeholder fill the whole image space.
        double imageWidth = maximumAvailableImageSizeWithoutBorder;
        double imageHeight = maximumAvailableImageSizeWithoutBorder;
        double scaleFactor = 1;
        boolean scaledImage = false;

        if (image != null) {
            imageWidth = image.getWidth(this);
            imageHeight = image.getHeight(this);

            // Example: a 251 by 180 pixel image in 120.26 pt gives a factor of 0.479 and a 120.26
            // by 86.2 pt image; smaller images (factor above 1) keep their pixel size and are not
            // enlarged.
            scaleFactor = maximumAvailableImageSizeWithoutBorder / (imageWidth > imageHeight ? imageWidth : imageHeight);
            if (scaleFactor <= 1) {
                scaledImage = true;
                imageWidth = imageWidth * scaleFactor;
                imageHeight = imageHeight * scaleFactor;
            }
        }

        // draw thumbnail
        if (image != null) {
            int rotationID = 0;
            double rotation = 0;

            // Rotation is read only when printing and when a rotation field exists; the enum ID
            // comes from the item and the degrees are parsed from that ID's enum name, and any
            // failure leaves both at 0.
            if (!isPreview && thumbRotationField != null) {
                try {
                    rotationID = item.getStringEnumValue(GUID.UID_REC_THUMBNAIL_ROTATION).getID();
                    rotation = Double.parseDouble(thumbRotationField.getStringEnumName(rotationID));
                } catch (Exception ignored) {
                }
            }

            // Returns the aligned top-left corner plus the offsets needed to keep a rotated image
            // inside the square.
            double[] pos = getThumbnailLocation(printSetAdvanced.getThumbnailAlignment(), maximumAvailableImageSizeWithoutBorder, imageWidth, imageHeight, rotationID, imageOffsetX, imageOffsetY, thumbnailToBorderDistance);

            // Shifts the image past the frame stroke when a frame is drawn.
            final double left = pos[0] + (drawFrame ? (defaultStroke.getLineWidth()) : 0);
            final double top = pos[1] + (drawFrame ? (defaultStroke.getLineWidth()) : 0);

            final double translateX = pos[2];
            final double translateY = pos[3];

            // The graphics transform is restored after drawing, so the translation to the image
            // corner does not affect the text below.
            final AffineTransform transform = new AffineTransform(graphics.getTransform());

            final AffineTransform aft = new AffineTransform();
            // With rotation the image is moved by half its size, then scaled, then rotated about
            // its origin, so it turns into the space computed by getThumbnailLocation.
            if (rotation != 0) {
                aft.translate(translateX, translateY);

                if (scaledImage) {
                    aft.scale(scaleFactor, scaleFactor);
                }

                aft.rotate(Math.toRadians(rotation));
            } else if (scaledImage) {
                aft.scale(scaleFactor, scaleFactor);
            }

            // draw image to page
            {
                // The graphics is moved to the image corner so the image transform only has to
                // handle offset, scale and rotation.
                graphics.translate(left, top);
                graphics.drawImage(image, aft, this);
            }

            // Locators use the rotated footprint: IDs 1 and 3 swap width and height, and the
            // translation offsets undo the corner shift applied for the rotation.
            if (!isPreview) {
                if (rotationID == 1) {
                    pageImageLocators.add(new PageImageLocator(left - translateX, top + translateY, imageHeight, imageWidth, catalogName, recordID));
                } else if (rotationID == 2) {
                    pageImageLocators.add(new PageImageLocator(left - translateX, top - translateY, imageWidth, imageHeight, catalogName, recordID));
                } else if (rotationID == 3) {
                    pageImageLocators.add(new PageImageLocator(left + translateX, top - translateY, imageHeight, imageWidth, catalogName, recordID));
                } else {
                    pageImageLocators.add(new PageImageLocator(left, top, imageWidth, imageHeight, catalogName, recordID));
                }
            }

            graphics.setTransform(transform);

            // release the image memory
            image.flush();
            // Flushing and dropping the image releases its pixel memory before the next cell.
            image = null;

        } else {
            // Without an image, preview mode draws a dark gray box with a diagonal cross, while
            // print mode draws a plain outline in the current color.
            double[] pos = getThumbnailLocation(printSetAdvanced.getThumbnailAlignment(), maximumAvailableImageSizeWithoutBorder, imageWidth, imageHeight, 0, imageOffsetX, imageOffsetY, thumbnailToBorderDistance);

            double left = pos[0] + (drawFrame ? (defaultStroke.getLineWidth()) : 0);
            double top = pos[1] + (drawFrame ? (defaultStroke.getLineWidth()) : 0);

            double previewWidth = Math.min(maximumAvailableImageSizeWithoutBorder, imageWidth);
            double previewHeight = Math.min(maximumAvailableImageSizeWithoutBorder, imageHeight);

            if (isPreview) {
                graphics.setColor(Color.darkGray);
            }

            graphics.draw(new Rectangle2D.Double(left, top, previewWidth, previewHeight));

            if (isPreview) {
                graphics.draw(new Line2D.Double(left, top, left + previewWidth, top + previewHeight));
                graphics.draw(new Line2D.Double(left, top + previewHeight, left + previewWidth, top));
            }
        }

        //clip based on the layout type which doesn't let the text draw above max height
        {
            // The original clip is restored after the text is drawn; the field clip uses truncated
            // integer bounds.
            Shape clip = graphics.getClip();
            graphics.clipRect((int) textContentOffsetX, (int) textContentOffsetY, (int) textContentWidth, (int) textContentHeight);

            // draw text (fieldname and fieldvalue)
            {
                // Every field in the print set's field list is drawn in list order, top to bottom.
                final RecordFieldList recordFieldList = printSetAdvanced.getRecordFieldList();
                final List<RecordField> recordFields = recordFieldList.getRecordFields();

                float maxNameWidth = 0;
                FontRenderContext frc = graphics.getFontRenderContext();

                // The first pass finds the widest "name:" label over all fields so every value
                // starts in one column; without an item each label is measured as " :".
                if (printSetAdvanced.drawFieldNames()) {
                    for (RecordField detail : recordFields) {
                        Font font = createFont(detail);

                        String fieldName = " ";

                        if (item != null) {
                            // Field labels come from the item's own catalog, so mixed catalogs can
                            // show different labels for the same field UID.
                            FieldDefinition fieldDefinition = fieldDefs.get(item.getCatalogID()).get(new GUID(detail.getUID()));
                            if (fieldDefinition != null) {
                                fieldName = fieldDefinition.getName(displayLanguageID);
                            }
                        }

                        TextLayout layout = new TextLayout(fieldName + ':', font, frc);
                        maxNameWidth = Math.max(maxNameWidth, layout.getAdvance());
                    }
                }

                // drawOffsetY follows the baseline of each line as fields are drawn.
                double drawOffsetY = textContentOffsetY;

                for (int i = 0; i < recordFields.size(); i++) {
                    RecordField field = recordFields.get(i);
                    FontDetail detail = field.getFont();
                    // style bit 4 marks underlined text
                    boolean isUnderlined = (detail.getStyle() & 4) > 0;

                    // createFont drops the underline and strike bits, so underlining is added
                    // separately to the AttributedString.
                    Font font = createFont(field);

                    int lines = 1;

                    int currentFieldType = field.getType();
                    int currentFieldValueInterpretation = field.getValueInterpretation();
                    // Multi-line values are allowed for type 0, or for type 7 with value
                    // interpretation 7, because && binds tighter than ||; every other field gets
                    // one line.
                    if ((currentFieldType == 0) || (currentFieldType == 7) &&
                            (currentFieldValueInterpretation == 7)) {
                        lines = field.getTextNumberOfLines();
                    }

                    // Missing values come back as " ", which keeps the line metrics and text
                    // layouts below valid.
                    String text = getFieldValue(item, new GUID(field.getUID()));

                    LineMetrics metrics = font.getLineMetrics(text, frc);
                    // A field whose first line would go past the text area bottom is not drawn,
                    // and no later field is drawn either.
                    if (drawOffsetY + metrics.getHeight() > textContentOffsetY + textContentHeight) {
                        //stop drawing
                        break;
                    }
                    drawOffsetY += metrics.getAscent();

                    float maxLineWidth;

                    maxLineWidth = (float) textContentWidth;

                    graphics.setColor(new Color(detail.getColor()));

                    float fieldValueWidth = maxLineWidth;
                    float fieldValueLeft = (float) textContentOffsetX;

                    // The label is cut to fit the name column, aligned inside it, and the value
                    // column then starts 5 pt to its right.
                    if (printSetAdvanced.drawFieldNames()) {
                        maxNameWidth = Math.min(maxNameWidth, maxLineWidth);

                        String fieldName = " ";
                        if (item != null) {
                            FieldDefinition fieldDefinition = fieldDefs.get(item.getCatalogID()).get(new GUID(field.getUID()));
                            if (fieldDefinition != null) {
                                fieldName = fieldDefinition.getName(displayLanguageID) + ':';
                            }
                        }
                        // resizeText shortens the label from its end until it fits the name
                        // column.
                        TextLayout nameLayout = resizeText(frc, fieldName, maxNameWidth, font);

                        float alignedLeft = align((float) textContentOffsetX, nameLayout.getAdvance(), maxNameWidth, true);

                        if (this.drawTextAsImage) {
                            nameLayout.draw(graphics, alignedLeft, (float) drawOffsetY);
                        } else {
                            final AttributedString as = new AttributedString(fieldName);
                            as.addAttribute(TextAttribute.FONT, font);
                            if (isUnderlined) {
                                as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                            }
                            graphics.drawString(as.getIterator(), alignedLeft, (float) drawOffsetY);
                        }
                        // The value loses the name column and a 5 pt gap from its available width.
                        fieldValueWidth = fieldValueWidth - maxNameWidth - 5;
                        fieldValueLeft = fieldValueLeft + maxNameWidth + 5;
                    }

                    // Draw fieldvalue
                    int fontSize = field.getFont().getSize();

                    // Value interpretation 8 draws a color swatch, with the value parsed as a
                    // decimal RGB integer; blank values draw nothing and unparsable values are
                    // logged.
                    if (field.getValueInterpretation() == 8) {
                        // color value
                        if (Str.isEmpty(text) || (" ").equals(text)) {
                            //nothing to do
                        } else {
                            //noinspection ProhibitedExceptionCaught
                            try {
                                // The swatch is 10 pt narrower than the value column and three
                                // quarters of the ascent high, so it sits inside the text line.
                                float alignedLeft = align(fieldValueLeft, fieldValueWidth - 10, fieldValueWidth, false);

                                final int labelLeft = (int) alignedLeft;
                                final int labelTop = (int) (drawOffsetY - (metrics.getAscent() * 0.75));
                                final int labelWidth = (int) (fieldValueWidth - 10);
                                final int labelHeight = (int) (metrics.getAscent() * 0.75);
                                //draw color
                                graphics.setColor(new Color(Integer.parseInt(text)));
                                // Darker top and left edges and lighter bottom and right edges
                                // give the swatch a sunken look.
                                graphics.fillRect(labelLeft, labelTop, labelWidth, labelHeight);

                                //draw edges
                                graphics.setColor(new Color(80, 80, 80));
                                graphics.drawLine(labelLeft, labelTop, labelLeft + labelWidth, labelTop);
                                graphics.drawLine(labelLeft, labelTop, labelLeft, labelTop + labelHeight);

                                graphics.setColor(new Color(127, 127, 127));
                                graphics.drawLine(labelLeft, labelTop + labelHeight, labelLeft + labelWidth, labelTop + labelHeight);
                                graphics.drawLine(labelLeft + labelWidth, labelTop, labelLeft + labelWidth, labelTop + labelHeight);
                            } catch (NumberFormatException e) {
                                log.error(e.getMessage(), e);
                            }
                        }
                    } else if (field.getValueInterpretation() == 9) {
                        // rating value
                        AffineTransform oldTransform = graphics.getTransform();
                        // Value interpretation 9 draws up to five stars; the value is the number
                        // of filled stars, and an unparsable value shows five empty stars.
                        int numberOfStars = 0;
                        final ImageIcon starOff = bundleHelper.getImageIconFromBundle("printprocessor.rating.staroff.image");
                        final ImageIcon starOn = bundleHelper.getImageIconFromBundle("printprocessor.rating.staron.image");

                        // Each star icon is drawn onto the field background in an ARGB image, so
                        // transparent parts of the icon show the field color.
                        final BufferedImage starOnImage = new BufferedImage(starOn.getIconWidth(), starOn.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                        final Graphics2D gso = starOnImage.createGraphics();
                        gso.setColor(fieldBGColor);
                        gso.fill(new Rectangle2D.Double(0, 0, starOn.getIconWidth(), starOn.getIconHeight()));
                        gso.drawImage(starOn.getImage(), 0, 0, null);
                        gso.dispose();

                        final BufferedImage starOffImage = new BufferedImage(starOff.getIconWidth(), starOff.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                        final Graphics2D gsoff = starOffImage.createGraphics();
                        gsoff.setColor(fieldBGColor);
                        gsoff.fill(new Rectangle2D.Double(0, 0, starOff.getIconWidth(), starOff.getIconHeight()));
                        gsoff.drawImage(starOff.getImage(), 0, 0, null);
                        gsoff.dispose();


                        int starOnWidth = starOn.getIconWidth();
                        int starOnHeight = starOn.getIconHeight();

                        try {
                            numberOfStars = Integer.parseInt(text);
                        } catch (NumberFormatException ignored) {
                        }

                        // Stars are scaled to the font size, e.g. 10 pt with a 16 by 16 icon gives
                        // 0.625 and a 10 pt wide star.
                        double starScale = (((double) fontSize / (starOnWidth > starOnHeight ? starOnWidth : starOnHeight)));
                        starOnWidth *= starScale;
                        starOnHeight *= starScale;

                        // Alignment is computed for all five stars, so right or centered values
                        // keep the row's position whatever the rating.
                        float alignedLeft = align(fieldValueLeft, 5 * starOnWidth, fieldValueWidth, false);

                        AffineTransform starTransform = new AffineTransform();
                        starTransform.translate(alignedLeft, drawOffsetY - metrics.getAscent());
                        // JPEG conversion is switched off while the stars are drawn and restored
                        // afterwards.
                        final Object oldValue = clearPDFImageToJPEGConversionState(graphics);
                        // Filled stars come first, then empty ones up to five; each loop stops
                        // before a star would reach the end of the value column.
                        for (int j = 0; j < numberOfStars && starOnWidth * (j + 1) < fieldValueWidth; j++) {
                            final AffineTransform affineTransformWork = new AffineTransform(starTransform);
                            affineTransformWork.translate(starOnWidth * j, 0);
                            affineTransformWork.scale(starScale, starScale);

                            graphics.drawImage(starOnImage, affineTransformWork, this);
                        }

                        for (int j = numberOfStars; j < 5 && starOnWidth * (j + 1) < fieldValueWidth; j++) {
                            final AffineTransform affineTransformWork = new AffineTransform(starTransform);

                            affineTransformWork.translate(starOnWidth * j, 0);
                            affineTransformWork.scale(starScale, starScale);

                            graphics.drawImage(starOffImage, affineTransformWork, this);
                        }

                        resetPDFImageToJPEGConversionState(graphics, oldValue);
                        graphics.setTransform(oldTransform);

                    } else {
                        // Text values are wrapped to the value column and at most the field's
                        // allowed line count is drawn.
                        if (!Str.isEmpty(text)) {
                            List listOfLines = splitStrings(text, fieldValueWidth, font, frc);
                            int linec = Math.min(listOfLines.size(), lines);

                            for (Iterator iterator = listOfLines.iterator(); iterator.hasNext() && linec > 0; linec--) {
                                String textOfLine = (String) iterator.next();

                                // Each wrapped line is cut from its end if it is still wider than
                                // the column, then aligned.
                                TextLayout layout = resizeText(frc, textOfLine, fieldValueWidth, font);
                                float alignedLeft = align(fieldValueLeft, layout.getAdvance(), fieldValueWidth, false);

                                if (this.drawTextAsImage) {
                                    layout.draw(graphics, alignedLeft, (float) drawOffsetY);
                                } else {
                                    final AttributedString as = new AttributedString(textOfLine);
                                    as.addAttribute(TextAttribute.FONT, font);
                                    if (isUnderlined) {
                                        as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                                    }
                                    graphics.drawString(as.getIterator(), alignedLeft, (float) drawOffsetY);
                                }

                                // Stops once the next line would pass the bottom of the text area;
                                // later fields are still tried against the bottom check above.
                                if (drawOffsetY + metrics.getHeight() > textContentOffsetY + textContentHeight) {
                                    //stop drawing
                                    break;
                                }

                                // The advance between lines is added only while lines remain; the
                                // last line's descent is added with the field spacing below.
                                if (linec > 1) {
                                    drawOffsetY += metrics.getDescent() + metrics.getAscent();
                                }
                            }
                        }
                    }
                    // Field spacing is millimetres converted to points.
                    drawOffsetY += metrics.getDescent() + convertToPoint(printSetAdvanced.getFieldSpacing());
                }

            }

            graphics.setClip(clip);
        }

        // log usage
        if (item != null && !isPreview) {
            // Each drawn item is logged as used by this print set outside preview, which includes
            // every page PrinterJob asks for.
            item.logUsage(AssetUsage.PRINT_USING_PRINT_SET, printSet.getName());
        }
    }

    @SuppressWarnings({"UnnecessaryInitCause", "MethodWithMultipleReturnPoints"})
    private void resetPDFImageToJPEGConversionState(final Graphics2D graphics, final Object oldValue) {
        // Restores the value saved by clearPDFImageToJPEGConversionState; a missing field or null
        // saved value leaves the graphics unchanged, and errors are only logged.
        final Field jpegConversionConfigurationField = getJPEGConfigurationSettingField(graphics);
        //noinspection ProhibitedExceptionCaught
        try {
            if (jpegConversionConfigurationField != null && oldValue != null) {
                jpegConversionConfigurationField.set(graphics, oldValue);
            }
        } catch (final Throwable e) {
            log.warn("Cannot restore old jpeg state of PDFGraphics2d instance.", e);
        }
    }

    @SuppressWarnings({"UnnecessaryInitCause", "MethodWithMultipleReturnPoints"})
    private Object clearPDFImageToJPEGConversionState(final Graphics2D graphics) {
        // Saves the graphics' current JPEG conversion flag and sets it to false; when the field is
        // missing, or belongs to another graphics class so that get throws, nothing changes and
        // null is returned.
        Field jpegConversionConfigurationField = getJPEGConfigurationSettingField(graphics);
        Object oldValue = null;
        //noinspection ProhibitedExceptionCaught
        try {
            if (jpegConversionConfigurationField != null) {
                oldValue = jpegConversionConfigurationField.get(graphics);
                jpegConversionConfigurationField.set(graphics, Boolean.FALSE);
            }
        } catch (final Throwable e) {
            jpegConversionConfigurationField = null;
        }
        return oldValue;
    }

    @SuppressWarnings({"AccessingNonPublicFieldOfAnotherObject", "MethodWithMultipleReturnPoints"})
    private double getWantedTextHeight(Graphics2D graphics) {
        double textContentOffsetY = 0;

        // Sums the height of all fields: every line is ascent plus descent of a sample string,
        // each field adds the field spacing, and color and rating fields count as one line.
        final RecordFieldList recordFieldList = printSetAdvanced.getRecordFieldList();
        final List<RecordField> recordFields = recordFieldList.getRecordFields();

        FontRenderContext frc = graphics.getFontRenderContext();

        for (int i = 0; i < recordFields.size(); i++) {
            RecordField field = recordFields.get(i);
            Font font = createFont(field);

            LineMetrics metrics = font.getLineMetrics("test", frc);
            int valueInterpretation = field.getValueInterpretation();
            if (valueInterpretation == 8 || valueInterpretation == 9) {
                // color and rating fields take a single line
            } else {
                int lines = 1;

                int currentFieldType = field.getType();
                int currentFieldValueInterpretation = field.getValueInterpretation();

                if ((currentFieldType == 0) || (currentFieldType == 7) &&
                        (currentFieldValueInterpretation == 7)) {
                    lines = field.getTextNumberOfLines();
                }

                // Extra lines beyond the first are added here, e.g. a 3-line field with 9.3 pt
                // ascent and 2 pt descent adds 2 * 11.3 pt before its final line.
                for (int j = 0; j < lines - 1; j++) {
                    textContentOffsetY += metrics.getDescent() + metrics.getAscent();
                }
            }
            textContentOffsetY += metrics.getDescent() + metrics.getAscent() + convertToPoint(printSetAdvanced.getFieldSpacing());
        }
        return textContentOffsetY;
    }

    private synchronized Field getJPEGConfigurationSettingField(final Graphics2D graphics) {
        // The field is looked up on the first graphics class seen and cached; if that lookup fails
        // it stays null and the next call tries again.
        if (jpegConversionConfigurationField == null) {
            //noinspection ProhibitedExceptionCaught
            try {
                //noinspection unchecked
                final Class<? extends Graphics2D> gClass = graphics.getClass();
                // Only a graphics class that declares a field of this name gets a handle;
                // setAccessible opens the private field for the reflective get and set.
                jpegConversionConfigurationField = gClass.getDeclaredField("convertImagesToJPEG");
                jpegConversionConfigurationField.setAccessible(true);
            } catch (final Throwable ignored) {
            }
        }
        return jpegConversionConfigurationField;
    }

    @SuppressWarnings({"MethodWithMultipleReturnPoints"})
    private BufferedImage createImageFromThumbnail(final Item item, final long scaledImageSize) {
        // Turns the record's stored thumbnail into a BufferedImage no larger than scaledImageSize
        // pixels on its longer side; any failure is logged and returns null.
        BufferedImage image = null;
        //noinspection ProhibitedExceptionCaught
        try {
            if (item.hasValue(GUID.UID_REC_THUMBNAIL)) {
                final byte[] thumbnail = item.getBinaryValue(GUID.UID_REC_THUMBNAIL);
                if (thumbnail != null) {
                    final Pixmap pixmap = new Pixmap(thumbnail);

                    // The stored pixmap is converted to JPEG bytes so standard image readers can
                    // decode it.
                    byte[] asJPEG = pixmap.getAsJPEG();

                    BufferedImage imageB;
                    try {
                        try {
                            // ImageIO is tried first and the AWT toolkit is used when it throws;
                            // if ImageIO returns null instead, the size check below throws and the
                            // outer catch returns null.
                            imageB = ImageIO.read(new ByteArrayInputStream(asJPEG));
                            asJPEG = null;
                        } catch (final IOException ignore) {
                            imageB = ComponentHelper.toBufferedImage(Toolkit.getDefaultToolkit().createImage(asJPEG));
                            asJPEG = null;
                        }
                    } finally {
                        asJPEG = null;
                    }

                    // Example: a 256 pixel thumbnail with a 128 pixel target gives 0.5; smaller
                    // thumbnails keep their size.
                    final double scaleFactor = ((double) scaledImageSize / (imageB.getHeight() > imageB.getWidth() ? imageB.getHeight() : imageB.getWidth()));

                    if (scaleFactor < 1) {
                        final AffineTransform tx = new AffineTransform();
                        tx.scale(scaleFactor, scaleFactor);
                        final AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
                        imageB = op.filter(imageB, null);
                    }

                    image = imageB;
                }
            }
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
        }
        return image;
    }

    private double[] getThumbnailLocation(final int thumbnailAlignment, final double imageSize, double imageWidth, double imageHeight, int rotationID, final double thumbnailBackLeft, final double thumbnailBackTop, final double thumbnailToBorderDistance) {
        // Free space on each side of the image in the square, rounded down, e.g. a 120.26 square
        // and an 86.2 high image give floor(34.06 / 2) = 17.
        double horizontalEmtpySpaceAroundThumbnail = Math.floor(Math.max(imageSize - imageWidth, 0) / 2);
        double verticalEmtpySpaceAroundThumbnail = Math.floor(Math.max(imageSize - imageHeight, 0) / 2);

        double translateX = 0;
        double translateY = 0;

        // IDs 1 and 3 swap width, height and free space, because the image lies on its side after
        // drawing.
        boolean rotate = rotationID == 1 || rotationID == 3;

        //rotate the values, since the initial ones are used in the calculation
        if (rotate) {
            double tmp = horizontalEmtpySpaceAroundThumbnail;
            horizontalEmtpySpaceAroundThumbnail = verticalEmtpySpaceAroundThumbnail;
            verticalEmtpySpaceAroundThumbnail = tmp;

            tmp = imageHeight;
            imageHeight = imageWidth;
            imageWidth = tmp;
        }

        // Positions start at the square corner plus the border distance; alignment 0 and unknown
        // values keep top-left.
        double left = thumbnailBackLeft + thumbnailToBorderDistance;
        double top = thumbnailBackTop + thumbnailToBorderDistance;

        // Center alignments add the free space once and right or bottom alignments add it twice.
        switch (thumbnailAlignment) {
            case 1: // top center
                left += horizontalEmtpySpaceAroundThumbnail;
                break;
            case 2: // top right
                left += horizontalEmtpySpaceAroundThumbnail * 2;
                break;
            case 3: // middle left
                top += verticalEmtpySpaceAroundThumbnail;
                break;
            case 4: // center
                left += horizontalEmtpySpaceAroundThumbnail;
                top += verticalEmtpySpaceAroundThumbnail;
                break;
            case 5: // middle right
                left += horizontalEmtpySpaceAroundThumbnail * 2;
                top += verticalEmtpySpaceAroundThumbnail;
                break;
            case 6: // bottom left
                top += verticalEmtpySpaceAroundThumbnail * 2;
                break;
            case 7: // bottom center
                left += horizontalEmtpySpaceAroundThumbnail;
                top += verticalEmtpySpaceAroundThumbnail * 2;
                break;
            case 8: // bottom right
                left += horizontalEmtpySpaceAroundThumbnail * 2;
                top += verticalEmtpySpaceAroundThumbnail * 2;
                break;
            default: // top left
                break;
        }

        // Half sizes use the swapped dimensions for IDs 1 and 3.
        double halfImageWidth = imageWidth / 2;
        double halfImageHeight = imageHeight / 2;

        //rotating values are for that time always the initial ones, since we want to rotate it
        switch (rotationID) {
            // Each rotation ID moves the corner by half the image and returns half-size
            // translations, which drawRecord applies before rotating about the image origin.
            case 0:
                break;
            case 1:
                left += halfImageWidth;
                top -= halfImageHeight;
                translateX = halfImageWidth;
                translateY = halfImageHeight;
                break;
            case 2:
                left += halfImageWidth;
                top += halfImageHeight;
                translateX = halfImageWidth;
                translateY = halfImageHeight;
                break;
            case 3:
                left -= halfImageWidth;
                top += halfImageHeight;
                translateX = halfImageWidth;
                translateY = halfImageHeight;
                break;
        }

        // Order is left, top, translateX, translateY.
        return new double[]{left, top, translateX, translateY};
    }

    private Font createFont(final RecordField field) {
        final FontDetail detail = field.getFont();
        // the underline (4) and strike (8) bits are no font styles
        int style = detail.getStyle() & (Font.BOLD | Font.ITALIC);
        // Example: stored style 5 (bold plus underline) becomes Font.BOLD.
        return new Font(detail.getName(), style, detail.getSize());
    }

    private float align(final float left, final float textWidth, final float maxWidth, final boolean isFieldname) {
        // Alignment 0 and unknown values keep the left position. Example for alignment 2: left 50,
        // text 30 and column 80 give 100.
        float ret = left;
        switch (printSetAdvanced.getFieldAlignment()) {
            // no case for left (0), it keeps the position
            case 1:
                // Alignment 1 right-aligns labels inside the name column but centers values only
                // when labels are hidden; with labels, values stay left.
                if (isFieldname) {
                    ret = left + (maxWidth - textWidth);
                } else {
                    if (!printSetAdvanced.drawFieldNames()) {
                        ret = left + (maxWidth - textWidth) / 2;
                    }
                }
                break;
            case 2:
                ret = left + (maxWidth - textWidth);
                break;
        }
        return ret;
    }

    private TextLayout resizeText(final FontRenderContext frc, String text, final double width, final Font font) {
        // The first pass keeps the full text and each later pass drops one more trailing
        // character; the loop stops at one character even if that still does not fit.
        TextLayout layout = new TextLayout(text, font, frc);

        for (int length = text.length(); (layout.getAdvance() > width) && length > 0; layout = new TextLayout(text, font, frc)) {
            text = text.substring(0, length--);
        }
        return layout;
    }

    @SuppressWarnings({"ReuseOfLocalVariable", "JavaDoc", "MethodWithMultipleReturnPoints", "AccessingNonPublicFieldOfAnotherObject"})
    protected List<String> splitStrings(String txt, final double width, final Font font, final FontRenderContext frc) {
        // A column without width yields no lines, so nothing is drawn for that value.
        if (width <= 0) {
            return Collections.emptyList();
        }
        // Greedy wrapping: break markers are written into a copy of the text, replacing a space or
        // inserted before a character, and the copy is then split at the markers.
        txt = txt.trim();

        double lengthToCheck = 0;

        int start = 0;
        int stop = 0;
        int hold = 0;
        int offset = 0;

        int txtLength = txt.length();

        // offset counts inserted markers so positions in txt can be mapped onto the growing copy.
        StringBuilder sb = new StringBuilder(txt);

        while (stop < txtLength) {
            String currentText = txt.substring(start, stop).trim();
            lengthToCheck = Str.isEmpty(currentText) ? 0 : new TextLayout(currentText, font, frc).getAdvance();
            // grow the line until it is wider than the available width
            while (lengthToCheck < width) {
                // A newline already in the text starts a new measured line after it.
                if (txt.charAt(stop) == '\n') {
                    start = ++stop;
                } else {
                    stop++;
                }
                // Reaching the last characters means the remainder fits on the final line.
                if (stop >= txtLength - 1) {
                    break;
                }

                currentText = txt.substring(start, stop).trim();
                lengthToCheck = Str.isEmpty(currentText) ? 0 : new TextLayout(currentText, font, frc).getAdvance();
            }

            // Backs up from a space so the break lands on the word boundary before it.
            if (stop < txtLength && txt.charAt(stop) == ' ') {
                stop--;
            }
            //check if we reached the end
            if (stop >= txtLength - 1) {
                break;
            }
            //search the last space or beginning of the string
            hold = stop;
            // Walks back to the last space in the current line; a line with no space is broken
            // mid-word at the position where it became too wide.
            while (txt.charAt(stop) != ' ' && start != stop) {
                stop--;
            }

            if (start == stop) {
                stop = hold;
            }

            // A space becomes the line break; otherwise a newline is inserted and the offset grows
            // by one.
            if (sb.charAt(stop + offset) == ' ') {
                sb.setCharAt(stop + offset, '\n');
            } else {
                sb.insert(stop + offset, '\n');
                offset++;
            }
            stop++;
            start = stop;
        }
        // terminate the last line
        sb.append('\n');

        List<String> result = new ArrayList<>();

        // Splits the copy at each newline, trims each piece and drops empty ones, so blank lines
        // disappear from the result.
        for (int i = 0, start2 = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == '\n') {
                char[] chars = new char[i - start2];
                sb.getChars(start2, i, chars, 0);
                // the line break starts the next chunk and is trimmed off there
                start2 = i;

                String foundLine = new String(chars).trim();
                if (!Str.isEmpty(foundLine)) {
                    result.add(foundLine);
                }
            }
        }
        return result;
    }

    private String getFieldValue(final Item item, final GUID guid) {
        // Any missing, empty or failing value becomes a single space, because TextLayout rejects
        // empty strings.
        String value = " ";
        try {
            // Values are formatted with formatLocale and named with displayLocale.
            FieldValueHelper fv = new FieldValueHelper(item, guid, formatLocale, displayLocale);

            value = fv.getValue();

            if (value.length() == 0) {
                value = " ";
            }
        } catch (Exception e) {
            // keep the blank value
        }

        return value;
    }

    public void setUsePreviewThumbnails(final boolean selected) {
        // Takes effect on the next preview, where it switches from empty cells to real items.
        usePreviewThumbnails = selected;
    }

    public static double convertToPoint(final double mm) {
        // Millimetres to points at 72 per inch, e.g. 25.4 mm becomes 72 pt.
        final double inch = (mm / 10) / 2.54;
        return inch * 72;
    }

    public static class SpecialImageIcon implements Icon {
        /**
         * Icon for header and footer images that keeps the original bytes and draws them scaled by
         * 72 / DPI, e.g. 600 pixels at 300 DPI take 144 pt.
         */
        private static final int DPI_DEFAULT = 72;

        private byte[] coreData;
        private BufferedImage image;
        /**
         * Vertical alignment in percent, read by CustomIconView as alignment / 100.
         */
        private int alignment = 50;
        private int dpi = DPI_DEFAULT;

        public SpecialImageIcon(final File file) throws IOException, InvalidArgumentException {
            // The whole file is read into memory and decoded once; data that ImageIO cannot decode
            // is rejected before any field is set.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(file));
            try {
                StreamCopier.copy(fileInputStream, byteArrayOutputStream);
                fileInputStream.close();
                final byte[] coreDataTemp = byteArrayOutputStream.toByteArray();
                image = ImageIO.read(new ByteArrayInputStream(coreDataTemp));
                if (image == null) {
                    throw new InvalidArgumentException("Invalid file type " + file.getAbsolutePath());
                }
                this.coreData = coreDataTemp;
                this.dpi = readDPIFromImage(coreDataTemp);
            } finally {
                fileInputStream.close();
            }
        }

        public SpecialImageIcon(final byte[] coreData, final int alignment) throws IOException {
            // The bytes are kept as given; the DPI is read from their image metadata and falls
            // back to 72.
            this.coreData = coreData;
            this.alignment = alignment;

            image = ImageIO.read(new ByteArrayInputStream(coreData));

            this.dpi = readDPIFromImage(coreData);
        }

        private int getDPIFromNode(final IIOMetadataNode dimNode, final String nodeName) {

            // PixelSize values in the standard metadata tree are millimetres per pixel; 25.4
            // divided by them gives DPI, e.g. 0.0847 gives 300, and -1 means absent or unparsable.
            final NodeList nodes = dimNode.getElementsByTagName(nodeName);

            if (nodes.getLength() > 0) {
                final IIOMetadataNode dpcWidth = (IIOMetadataNode) nodes.item(0);
                try {
                    double dpc = Double.valueOf(dpcWidth.getAttribute("value")).doubleValue();

                    double dpiFound = 25.4 / dpc;

                    return (int) Math.rint(dpiFound);
                } catch (final NumberFormatException ignored) {

                }
            }

            return -1;
        }

        private int readDPIFromImage(final byte[] coreDataTemp) throws IOException {
            // The first reader decides the DPI, falling back to 72 when it has none, so the loop
            // never moves past the first reader; with no reader the default is used too.
            int dpi = -1;

            ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(coreDataTemp));

            final Iterator it = ImageIO.getImageReaders(iis);
            while (it.hasNext() && dpi == -1) {
                final ImageReader reader = (ImageReader) it.next();
                reader.setInput(iis);
                dpi = getDPI(reader.getImageMetadata(0));
                if (dpi == -1) {
                    //fallback
                    dpi = DPI_DEFAULT;
                }
            }
            if (dpi == -1) {
                //fallback
                dpi = DPI_DEFAULT;
            }
            return dpi;
        }

        private int getDPI(final IIOMetadata meta) throws IOException {
            // Searches each metadata format tree, below its top-level nodes, for a Dimension
            // element and prefers the horizontal pixel size over the vertical one.
            int dpi = -1;

            final String[] formatNames = meta.getMetadataFormatNames();
            for (int i = 0; dpi == -1 && i < formatNames.length; ) {
                IIOMetadataNode node = (IIOMetadataNode) meta.getAsTree(formatNames[i++]);
                node = (IIOMetadataNode) node.getFirstChild();
                while (node != null) {
                    NodeList dimensionNodes = node.getElementsByTagName("Dimension");
                    if (dimensionNodes.getLength() > 0) {

                        final IIOMetadataNode dimNode = (IIOMetadataNode) dimensionNodes.item(0);

                        dpi = getDPIFromNode(dimNode, "HorizontalPixelSize");

                        if (dpi == -1) {
                            dpi = getDPIFromNode(dimNode, "VerticalPixelSize");
                        }
                    }
                    node = (IIOMetadataNode) node.getNextSibling();
                }
            }
            return dpi;
        }

        public byte[] getCoreData() {
            return coreData;
        }

        public void paintIcon(final Component component, final Graphics g, final int x, final int y) {
            // Draws on a copy of the graphics, translated to the icon position and scaled by 72 /
            // DPI, so the caller's graphics state is not changed.
            final Graphics2D graphics2D = (Graphics2D) g.create();

            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            graphics2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            graphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

            AffineTransform affineTransform = new AffineTransform();
            affineTransform.translate(x, y);

            double scale = getDPIScale();
            affineTransform.scale(scale, scale);

            graphics2D.drawImage(image, affineTransform, null);

            graphics2D.dispose();
        }

        private double getDPIScale() {
            return 72d / (double) dpi;
        }

        public int getIconWidth() {
            // Rounded up, e.g. 601 pixels at 300 DPI gives 144.24 and becomes 145.
            return (int) Math.ceil(image.getWidth() * getDPIScale());
        }

        public int getIconHeight() {
            return (int) Math.ceil(image.getHeight() * getDPIScale());
        }

        public int getAlignment() {
            return alignment;
        }

        public void nextAlignment() {
            // Steps the alignment down by 10 and wraps from 0 back to 100, e.g. 50, 40, ... 0,
            // 100, 90.
            if (alignment > 0) {
                alignment -= 10;
            } else {
                alignment = 100;
            }
        }
    }

    public static class CustomEditorKit extends StyledEditorKit {
        /**
         * Supplies views that wrap paragraphs at the print set's usable page width, and keeps the
         * attribute named here out of the input attributes so new text does not inherit it.
         */
        public static final String LINE_BREAK_ATTRIBUTE_NAME = "line_break_attribute";

        private PrintSet printSet;

        public CustomEditorKit(final PrintSet printSet) {
            super();
            this.printSet = printSet;
        }

        public ViewFactory getViewFactory() {
            // Each call returns a new factory; its views read page sizes from this kit's print
            // set.
            return new CustomViewFactory();
        }

        public MutableAttributeSet getInputAttributes() {
            final MutableAttributeSet mAttrs = super.getInputAttributes();
            mAttrs.removeAttribute(LINE_BREAK_ATTRIBUTE_NAME);
            return mAttrs;
        }

        class CustomViewFactory implements ViewFactory {

            public View create(Element elem) {
                // Content, paragraph, section, component and icon elements get their own views;
                // any other or unnamed element is shown as text.
                String kind = elem.getName();
                if (kind != null) {
                    if (kind.equals(AbstractDocument.ContentElementName)) {
                        return new LabelView(elem);
                    } else if (kind.equals(AbstractDocument.ParagraphElementName)) {
                        return new WrapAtPageWidthParagraphView(elem);
                    } else if (kind.equals(AbstractDocument.SectionElementName)) {
                        return new BoxView(elem, View.Y_AXIS);
                    } else if (kind.equals(StyleConstants.ComponentElementName)) {
                        return new ComponentView(elem);
                    } else if (kind.equals(StyleConstants.IconElementName)) {
                        return new CustomIconView(elem);
                    }
                }
                // default to text display
                return new LabelView(elem);
            }


            public class WrapAtPageWidthParagraphView extends ParagraphView {
                public WrapAtPageWidthParagraphView(final Element elem) {
                    super(elem);
                }

                public void layout(final int width, final int height) {

                    // Ignores the width given by the layout and uses the page width minus the left
                    // and right margins in points, e.g. 210 - 20 = 190 mm gives 538.58.
                    double usableWidthInMM = printSet.getPageWidth() - printSet.getPageMarginLeft() - printSet.getPageMarginRight();
                    final double availablePixelSpace = ((usableWidthInMM / 10) * (72) / 2.54);

                    super.layout((int) availablePixelSpace, height);
                }

                public float getMinimumSpan(final int axis) {
                    // Reporting the preferred span as minimum keeps containers from squeezing the
                    // paragraph below its laid-out width.
                    return super.getPreferredSpan(axis);
                }
            }

            class CustomIconView extends IconView {
                /**
                 * Icons are cast to SpecialImageIcon, so the vertical alignment stored with the
                 * image can be read.
                 */
                private SpecialImageIcon specialImageIcon;

                public CustomIconView(final Element elem) {
                    super(elem);
                    final AttributeSet attributeSet = elem.getAttributes();

                    if (attributeSet.isDefined(StyleConstants.IconAttribute)) {
                        this.specialImageIcon = (SpecialImageIcon) attributeSet.getAttribute(StyleConstants.IconAttribute);
                    }
                }

                public float getAlignment(final int axis) {
                    switch (axis) {
                        case View.Y_AXIS:
                            // Example: an alignment of 40 gives 0.4; without an icon the view
                            // centers at 0.5.
                            return (specialImageIcon != null) ? (float) specialImageIcon.getAlignment() / (float) 100.0 : (float) 0.5;
                        default:
                            return super.getAlignment(axis);
                    }
                }
            }
        }
    }
}
