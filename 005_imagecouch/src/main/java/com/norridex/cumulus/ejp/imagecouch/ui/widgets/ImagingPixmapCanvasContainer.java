/*
 * Wraps an ImagingPixmapCanvas in a scroll pane and puts a status strip beneath it. The strip
 * holds an editable magnification field, a label with the image size and color, and a label with
 * memory usage. The field and the canvas update each other in both directions: committing a
 * positive value sets the canvas magnification, and the canvas's "magnification" and "image"
 * property changes refresh the field and the size label. A Swing timer rewrites the memory label
 * once a second until the label stops being displayable.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;
import com.norridex.cumulus.utils.ImagingPixmap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;

import org.apache.log4j.Logger;

public class ImagingPixmapCanvasContainer extends JPanel {
	/*
	 * Class Variables
	 */
	private static final Logger log = Logging.getLogger(ImagingPixmapCanvasContainer.class);

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ImagingPixmapCanvasContainer.class.getClassLoader(),	"imagecouch");
	private static final CompoundBorder INFO_LABEL_BORDER = BorderFactory.createCompoundBorder(
											BorderFactory.createLineBorder(Color.black),
											BorderFactory.createEmptyBorder(0,2,0,2));
	
	/*
	 * Instance Variables
	 */
	protected ImagingPixmapCanvas imageCanvas;

	private JScrollPane scrollPane;
	private JFormattedTextField magnificationField;
	private ImageCouch imageCouch = null;
	
	/*
	 * Construction/Setup
	 */
	public ImagingPixmapCanvasContainer(ImageCouch imageCouch) {
		this.imageCouch = imageCouch;
		// The canvas must exist before initComponents runs, because the scroll pane wraps it and
		// the info panel reads its magnification and source image.
		imageCanvas = new ImagingPixmapCanvas(this);

		initComponents();
	}
	
	/*
	 * Getters/Setters
	 */
	public ImagingPixmapCanvas getImageCanvas() {
		return imageCanvas;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}
	
	public ImageCouch getImageCouch() {
		return imageCouch;
	}

	/*
	 * Private/Protected Methods
	 */
	private void initComponents() {
		this.setLayout(new BorderLayout());
		
		scrollPane = new JScrollPane(imageCanvas);
		// A fixed 20x20 minimum and preferred size keeps this panel's preferred size from growing
		// with the canvas, so the surrounding layout decides how much room the image gets.
		scrollPane.setMinimumSize(new Dimension(20, 20));
		scrollPane.setPreferredSize(new Dimension(20, 20));
		JPanel docInfos = createDocumentInfoPanel();
		
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(docInfos, BorderLayout.SOUTH);
	}
	
	private JPanel createDocumentInfoPanel() {
		JPanel docInfos;
		docInfos = new JPanel(new GridBagLayout());

		int docColumn = 0;
		magnificationField = new JFormattedTextField(ComponentHelper.createPercentageFormatterFactory());
		magnificationField.setColumns(7);
		magnificationField.setBorder(INFO_LABEL_BORDER);
		// The field holds the magnification as a Number factor (1.0 for 100%), shown through the
		// percentage formatter factory.
		magnificationField.setValue(new Double(imageCanvas.getMagnification()));
		// Fires when a committed edit or setValue changes the value. A null value, zero or a
		// negative number is ignored, so the canvas gets only positive magnifications from this
		// field.
		magnificationField.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Number    value;
				
				value = (Number)magnificationField.getValue();
				if (value != null) {
					double magnification;
					
					magnification = value.doubleValue();
					if (magnification > 0) {
						imageCanvas.setMagnification(magnification);
					}
				}
			}
		});
		
		ImagingPixmap     image = imageCanvas.getSourceImage();
		final JLabel      imageSizes = new JLabel();
		// The canvas may not have an image yet; the label then starts empty and is filled later by
		// the "image" listener below.
		if (image != null) {
			updateImageSizesLabel(imageSizes, image);
		}
		imageSizes.setBackground(Color.lightGray);
		imageSizes.setOpaque(true);
		imageSizes.setBorder(INFO_LABEL_BORDER);
		
		docInfos.add(magnificationField, new GridBagConstraints(docColumn++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		docInfos.add(imageSizes, new GridBagConstraints(docColumn++, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 2, 0, 0), 0, 0));

		final JLabel   memory = new JLabel(createMemoryString());
		
		memory.setBackground(Color.lightGray);
		memory.setOpaque(true);
		memory.setBorder(INFO_LABEL_BORDER);
		
		// Fires every 1000 ms on the event thread; it stops once the closed editor has dropped the
		// label.
		final Timer memoryTimer = new Timer(1000, null);
		memoryTimer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (!memory.isDisplayable()) {
					memoryTimer.stop();
				} else {
					memory.setText(createMemoryString());
				}
			}
		});
		memoryTimer.start();
		
		// The glue in column 2 is the only cell with horizontal weight, so it takes all spare
		// width and pushes the memory label to the right edge; weighty 1 with VERTICAL fill
		// stretches the labels to the row height.
		docInfos.add(Box.createHorizontalGlue(), new GridBagConstraints(docColumn++, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		docInfos.add(memory, new GridBagConstraints(docColumn++, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 2, 0, 0), 0, 0));

		docInfos.setBorder(BorderFactory.createEmptyBorder(3,2,2,2));
		
		// Listens to every canvas property and filters by name. Writing the new magnification into
		// the field also triggers the field's "value" listener above.
		imageCanvas.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("magnification".equals(evt.getPropertyName())) {
					magnificationField.setValue(new Double(imageCanvas.getMagnification()));
				} else if ("image".equals(evt.getPropertyName())) {
					ImagingPixmap     image = imageCanvas.getSourceImage();
					if (image != null) {
						updateImageSizesLabel(imageSizes, image);
					}
				}
			}
		});
		
		return docInfos;
	}
	
	private String createMemoryString() {
		// Runs a collection and finalization before reading the counters, so the used figure
		// leaves out collectable garbage; with the timer this happens once a second on the event
		// thread.
		Runtime.getRuntime().gc();
		Runtime.getRuntime().runFinalization();
		long		total = Runtime.getRuntime().totalMemory();
		// Used is total minus free, and both are whole megabytes by integer division: total
		// 268435456 and free 100663296 give 160 and 256 as the two message arguments.
		return bundleHelper.getStringFromBundle("imagecouch.window.memoryusage.label", new Object[] { new Long((total - Runtime.getRuntime().freeMemory()) / 1048576), new Long(total / 1048576) } );
	}
	
	private void updateImageSizesLabel(JLabel imageSizes, ImagingPixmap image) {
		StringBuffer      		stringBuffer = new StringBuffer();
		// Text is width "x" height, a space, then the color space name and the color depth
		// separated by a slash.
		stringBuffer.append(image.getWidth()).append("x").append(image.getHeight());
		stringBuffer.append(" ");
		stringBuffer.append(ImagingPixmap.getColorSpaceName(image.getColorSpace())).append("/");
		stringBuffer.append(image.getColorDepth());
		imageSizes.setText(stringBuffer.toString());
	}
}
