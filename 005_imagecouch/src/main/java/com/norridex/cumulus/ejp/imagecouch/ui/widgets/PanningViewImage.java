/*
 * Draws a thumbnail of the canvas's display image, no larger than minimumSize on a side and
 * centered in the panel, with an XOR rectangle marking the part visible in the scroll pane's
 * viewport. The sizes are recomputed on canvas "image" and "magnification" changes and on every
 * viewport change. The thumbnail bitmap itself is rebuilt only after displayImage has been
 * cleared, which the "image" listener and a null image do. paintComponent stores viewRectangle and
 * panRectangle in panel coordinates, and the mouse handlers use them: a click or drag inside the
 * thumbnail moves the viewport there, and a double click fits the image.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class PanningViewImage extends JPanel {
	/*
	 * Class Variables
	 */
	private static final Logger log = Logging.getLogger(PanningViewImage.class);

	/*
	 * Instance Variables
	 */
	private ImagingPixmapCanvas imageCanvas;
	private int minimumSize;
	
	/**
	 * Size of the whole magnified image in canvas pixels, which is the scale the viewport's view
	 * rectangle uses.
	 */
	private double originalImageWidth = 0;
	private double originalImageHeight = 0;
	/**
	 * Size of the thumbnail in panel pixels; the ratio of this to the magnified size converts
	 * between thumbnail and canvas coordinates.
	 */
	private double displayImageWidth;
	private double displayImageHeight;
	
	private BufferedImage displayImage;
	
	private ImagingPixmapCanvasContainer imageCanvasContainer;
	private JScrollPane scrollPane;
	
	/**
	 * Size and offset of the visible-area rectangle in thumbnail pixels, measured from the
	 * thumbnail's top-left corner.
	 */
	private double panRectangleWidth;
	private double panRectangleHeight;
	private double panRectangleTranslationX;
	private double panRectangleTranslationY;
	/**
	 * Both are set only by paintComponent, so they stay null until the first paint with an image.
	 */
	private Rectangle panRectangle = null;
	private Rectangle viewRectangle = null;

	private ImageCouch imageCouch;

	/*
	 * Construction/Setup
	 */
	public PanningViewImage(ImagingPixmapCanvasContainer imageCanvasContainer, int minimumSize) {
		this.imageCouch = imageCanvasContainer.getImageCouch();
		this.imageCanvasContainer = imageCanvasContainer;
		this.imageCanvas = imageCanvasContainer.getImageCanvas();
		// The scroll pane is taken from the container, so the container must have finished
		// initComponents before this constructor runs.
		this.scrollPane = imageCanvasContainer.getScrollPane();
		this.minimumSize = minimumSize;

		initComponents();
		
		installEventHandler();
	}
	
	private void installEventHandler() {
		imageCanvas.addPropertyChangeListener("image", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Clearing the old thumbnail forces recalculateImageSizes to build a new one. The
				// magnification listener below keeps the thumbnail, because the thumbnail depends
				// only on the unmagnified image.
				displayImage = null;
				updateViewData(imageCanvas.getDisplayImage(), imageCanvas.getMagnification());
			}
		});

		imageCanvas.addPropertyChangeListener("magnification", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				updateViewData(imageCanvas.getDisplayImage(), imageCanvas.getMagnification());
			}
		});
		
		// The viewport changes on scrolling and resizing. Only the pan rectangle moves then, and
		// the thumbnail is reused.
		scrollPane.getViewport().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				recalculateImageSizes(imageCanvas.getDisplayImage(), imageCanvas.getMagnification());
				repaint();
			}
		});
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The first click of a double click arrives with click count 1 and already moves
				// the view before fitImage runs.
				if (e.getClickCount() == 2) {
					imageCanvas.fitImage();
				} else {
					moveViewToNewLocation(e);
				}
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				imageCouch.setCursor(Cursor.getDefaultCursor());
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				moveViewToNewLocation(e);
			}
			
			@Override
			public void mouseMoved(MouseEvent e) {
				// The cursor is set on the ImageCouch window rather than on this panel, and
				// mouseExited puts the default cursor back.
				if ((viewRectangle != null) && viewRectangle.contains(e.getPoint())) {
					imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				} else {
					imageCouch.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
	}
	
	private void moveViewToNewLocation(MouseEvent mouseEvent) {
		if ((viewRectangle != null) && viewRectangle.contains(mouseEvent.getPoint())) {
			// Centers the pan rectangle on the pointer. The right and bottom edges are clamped
			// here, and the left and top edges are clamped by the Math.max below.
			double newTranslationX = mouseEvent.getX() - viewRectangle.getX() - (panRectangle.width / 2);
			double newTranslationY = mouseEvent.getY() - viewRectangle.getY() - (panRectangle.height / 2);
			if (newTranslationX + panRectangle.getWidth() > viewRectangle.getWidth()) {
				newTranslationX = viewRectangle.getWidth() - panRectangle.getWidth();
			}
			if (newTranslationY + panRectangle.getHeight() > viewRectangle.getHeight()) {
				newTranslationY = viewRectangle.getHeight() - panRectangle.getHeight();
			}
			// Dividing by the thumbnail-to-canvas ratio turns thumbnail pixels into a view
			// position: with a 100-pixel thumbnail of a 1000-pixel canvas the ratio is 0.1, so an
			// offset of 30 becomes view x 300.
			double transX = Math.max(0, (newTranslationX / (displayImageWidth / originalImageWidth)));
			double transY = Math.max(0, (newTranslationY / (displayImageHeight / originalImageHeight)));
			JViewport viewport = imageCanvasContainer.getScrollPane().getViewport();
			Point point = new Point((int)Math.rint(transX), (int)Math.rint(transY));
			
			viewport.setViewPosition(point);
		}
	}

	/*
	 * Private/Protected Methods
	 */
	private void initComponents() {
		updateViewData(imageCanvas.getDisplayImage(), imageCanvas.getMagnification());
	}
	
	/**
	 * Preferred and minimum sizes are the same: a minimumSize square plus the border insets.
	 */
	@Override
	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		return new Dimension(this.minimumSize + insets.left + insets.right, this.minimumSize + insets.top + insets.bottom);
	}

	@Override
	public Dimension getMinimumSize() {
		Insets insets = getInsets();
		return new Dimension(this.minimumSize + insets.left + insets.right, this.minimumSize + insets.top + insets.bottom);
	}
	
	private void updateViewData(BufferedImage image, double magnification) {
		// Without an image everything is reset, so paint draws only the background and the mouse
		// handlers do nothing, because viewRectangle is null.
		if (image != null) {
			recalculateImageSizes(image, magnification);
		} else {
			displayImage = null;
			viewRectangle = null;

			displayImageWidth = 0;
			displayImageHeight = 0;
			panRectangleWidth = 0;
			panRectangleHeight = 0;
			panRectangleTranslationX = 0;
			panRectangleTranslationY = 0;
		}
		
		repaint();
	}
	
	private void recalculateImageSizes(BufferedImage image, double magnification) {
		if (image != null) {
			// The image size including the magnification factor
			originalImageWidth = image.getWidth() * magnification;
			originalImageHeight = image.getHeight() * magnification;
			
			// At maximum height minimumSize or width minimumSize (depending on aspect ratio and orientation)
			Dimension size = new Dimension(this.minimumSize, this.minimumSize);
			if (displayImage == null) {
				float scaleFactor;

				// The longer side is scaled to minimumSize - 2, which leaves room for the
				// one-pixel frame on each side. With minimumSize 150, a 1000x500 image gets factor
				// 0.148 and a 148x74 thumbnail, where the casts truncate the sizes.
				if (image.getWidth() > image.getHeight()) {
					scaleFactor = (size.width - 2.0f)/ image.getWidth();
				} else {
					scaleFactor = (size.height - 2.0f)/ image.getHeight();
				}

				BufferedImage tempImage = new BufferedImage((int)(image.getWidth() * scaleFactor), (int)(image.getHeight() * scaleFactor), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = tempImage.createGraphics();

				// Draw image scaled
				AffineTransform at = AffineTransform.getScaleInstance(scaleFactor, scaleFactor);
				g.drawRenderedImage(image, at);
				
				g.dispose();

				displayImageWidth = tempImage.getWidth();
				displayImageHeight = tempImage.getHeight();

				displayImage = tempImage;
			}
			
			JViewport viewport = scrollPane.getViewport();
			Rectangle viewRect = viewport.getViewRect();
			// The fraction of the magnified image the viewport shows in each direction. A
			// 400-pixel-wide view of a 1000-pixel canvas gives 0.4, so the pan rectangle is 0.4 of
			// the thumbnail width. The fraction exceeds 1 when the whole image fits, and paint
			// clamps that case.
			double horizontalViewFactor = viewRect.getWidth() / originalImageWidth;
			double verticalViewFactor = viewRect.getHeight() / originalImageHeight;			
			
			panRectangleWidth = displayImageWidth * horizontalViewFactor;
			panRectangleHeight = displayImageHeight * verticalViewFactor;
			
			// The view origin is scaled by the same thumbnail-to-canvas ratio, so view x 300 on a
			// 1000-pixel canvas maps to 30 on a 100-pixel thumbnail.
			panRectangleTranslationX = (viewRect.getX() * (displayImageWidth / originalImageWidth));
			panRectangleTranslationY = (viewRect.getY() * (displayImageHeight / originalImageHeight));
		}
	}
	
	@Override
	public void paintComponent(Graphics gc) {
		// Draws on a copy, so the XOR mode and colors set below do not leak into the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g = (Graphics2D)gc.create();
		
		Insets insets = getInsets();
		
		Rectangle rect = getBounds();
		g.setColor(UIManager.getColor("Panel.background"));
		g.fillRect(0, 0, rect.width, rect.height);
		
		if (displayImage != null) {
			AffineTransform atxLocal = new AffineTransform();

			// Centers the thumbnail inside the insets. A 160-pixel-wide panel with 2-pixel insets
			// and a 148-pixel thumbnail gives 2 + (160 - 4 - 148) / 2 = 6.
			double widthTranslation = insets.left + (rect.width - insets.left - insets.right - displayImageWidth) / 2.0;
			double heightTranslation = insets.top + (rect.height - insets.top - insets.bottom - displayImageHeight) / 2.0;
			atxLocal.translate(widthTranslation, heightTranslation);
			
			/*
			 * Per JavaDoc of Graphics
			 * 	"The pixels below and to the right of the geometric path are filled when filling."
			 */
			g.setColor(Color.black);
			// Frame drawn one pixel outside the thumbnail on every side. Its size comes from the
			// thumbnail size.
			g.drawRect((int)Math.round(widthTranslation - 1), (int)Math.round(heightTranslation - 1), (int)Math.rint(displayImageWidth + 1), (int)Math.rint(displayImageHeight + 1));
			// Hit area for the mouse handlers, covering the thumbnail in panel coordinates.
			viewRectangle = new Rectangle((int)Math.rint(widthTranslation), (int)Math.rint(heightTranslation), (int)Math.rint(displayImageWidth - 1), (int)Math.rint(displayImageHeight - 1));

			try {
				g.drawRenderedImage(displayImage, atxLocal);
			} catch (OutOfMemoryError e) {
				log.debug(
						"OutOfMemoryError drawing PanningViewImage",
						e);
			}
						
			// XOR drawing against light gray keeps the rectangle visible over any thumbnail
			// colors.
			g.setXORMode(Color.lightGray);

			// TODO consider if panRectangle is clipped when the panRectangle is resized. Are we dealing with sub pixel positioning??
			int panX = (int)Math.round(widthTranslation + panRectangleTranslationX);
			int panY = (int)Math.round(heightTranslation + panRectangleTranslationY);
			// Clamping to the thumbnail size keeps the rectangle inside it when the whole image
			// fits the viewport. The minus one matches drawRect, which covers width + 1 pixels.
			int panWidth = (int)Math.rint(Math.min(panRectangleWidth, displayImageWidth) - 1);
			int panHeight = (int)Math.rint(Math.min(panRectangleHeight, displayImageHeight) - 1);
			panRectangle = new Rectangle(panX, panY, panWidth, panHeight);
			g.drawRect(panX , panY, panWidth, panHeight);
		}
		
		g.dispose();
	}
}
