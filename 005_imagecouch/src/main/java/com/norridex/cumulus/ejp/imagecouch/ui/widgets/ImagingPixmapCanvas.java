/*
 * Shows an ImagingPixmap in a Swing panel at an adjustable magnification, centred when it is
 * smaller than the panel, over a grey backdrop and, for images with alpha, a checkerboard. The
 * inner MouseHandler lets the user either pan the enclosing JViewport or draw, resize and move a
 * rectangular selection. The selection is held in image pixels, while the handler keeps a copy in
 * panel pixels and converts between them through the AffineTransform that getTransform caches
 * until revalidate or invalidate clears it. Changes are announced as "image", "selection" and
 * "magnification" property events, and the handler listens for the last two to keep its panel copy
 * in step.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;
import com.norridex.cumulus.prefs.ModulePreferences;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.utils.ImagingPixmap;
import com.norridex.cumulus.utils.JPack;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class ImagingPixmapCanvas extends JPanel {
    private static final Logger log = Logging.getLogger(ImagingPixmapCanvas.class);

    /**
     * Integer keys into the JPack display preferences, built from four-character codes; of this
     * group createTransparencyGrid reads only the preview size key.
     */
    public static final int TRANSPARENCY_GRID_PREVIEW_USE = JPack.buildKey("TGUs");
    /**
     * Read by createTransparencyGrid as the checkerboard cell size in pixels; the default is 8.
     */
    public static final int TRANSPARENCY_GRID_PREVIEW_SIZE = JPack.buildKey("TGSz");

    public static final int TRANSPARENCY_GRID_THUMBNAIL_USE = JPack.buildKey("THUs");
    public static final int TRANSPARENCY_GRID_THUMBNAIL_SIZE = JPack.buildKey("THSz");

    /**
     * The color of the lighter transparency grid.
     */
    public static final int TRANSPARENCY_GRID_COLOR_LIGHT = JPack.buildKey("TGCL");
    /**
     * The color of the darker transparency grid.
     */
    public static final int TRANSPARENCY_GRID_COLOR_DARK = JPack.buildKey("TGCD");

    /**
     * Property names passed to firePropertyChange; the image event is fired with null old and new
     * values, which PropertyChangeSupport still delivers.
     */
    public static final String PROPERTY_IMAGE = "image";
    public static final String PROPERTY_SELECTION = "selection";
    public static final String PROPERTY_MAGNIFICATION = "magnification";

    /**
     * Set by setSrcImage; displayImage is the BufferedImage taken from it, and both are cleared by
     * flush.
     */
    protected ImagingPixmap srcImage;
    protected BufferedImage displayImage;

    /**
     * Lazily built by getTransform and reset to null by revalidate and invalidate, so it always
     * reflects the magnification and bounds at the time it was built.
     */
    protected AffineTransform displayTransformation;

    /**
     * Scale factor from image pixels to panel pixels: 1 shows the image at its own size, 0.5 at
     * half size.
     */
    private double magnification = 1;

    /**
     * Held in image pixel coordinates, not panel coordinates; paintComponent multiplies by
     * magnification and adds the image offset before drawing it.
     */
    private Rectangle selection = null;
    private MouseHandler selectionHandler;
    /**
     * Taken from the display image's colour model; only when true is the checkerboard built and
     * drawn behind the image.
     */
    private boolean hasAlpha = false;
    private CumulusSession cumulusSession;

    /**
     * Exists only while a selection is set: setSelection creates and starts it for a non-null
     * selection and stops and drops it for null.
     */
    private Timer selectionAntsMarchingTimer;

    /**
     * Dash offset for the selection outline, cycled by the timer through 0, 2, 4, 6, 8.
     */
    private int dashPhase = 0;

    private ImageCouch imageCouch;

    /**
     * A 512x512 checkerboard tile built on the first paint of an image with alpha; nothing in this
     * class resets it, so preference changes take effect only for a new canvas.
     */
    private BufferedImage gridTemplate;

    /**
     * Fills the whole panel before the image is drawn, so it shows around the image and through
     * the 4-pixel margin.
     */
    private static final Color imageAreaColor = new Color(198, 195, 198);

    /**
     * The container must supply an ImageCouch whose item carries the session; the session is kept
     * for reading grid preferences, and the mouse handler is installed at once.
     */
    public ImagingPixmapCanvas(
        ImagingPixmapCanvasContainer imagingPixmapCanvasContainer) {
        imageCouch = imagingPixmapCanvasContainer.getImageCouch();
        cumulusSession = imageCouch.getItem().getCumulusSession();
        installEventHandler();
    }

    public Rectangle getSelection() {
        return selection;
    }

    /**
     * Width and height are in image pixels. With no selection nothing changes, yet a repaint and a
     * selection event with null values still occur; setting the same size yields equal rectangles,
     * so no event is delivered.
     */
    public void setSelectionSize(int width, int height) {
        // A copy is taken because the fields are changed in place, so the event carries distinct
        // old and new values.
        Rectangle oldSelection = selection != null ? new Rectangle(selection) : null;
        if (selection != null) {
            selection.width = width;
            selection.height = height;
        }
        repaint();
        firePropertyChange(PROPERTY_SELECTION, oldSelection, selection);
    }

    /**
     * Used by the mouse handler while dragging a selection, so the size stays as it was and only
     * the origin moves.
     */
    public void setSelectionLocation(int x, int y) {
        Rectangle oldSelection = selection != null ? new Rectangle(selection) : null;
        if (selection != null) {
            selection.x = x;
            selection.y = y;
        }
        repaint();
        firePropertyChange(PROPERTY_SELECTION, oldSelection, selection);
    }

    /**
     * The old reference is passed as the event's old value; passing the same Rectangle object
     * again yields equal values, so no event is delivered.
     */
    public void setSelection(Rectangle selection) {
        Rectangle oldSelection = this.selection;
        this.selection = selection;
        if (selection != null) {
            if (selectionAntsMarchingTimer == null) {
                selectionAntsMarchingTimer = new Timer(
                    100,
                    new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            // Advancing by 2 every 100 ms over a 10-unit dash cycle repeats the
                            // pattern every 500 ms.
                            dashPhase = (dashPhase + 2) % 10;
                            repaint();
                        }
                    });
                selectionAntsMarchingTimer.start();
            }
        } else {
            if (selectionAntsMarchingTimer != null) {
                selectionAntsMarchingTimer.stop();
                selectionAntsMarchingTimer = null;
            }
        }
        repaint();
        firePropertyChange(PROPERTY_SELECTION, oldSelection, selection);
    }

    /**
     * One handler serves both click and motion events, so the state kept from mouseMoved is
     * available to mousePressed.
     */
    private void installEventHandler() {
        selectionHandler = new MouseHandler(this);
        addMouseListener(selectionHandler);
        addMouseMotionListener(selectionHandler);
    }

    /**
     * Switches the handler between panning and selecting and discards any pending drag start
     * point.
     */
    public void setSelectionEnabled(boolean enable) {
        selectionHandler.setSelectionEnabled(enable);
    }

    /**
     * img must be non-null, since revalidateDisplayImage reads it right away; the new image is
     * resized, laid out and repainted before the event is fired.
     */
    public synchronized void setSrcImage(ImagingPixmap img) {
        this.srcImage = img;
        revalidateDisplayImage();
        firePropertyChange(PROPERTY_IMAGE, null, null);
    }

    /**
     * Picks the largest magnification up to 1 at which the whole image fits the visible area less
     * the 4-pixel margin that getWantedImageSize adds. Expects the canvas to have a parent.
     * Example: a 804x604 area and a 1600x1200 image give scales 0.5 and 0.5, so magnification
     * becomes 0.5; a 100x100 image would give 8, capped to 1.
     */
    public void fitImage() {
        if (this.srcImage!=null) {
            Container container = getParent();
            Rectangle bounds = container.getBounds();
            if (container instanceof JViewport) {
                JViewport jViewport = (JViewport) container;
                Container viewportParent = jViewport.getParent();
                if (viewportParent instanceof JScrollPane) {
                    JScrollPane jScrollPane = (JScrollPane) viewportParent;
                    JScrollBar verticalScrollBar = jScrollPane.getVerticalScrollBar();
                    // Visible scroll bars are added back to the area, since once the image fits
                    // they are no longer needed and their space becomes part of the view.
                    if (verticalScrollBar.isVisible()) {
                        bounds.width+=verticalScrollBar.getWidth();
                    }
                    JScrollBar horizontalScrollBar = jScrollPane.getHorizontalScrollBar();
                    if (horizontalScrollBar.isVisible()) {
                        bounds.height+=horizontalScrollBar.getHeight();
                    }
                }
            }
            // Not laid out yet (the image loaded before the editor showed): the editor fits it
            // when its window opens.
            if (bounds.width <= 4 || bounds.height <= 4) {
                return;
            }
            double scaleX = (bounds.width - 4) / (double)this.srcImage.getWidth();
            double scaleY = (bounds.height - 4) / (double)this.srcImage.getHeight();
            double magnification = Math.min(scaleX, scaleY);
            setMagnification(Math.min(magnification, 1));
        }
    }

    /**
     * Stops the marching-ants timer without dropping it; srcImage is cleared only when a display
     * image exists.
     */
    public void flush() {
        if (selectionAntsMarchingTimer != null && selectionAntsMarchingTimer.isRunning())
            selectionAntsMarchingTimer.stop();

        if (displayImage != null) {
            displayImage.flush();
            displayImage = null;
            srcImage = null;
        }
    }

    /**
     * Releases the previous display image's resources before replacing it, then sizes the panel to
     * the new image at the current magnification.
     */
    private void revalidateDisplayImage() {
        if (displayImage != null) {
            displayImage.flush();
        }
        displayImage = srcImage.getBufferedImage();
        hasAlpha = displayImage.getColorModel().hasAlpha();
        setSize(getWantedImageSize(null));
        revalidate();
        repaint();
    }

    /**
     * With an image loaded, the preferred and minimum sizes both follow the scaled image so that a
     * scroll pane sizes its view to it; without one the Swing defaults are returned.
     */
    public Dimension getPreferredSize() {
        return getWantedImageSize(super.getPreferredSize());
    }

    public Dimension getMinimumSize() {
        return getWantedImageSize(super.getMinimumSize());
    }

    /**
     * Adds 4 pixels to the scaled image size; the result is truncated toward zero. Example: a
     * 1000x500 image at 0.5 gives 504x254.
     */
    private Dimension getWantedImageSize(Dimension size) {
        if (displayImage != null) {
            size = new Dimension(
                4 + (int) (displayImage.getWidth() * magnification),
                4 + (int) (displayImage.getHeight() * magnification));
        }
        return size;
    }

    public double getMagnification() {
        return magnification;
    }

    /**
     * Keeps the point at the viewport's centre in place while zooming: the centre offset is scaled
     * by the ratio of new to old magnification and half the extent is taken off again, clamped at
     * 0. Example: view x 100, extent width 400, zoom 1 to 2 gives (100+200)*2-200 = 400. Calling
     * with the current value does nothing.
     */
    public void setMagnification(double magnification) {
        if (this.magnification != magnification) {
            ImagingPixmapCanvasContainer canvasContainer = imageCouch.getCanvasContainer();
            JScrollPane scrollPane = canvasContainer.getScrollPane();
            final JViewport viewport = scrollPane.getViewport();
            Dimension extent = viewport.getExtentSize();
            final Point pos = viewport.getViewPosition();
            double factor = magnification / this.magnification;
            pos.x =
                Math.max((int) ((pos.x + extent.width / 2.0) * factor - extent.width / 2.0), 0);
            pos.y =
                Math.max(
                    (int) ((pos.y + extent.height / 2.0) * factor - extent.height / 2.0),
                    0);
            final double oldMagnification = this.magnification;
            this.magnification = magnification;
            revalidate();
            viewport.revalidate();

            // The new view position, repaint and event are deferred to the event dispatch thread
            // so they follow the revalidate calls above; listeners receiving the event see the new
            // magnification and a cleared transform.
            ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
                public void run() {
                    viewport.setViewPosition(pos);
                    ImagingPixmapCanvas.this.revalidate();
                    ImagingPixmapCanvas.this.repaint();
                    firePropertyChange(PROPERTY_MAGNIFICATION, oldMagnification, magnification);
                }
            });
        }
    }

    /**
     * Dropping the cached transform here makes the next getTransform call rebuild it for the new
     * size and magnification.
     */
    public void revalidate() {
        displayTransformation = null;
        super.revalidate();
    }

    public void invalidate() {
        displayTransformation = null;
        super.invalidate();
    }

    /**
     * Once cached, the transform is returned as is and rect and scale are ignored until revalidate
     * or invalidate clears it; null is returned when neither a cache nor an image exists. The
     * image is centred in rect on each axis where it is smaller, then scaled. Example: a 200x100
     * image at magnification 2 in a 600x300 rect gives translation (100, 50).
     */
    public AffineTransform getTransform(Rectangle rect, boolean scale) {
        if (displayTransformation == null && displayImage != null) {
            AffineTransform atxLocal = new AffineTransform();
            int width = displayImage.getWidth();
            int height = displayImage.getHeight();
            // scale only affects the size used for centring; the transform itself is always scaled
            // by magnification.
            if (scale) {
                width = (int) (width * magnification);
                height = (int) (height * magnification);
            }
            double transX = 0;
            double transY = 0;
            if (width < rect.width) {
                transX = (rect.width - width) / 2.0;
            }
            if (height < rect.height) {
                transY = (rect.height - height) / 2.0;
            }
            atxLocal.translate(transX, transY);
            atxLocal.scale(magnification, magnification);
            displayTransformation = atxLocal;
        }
        return displayTransformation;
    }

    /**
     * Builds a 512x512 checkerboard tile from display preferences, falling back to white and light
     * grey cells of 8 pixels when no preferences exist or a key is absent.
     */
    private BufferedImage createTransparencyGrid() {
        Color lightColor = Color.white;
        Color darkColor = Color.lightGray;
        int gridsize = 8;

        ModulePreferences preferences =
            (ModulePreferences) cumulusSession.getPreferences().getPreferences(
                CumulusUtils.createPreferencesPathForModule(
                    true,
                    cumulusSession,
                    "com.norridex.application.cumulus",
                    false));
        if (preferences != null) {
            // The listener callbacks are empty; the pack is only read here.
            JPack jPack = preferences.getDisplayPrefs(new PackListener() {

                public void prepareToSavePack() {
                }

                public void packSaved() {
                }
            });
            try {
                if (jPack.hasItem(TRANSPARENCY_GRID_COLOR_LIGHT)) {
                    // The stored int is taken as packed RGB; new Color(int) ignores any alpha
                    // bits.
                    lightColor = new Color(jPack.getInt(TRANSPARENCY_GRID_COLOR_LIGHT));
                }
                if (jPack.hasItem(TRANSPARENCY_GRID_COLOR_DARK)) {
                    darkColor = new Color(jPack.getInt(TRANSPARENCY_GRID_COLOR_DARK));
                }
                if (jPack.hasItem(TRANSPARENCY_GRID_PREVIEW_SIZE)) {
                    gridsize = jPack.getInt(TRANSPARENCY_GRID_PREVIEW_SIZE);
                }
            } catch (JPack.NoSuchElementException e) {
                log.error(e.getMessage(),e);
            }
        }

        BufferedImage bufferedImage = 
            GraphicsEnvironment
                .getLocalGraphicsEnvironment()
                .getDefaultScreenDevice()
                .getDefaultConfiguration()
                .createCompatibleImage(512, 512);

        Graphics2D g2d = bufferedImage.createGraphics();
        // gridsize must be positive, or the division throws ArithmeticException. When gridsize
        // does not divide 512 the last row and column of cells are cut at the tile edge; 8 gives
        // 64x64 whole cells. Cells where i + j is even get the light colour.
        for (int i = 0; i < (512 + gridsize - 1) / gridsize; i++) {
            for (int j = 0; j < (512 + gridsize - 1) / gridsize; j++) {
                Color c = ((j + i) % 2 == 0) ? lightColor : darkColor;
                g2d.setColor(c);
                g2d.fillRect(i * gridsize, j * gridsize, gridsize, gridsize);
            }
        }
        g2d.dispose();
        return bufferedImage;
    }

    /**
     * Paints in a fixed order: backdrop over the whole panel, checkerboard limited to the image
     * area, a black frame, the image, then the selection handles and outline. super.paintComponent
     * is not called, since the backdrop covers the whole panel.
     */
    public void paintComponent(Graphics gc) {
        Graphics2D g2d = (Graphics2D) gc;
        Rectangle bounds = getBounds();
        if (gridTemplate == null && hasAlpha) {
            gridTemplate = createTransparencyGrid();
        }
        g2d.setColor(imageAreaColor);
        g2d.fillRect(0, 0, bounds.width, bounds.height);
        if (srcImage != null) {
            AffineTransform atxLocal = getTransform(bounds, true);
            if (atxLocal != null) {
                // The transform's translation is the image's top-left corner in panel pixels.
                int imageStartX = (int) atxLocal.getTranslateX();
                int imageStartY = (int) atxLocal.getTranslateY();
                int imageWidth = (int) (displayImage.getWidth() * magnification);
                int imageHeight = (int) (displayImage.getHeight() * magnification);
                if (gridTemplate != null && hasAlpha) {
                    // The child graphics is clipped to the scaled image plus one pixel, so tiles
                    // are cut at the image edge; tiles are drawn unscaled, so cells keep their
                    // screen size at any magnification.
                    Graphics boardGraphics = g2d.create(imageStartX, imageStartY, imageWidth+1, imageHeight+1);
                    for(int i = 0; i < imageWidth; i+=512) {
                        for(int j = 0; j < imageHeight; j+=512) {
                            boardGraphics.drawImage(gridTemplate, i, j, this);
                        }
                    }
                    boardGraphics.dispose();
                }
                g2d.setColor(Color.black);
                // The frame lies one pixel outside the image on each side.
                g2d.drawRect(imageStartX - 1, imageStartY - 1, imageWidth + 2, imageHeight + 2);
                g2d.drawRenderedImage(displayImage, atxLocal);
                if (selection != null) {
                    // getBounds returns a copy, so converting to panel pixels leaves the stored
                    // selection untouched. Example: x 10 at magnification 2 with the image
                    // starting at 100 gives 120.
                    Rectangle workSelection = selection.getBounds();
                    workSelection.x = (int) (workSelection.x * magnification + imageStartX);
                    workSelection.y = (int) (workSelection.y * magnification + imageStartY);
                    workSelection.width = (int) (workSelection.width * magnification);
                    workSelection.height = (int) (workSelection.height * magnification);
                    drawDraggableCorners(g2d,workSelection);
                    drawMarchingAnts(g2d, workSelection);
                }
            }
        }
    }

    /**
     * Draws the outline twice with the same 5-on, 5-off dash, white and then black shifted by 5,
     * so the two fill each other's gaps and alternate; the timer's changing dashPhase makes the
     * dashes move.
     */
    private void drawMarchingAnts(Graphics2D g2d, Rectangle workSelection) {
        // Paint mode must be restored because drawDraggableCorners leaves the graphics in XOR
        // mode.
        g2d.setPaintMode();
        g2d.setPaint(Color.WHITE);
        // dashed stroke
        // Have a different (moving) stroke pattern, such that these nice
        // dashed lines have a dynamic look (like marching ants)
        Stroke stroke =
            new BasicStroke(
                1,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL,
                0,
                new float[] { 5, 5 },
                dashPhase);
        g2d.setStroke(stroke);
        g2d.drawRect(
            (int) workSelection.getX(),
            (int) workSelection.getY(),
            workSelection.width,
            workSelection.height);
        g2d.setPaint(Color.BLACK);
        stroke =
            new BasicStroke(
                1,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL,
                0,
                new float[] { 5, 5 },
                dashPhase + 5);
        g2d.setStroke(stroke);
        g2d.drawRect(
            (int) workSelection.getX(),
            (int) workSelection.getY(),
            workSelection.width,
            workSelection.height);
    }

    /**
     * Draws eight 7x7 handles centred on the corners and edge midpoints of the selection in panel
     * pixels; XOR mode keeps them visible over any image colour. mouseMoved hit-tests the same
     * positions.
     */
    private void drawDraggableCorners(Graphics2D g, Rectangle workSelection) {
        // Draggable selection boxes
        g.setColor(Color.black);
        g.setXORMode(Color.white);
        final int cornerSize = 7;
        // Integer division gives 3, so each handle spans from 3 pixels before its point to 4
        // after.
        final int cornerSizeFromCenter = cornerSize/2;
        int leftCornerX = workSelection.x - cornerSizeFromCenter;
        int rightCornerX = workSelection.x + workSelection.width - cornerSizeFromCenter;
        int middleCornerX = workSelection.x + workSelection.width / 2 - cornerSizeFromCenter;
        int leftTopCornerY = workSelection.y - cornerSizeFromCenter;
        int bottomCornerY = workSelection.y + workSelection.height - cornerSizeFromCenter;
        int middleCornerY = workSelection.y + workSelection.height / 2 - cornerSizeFromCenter;
        g.drawRect(leftCornerX, leftTopCornerY, cornerSize, cornerSize); // NW
        g.drawRect(leftCornerX, bottomCornerY, cornerSize, cornerSize); // SW
        g.drawRect(rightCornerX, leftTopCornerY, cornerSize, cornerSize); // NE
        g.drawRect(rightCornerX, bottomCornerY, cornerSize, cornerSize); // SE
        g.drawRect(middleCornerX, leftTopCornerY, cornerSize, cornerSize); // N
        g.drawRect(leftCornerX, middleCornerY, cornerSize, cornerSize); // W
        g.drawRect(rightCornerX, middleCornerY, cornerSize, cornerSize); // E
        g.drawRect(middleCornerX, bottomCornerY, cornerSize, cornerSize); // S
    }

    public BufferedImage getDisplayImage() {
        return displayImage;
    }

    public ImagingPixmap getSourceImage() {
        return srcImage;
    }

    /**
     * Tracks which handle or region the pointer is over and turns drags into selection changes or
     * viewport scrolling.
     */
    private class MouseHandler extends MouseAdapter implements MouseMotionListener {
        private static final int MOUSE_STATE_NONE = 0;
        private static final int MOUSE_STATE_RESIZE_N = 1;
        private static final int MOUSE_STATE_RESIZE_NW = 2;
        private static final int MOUSE_STATE_RESIZE_W = 3;
        private static final int MOUSE_STATE_RESIZE_SW = 4;
        private static final int MOUSE_STATE_RESIZE_S = 5;
        private static final int MOUSE_STATE_RESIZE_SE = 6;
        private static final int MOUSE_STATE_RESIZE_E = 7;
        private static final int MOUSE_STATE_RESIZE_NE = 8;
        private static final int MOUSE_STATE_MOVE = 9;
        /**
         * MODE_MOVEMENT is 0, the same value as MOUSE_STATE_NONE.
         */
        public static final int MODE_MOVEMENT = 0;
        public static final int MODE_SELECTION = 1;
        
        /**
         * The selection in panel pixels, refreshed from selection and magnification events and set
         * to the dragged rectangle after each drag step; handle hit-testing and resize anchors use
         * it.
         */
        private Rectangle storedSelection;
        /**
         * In selection mode this is the fixed corner opposite the dragged handle, the press point
         * for a new rectangle, or the press point's offset from the selection's top-left for a
         * move; in movement mode it is the press point.
         */
        private Point selectionStart = null;
        private Point selectionEnd = null;
        private ImagingPixmapCanvas imageCanvas;
        private int mode = MODE_MOVEMENT;
        private int currentMouseContext = MOUSE_STATE_NONE;
        private int dragMouseContext = MOUSE_STATE_NONE;
        
        /**
         * True while this handler itself sets the selection, so its listener does not overwrite
         * storedSelection, which updateSelection sets directly.
         */
        private boolean updating = false;

        public MouseHandler(ImagingPixmapCanvas imageCanvas) {
            this.imageCanvas = imageCanvas;
            // Recomputes the panel copy when the selection is set from elsewhere or the
            // magnification changes, mapping the image-pixel rectangle through the current
            // transform.
            this.imageCanvas.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    String propertyName = evt.getPropertyName();
                    if (PROPERTY_SELECTION.equals(propertyName)) {
                        if (!updating) {
                            Rectangle rect = ImagingPixmapCanvas.this.getSelection();
                            if (rect != null) {
                                AffineTransform affineTransform = ImagingPixmapCanvas.this.getTransform(ImagingPixmapCanvas.this.getBounds(), true);
                                storedSelection = affineTransform.createTransformedShape(rect).getBounds();
                            }
                        }
                    } else if (PROPERTY_MAGNIFICATION.equals(propertyName)) {
                        // Refreshed only when a panel copy already exists, since the transform has
                        // changed along with the magnification.
                        if (storedSelection!=null) {
                            Rectangle rect = ImagingPixmapCanvas.this.getSelection();
                            if (rect!=null) {
                                AffineTransform affineTransform = ImagingPixmapCanvas.this.getTransform(ImagingPixmapCanvas.this.getBounds(), true);
                                storedSelection = affineTransform.createTransformedShape(rect).getBounds();
                            }
                        }
                    }
                }
            });
        }

        public void setSelectionEnabled(boolean enable) {
            mode = enable? MODE_SELECTION : MODE_MOVEMENT;
            selectionStart = null;
            selectionEnd = null;
        }

        /**
         * Resetting the context keeps a later press from being taken as a handle drag.
         */
        public void mouseExited(MouseEvent e) {
            imageCouch.setCursor(Cursor.getDefaultCursor());
            currentMouseContext = MOUSE_STATE_NONE;
        }

        /**
         * The handle found by the last mouseMoved decides the drag: each resize state anchors the
         * opposite corner or edge of storedSelection, a move records the grab offset, and any
         * other state starts a new rectangle at the press point.
         */
        public void mousePressed(MouseEvent e) {
            if (mode == MODE_SELECTION) {
                selectionStart = e.getPoint();
                dragMouseContext = currentMouseContext;
                switch(dragMouseContext) {
                case MOUSE_STATE_RESIZE_N:
                case MOUSE_STATE_RESIZE_NW:
                    selectionStart = new Point(storedSelection.x+ storedSelection.width, storedSelection.y + storedSelection.height);
                    break;
                case MOUSE_STATE_RESIZE_W:
                case MOUSE_STATE_RESIZE_SW:
                    selectionStart = new Point(storedSelection.x +  storedSelection.width, storedSelection.y);
                    break;
                case MOUSE_STATE_RESIZE_S:
                case MOUSE_STATE_RESIZE_SE:
                    selectionStart = new Point(storedSelection.x, storedSelection.y);
                    break;
                case MOUSE_STATE_RESIZE_E:
                case MOUSE_STATE_RESIZE_NE:
                    selectionStart = new Point(storedSelection.x, storedSelection.y + storedSelection.height);
                    break;
                case MOUSE_STATE_MOVE:
                    // Example: a selection at (50,40) grabbed at (70,55) stores the offset
                    // (20,15).
                    selectionStart = new Point(selectionStart.x - storedSelection.x, selectionStart.y - storedSelection.y);
                    break;
                case MOUSE_STATE_NONE:
                default:
                    break;
                }
            } else if (mode == MOUSE_STATE_NONE) {
                selectionStart = e.getPoint();
            }
        }

        /**
         * The release point is applied like a final drag step before the drag context is cleared.
         */
        public void mouseReleased(MouseEvent e) {
            updateSelection(e);
            dragMouseContext = MOUSE_STATE_NONE;
        }

        public void mouseDragged(MouseEvent e) {
            updateSelection(e);
        }

        /**
         * Builds the new rectangle in panel pixels from the anchor and the current point, then
         * maps its corners through the inverse transform into image pixels. Example: with
         * translation (100,50) and scale 2, panel rectangle (120,70,40,20) becomes (10,10,20,10).
         */
        private void updateSelection(MouseEvent e) {
            if (mode == MODE_SELECTION) {
                selectionEnd = e.getPoint();
                if (selectionStart != null) {
                    Point leftTop = selectionStart;
                    Point rightBottom = selectionStart;
                    switch(dragMouseContext) {
                    // Corner drags and new rectangles span the anchor and the pointer; min and max
                    // keep the width and height non-negative when the pointer crosses the anchor.
                    case MOUSE_STATE_NONE:
                    case MOUSE_STATE_RESIZE_NW:
                    case MOUSE_STATE_RESIZE_SW:
                    case MOUSE_STATE_RESIZE_SE:
                    case MOUSE_STATE_RESIZE_NE:
                        leftTop = new Point(Math.min(selectionStart.x, selectionEnd.x), Math.min(selectionStart.y, selectionEnd.y));
                        rightBottom = new Point(Math.max(selectionStart.x, selectionEnd.x), Math.max(selectionStart.y, selectionEnd.y));
                        break;
                    // Edge drags take the other axis unchanged from storedSelection.
                    case MOUSE_STATE_RESIZE_N:
                    case MOUSE_STATE_RESIZE_S:
                        leftTop = new Point(storedSelection.x, Math.min(selectionStart.y, selectionEnd.y));
                        rightBottom = new Point(storedSelection.x+ storedSelection.width, Math.max(selectionStart.y, selectionEnd.y));
                        break;
                    case MOUSE_STATE_RESIZE_E:
                    case MOUSE_STATE_RESIZE_W:
                        leftTop = new Point(Math.min(selectionStart.x, selectionEnd.x), storedSelection.y);
                        rightBottom = new Point(Math.max(selectionStart.x, selectionEnd.x), storedSelection.y + storedSelection.height);
                        break;
                    case MOUSE_STATE_MOVE:
                        // Example: offset (20,15) and pointer at (100,100) put the top-left at
                        // (80,85), keeping the stored size.
                        leftTop = new Point(selectionEnd.x-selectionStart.x, selectionEnd.y-selectionStart.y);
                        rightBottom = new Point(leftTop.x + storedSelection.width, leftTop.y + storedSelection.height);
                        break;
                    }
                    Rectangle rect = new Rectangle(leftTop.x, leftTop.y, rightBottom.x - leftTop.x, rightBottom.y - leftTop.y);
                    try {
                        AffineTransform inverseAT = imageCanvas.getTransform(ImagingPixmapCanvas.this.getBounds(), true).createInverse();
                        double[] result = new double[4];
                        inverseAT.transform(new double[] { rect.x, rect.y, rect.x + rect.width, rect.y + rect.height }, 0, result, 0, 2);
                        Rectangle manualSelection = new Rectangle((int) result[0], (int) result[1], (int) (result[2] - result[0]), (int) (result[3] - result[1]));
                        updating = true;
                        // A move sets only the location, so the selection's size in image pixels
                        // is kept exactly rather than re-derived from the rounded panel rectangle.
                        if (dragMouseContext == MOUSE_STATE_MOVE) {
                            imageCanvas.setSelectionLocation(manualSelection.x, manualSelection.y);
                        } else {
                            imageCanvas.setSelection(manualSelection);
                        }
                        updating = false;
                        storedSelection = rect;
                    } catch (NoninvertibleTransformException ex) {
                        log.error(ex.getMessage(),ex);
                    }
                }
            } else if (mode == MODE_MOVEMENT) {
                selectionEnd = e.getPoint();
                // The shift is the distance from the press point to the current point; the parent
                // is expected to be a JViewport.
                int movex = selectionStart.x - selectionEnd.x;
                int movey = selectionStart.y - selectionEnd.y;
                JViewport viewport = (JViewport) ImagingPixmapCanvas.this.getParent();
                Point viewPosition = viewport.getViewPosition();
                Dimension extentSize = viewport.getExtentSize();
                Dimension preferredSize = ImagingPixmapCanvas.this.getPreferredSize();
                // Each axis scrolls only when the view is larger than the visible extent, and the
                // position is clamped between 0 and the view size minus the extent.
                if (preferredSize.width > extentSize.width) { //inner of JViewport is scrollable
                    viewPosition.x=Math.max(viewPosition.x+movex, 0);
                    if ((viewPosition.x + extentSize.width) > preferredSize.width) {
                        viewPosition.x=preferredSize.width-extentSize.width;
                    }
                }
                if (preferredSize.height > extentSize.height) { //inner of JViewport is scrollable
                    viewPosition.y=Math.max(viewPosition.y+movey, 0);
                    if ((viewPosition.y + extentSize.height) > preferredSize.height) {
                        viewPosition.y=Math.max(viewPosition.y+movey, 0);
                        viewPosition.y=preferredSize.height-extentSize.height;
                    }
                }
                viewport.setViewPosition(viewPosition);
            }
        }
        
        
        /**
         * Sets the cursor and handle state for the next press. Handles are tested in the order NW,
         * W, SW, N, NE, E, SE, S, then the selection interior, using strict comparisons against
         * storedSelection. Outside these, the cursor is a crosshair over the image or the default
         * elsewhere.
         */
        public void mouseMoved(MouseEvent e) {
            Rectangle viewBounds = ImagingPixmapCanvas.this.getBounds();
            AffineTransform transform = ImagingPixmapCanvas.this.getTransform(viewBounds, true);
            if (transform != null) {
                if (mode == MODE_SELECTION) {
                    boolean foundCorner = false;
                    int x = e.getX();
                    int y = e.getY();
                    double translateY = transform.getTranslateY();
                    double translateX = transform.getTranslateX();
                    
                    // viewBounds is reused to hold the scaled image size, so the image hit test
                    // uses the transform's translation plus that size.
                    viewBounds.width =
                        (int) (ImagingPixmapCanvas.this.displayImage.getWidth() * ImagingPixmapCanvas.this.magnification);
                    viewBounds.height =
                        (int) (ImagingPixmapCanvas.this.displayImage.getHeight() * ImagingPixmapCanvas.this.magnification);
                    if (ImagingPixmapCanvas.this.selection != null) {
                        final int cornerSize = 7;
                        final int cornerSizeFromCenter = cornerSize/2;
                        int leftCornerX = storedSelection.x - cornerSizeFromCenter;
                        int rightCornerX = storedSelection.x + storedSelection.width - cornerSizeFromCenter;
                        int middleCornerX = storedSelection.x + storedSelection.width / 2 - cornerSizeFromCenter;
                        int topCornerY = storedSelection.y - cornerSizeFromCenter;
                        int bottomCornerY = storedSelection.y + storedSelection.height - cornerSizeFromCenter;
                        int middleCornerY = storedSelection.y + storedSelection.height / 2 - cornerSizeFromCenter;
                        if (x > leftCornerX && y > topCornerY && x < leftCornerX + cornerSize && y < topCornerY + cornerSize) {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                            currentMouseContext = MOUSE_STATE_RESIZE_NW;
                            foundCorner = true;
                        } else if (x > leftCornerX && y > middleCornerY && x < leftCornerX + cornerSize && y < middleCornerY + cornerSize) {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                            currentMouseContext = MOUSE_STATE_RESIZE_W;
                            foundCorner = true;
                        } else if (x > leftCornerX && y > bottomCornerY && x < leftCornerX + cornerSize && y < bottomCornerY + cornerSize) {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                            currentMouseContext = MOUSE_STATE_RESIZE_SW;
                            foundCorner = true;
                        } else if (x > middleCornerX && y > topCornerY && x < middleCornerX + cornerSize && y < topCornerY + cornerSize) {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                            currentMouseContext = MOUSE_STATE_RESIZE_N;
                            foundCorner = true;
                        } else if (x > rightCornerX && y > topCornerY && x < rightCornerX + cornerSize && y < topCornerY + cornerSize) {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                            currentMouseContext = MOUSE_STATE_RESIZE_NE;
                            foundCorner = true;
                        } else if (x > rightCornerX && y > middleCornerY && x < rightCornerX + cornerSize && y < middleCornerY + cornerSize) {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                            currentMouseContext = MOUSE_STATE_RESIZE_E;
                            foundCorner = true;
                        } else if (x > rightCornerX && y > bottomCornerY && x < rightCornerX + cornerSize && y < bottomCornerY + cornerSize) {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                            currentMouseContext = MOUSE_STATE_RESIZE_SE;
                            foundCorner = true;
                        } else if (x > middleCornerX && y > bottomCornerY && x < middleCornerX + cornerSize && y < bottomCornerY + cornerSize) {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                            currentMouseContext = MOUSE_STATE_RESIZE_S;
                            foundCorner = true;
                        } else if (x > storedSelection.x && y > storedSelection.y && x < storedSelection.x + storedSelection.width && y < storedSelection.y + storedSelection.height) {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                            currentMouseContext = MOUSE_STATE_MOVE;
                            foundCorner = true;
                        }
                    }
                    if (!foundCorner) {
                        if (x > translateX && y > translateY && x < translateX + viewBounds.width && y < translateY + viewBounds.height) {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                            currentMouseContext = MOUSE_STATE_NONE;
                        } else {
                            ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            currentMouseContext = MOUSE_STATE_NONE;
                        }
                    }
                } else if (mode == MODE_MOVEMENT) {
                    // In movement mode the move cursor only signals that dragging over the image
                    // pans the view; no handle state is recorded.
                    int x = e.getX();
                    int y = e.getY();
                    double translateY = transform.getTranslateY();
                    double translateX = transform.getTranslateX();
                    viewBounds.width =
                        (int) (ImagingPixmapCanvas.this.displayImage.getWidth() * ImagingPixmapCanvas.this.magnification);
                    viewBounds.height =
                        (int) (ImagingPixmapCanvas.this.displayImage.getHeight() * ImagingPixmapCanvas.this.magnification);
                    if (x > translateX
                        && y > translateY
                        && x < translateX + viewBounds.width
                        && y < translateY + viewBounds.height) {
                        ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                        currentMouseContext = MOUSE_STATE_NONE;
                    } else {
                        ImagingPixmapCanvas.this.imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        currentMouseContext = MOUSE_STATE_NONE;
                    }
                }
            }
        }
    }
}
