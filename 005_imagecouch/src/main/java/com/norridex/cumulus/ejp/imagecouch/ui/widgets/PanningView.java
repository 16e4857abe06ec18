/*
 * Navigator panel with a thumbnail (PanningViewImage) on top and a row below it holding a zoom-out
 * button, a logarithmic slider and a zoom-in button, all acting on the container's canvas. The
 * buttons step the magnification along the fixed SCALES ladder, and the slider sets it to its
 * value divided by 100. The slider listener and the canvas "magnification" listener raise the
 * inChange flag while they forward a change, so each one's update does not bounce back through the
 * other.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.LogarithmicSlider;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class PanningView extends JPanel {
	/*
	 * Class Variables
	 */
	private static final Logger log = Logging.getLogger(PanningView.class);

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PanningView.class.getClassLoader(),	"imagecouch");
	/**
	 * Must stay sorted ascending, because both button handlers look values up with
	 * Arrays.binarySearch; a magnification counts as on the ladder only when it equals an entry
	 * exactly.
	 */
	private static final double[] SCALES = new double[] { 0.01, 0.02, 0.03, 0.04, 0.05, 0.0625, 0.0833, 0.125, 0.1667, 0.25, 0.3333, 0.5, 0.6667, 1, 2, 3, 4, 5, 6, 7, 8, 12, 16 };

	/*
	 * Instance Variables
	 */
	private PanningViewImage panningViewImage;
	private ImagingPixmapCanvasContainer imageCanvasContainer;

	/**
	 * True only while one listener is forwarding a change between the slider and the canvas.
	 */
	private boolean inChange = false;
	
	private ImagingPixmapCanvas imageCanvas;
	
	/*
	 * Construction/Setup
	 */
	public PanningView(ImagingPixmapCanvasContainer imageCanvasContainer, int minimumSize) {
		this.imageCanvasContainer = imageCanvasContainer;
		this.imageCanvas = imageCanvasContainer.getImageCanvas();
		// PanningViewImage reads the container's canvas and scroll pane in its constructor, and
		// both are built by the container's own constructor.
		this.panningViewImage = new PanningViewImage(imageCanvasContainer, minimumSize);
		initComponents();
	}

	/*
	 * Private/Protected Methods
	 */
	private void initComponents() {
		setLayout(new GridBagLayout());
		
		int row = 0;
		panningViewImage.setBorder(BorderFactory.createLoweredBevelBorder());
		add(panningViewImage, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2,2,0,2), 0, 0));
		JButton smallerButton = new JButton(bundleHelper.getImageIconFromBundle("imagecouch.window.area.navigator.panner.smaller.icon"));
		smallerButton.setBorder(null);
		smallerButton.setMargin(new Insets(0,0,0,0));
		smallerButton.setBorderPainted(false);
		smallerButton.setContentAreaFilled(false);
		smallerButton.setFocusPainted(false);
		smallerButton.setSize(18, 18);
		smallerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				double currentMagnification;
				int idx;

				currentMagnification = imageCanvas.getMagnification();
				// binarySearch returns the index on an exact match, otherwise minus the insertion
				// point minus one; Math.abs(idx) - 1 recovers the insertion point, the first
				// larger scale. Stepping back one gives the next smaller entry: 0.3 has insertion
				// point 10 (0.3333), so idx becomes 9 and 0.25 is set, and exact 1 at index 13
				// goes to 0.6667. At or below 0.01 idx ends at -1 and nothing happens.
				idx = Arrays.binarySearch(SCALES, currentMagnification);
				if (idx < 0) {
					idx = Math.abs(idx) - 1;
				}
				idx -= 1;
				if (idx > -1) {
					imageCanvas.setMagnification(SCALES[idx]);
				}
			}
		});
		add(smallerButton, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,0), 0, 0));

		// Scale = 0.01 - 16
		final LogarithmicSlider slider = new LogarithmicSlider(1, 1600, 100);
		// Slider values are hundredths of the magnification, so 1 to 1600 covers factors 0.01 to
		// 16, starting at 100 (factor 1).
		slider.setThumb(bundleHelper.getImageIconFromBundle("imagecouch.panningarea.slider.thumb.image").getImage());
		slider.setFocusable(false);
		// Only the width is fixed at 100 pixels; the height stays as the slider reports it.
		Dimension preferredSliderSize = slider.getPreferredSize();
		preferredSliderSize.width = 100;
		slider.setPreferredSize(preferredSliderSize);
		add(slider, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,0,2,0), 0, 0));

		JButton largerButton = new JButton(bundleHelper.getImageIconFromBundle("imagecouch.window.area.navigator.panner.larger.icon"));
		largerButton.setBorder(null);
		largerButton.setMargin(new Insets(0,0,0,0));
		largerButton.setBorderPainted(false);
		largerButton.setContentAreaFilled(false);
		largerButton.setFocusPainted(false);
		largerButton.setSize(18, 18);
		largerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				double currentMagnification;
				int idx;
				currentMagnification = imageCanvas.getMagnification();
				// An exact match moves to the next index, while a value that is not found already
				// lands on its insertion point, the next larger scale. For example, 0.3 goes to
				// index 10 (0.3333), and 16 or anything above it gives 23, which is past the end,
				// so nothing is set.
				idx = Arrays.binarySearch(SCALES, currentMagnification);
				if (idx < 0) {
					idx = Math.abs(idx) - 1;
				} else {
					idx += 1;
				}
				if (idx < SCALES.length) {
					imageCanvas.setMagnification(SCALES[idx]);
				}
			}
		});
		add(largerButton, new GridBagConstraints(2, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,0,2,2), 0, 0));

		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				if (!inChange) {
					inChange = true;
					// Converts hundredths back to a factor, so a slider value of 250 sets
					// magnification 2.5.
					imageCanvasContainer.getImageCanvas().setMagnification(slider.getValue() / 100.0);
					inChange = false;
				}
			}
		});

		imageCanvasContainer.getImageCanvas().addPropertyChangeListener("magnification", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (!inChange) {
					inChange = true;
					// The factor times 100 is truncated by intValue, so 0.0833 shows as 8. Because
					// inChange is set, the slider's change listener does not push that truncated
					// value back to the canvas.
					slider.setValue(new Double(imageCanvasContainer.getImageCanvas().getMagnification() * 100).intValue());
					inChange = false;
				}
			}
		});
	}	
}
