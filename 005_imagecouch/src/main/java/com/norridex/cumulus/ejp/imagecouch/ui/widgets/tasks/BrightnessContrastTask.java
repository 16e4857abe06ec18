/*
 * Builds the brightness/contrast, gamma and per-channel color panel for the image editor frame and
 * drives its live preview. getPanel must run first: it captures the frame's canvas and source
 * pixmap, and it wires a mode chooser that shows one of three sub-panels. While live preview is
 * checked, slider and checkbox changes queue a single UpdateView on the event thread. That update
 * waits out slider drags, then renders on a worker thread through the synchronized updatePreview,
 * which draws into the canvas display image. Apply runs the same adjustment without a target and
 * reports the tool as completed; unload puts the captured pixmap back on the canvas.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.LabeledSlider;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.ImagingPixmapCanvas;
import com.norridex.cumulus.utils.ImagingPixmap;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

/**
 * Provides a widget for adjusting brightness and contrast.
 *
 */
public class BrightnessContrastTask implements Task {
	/**
	 * Shared by all instances; the "imagecouch" bundle is resolved through this class's loader and
	 * supplies every label text used below.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(BrightnessContrastTask.class.getClassLoader(), "imagecouch");

	private ImageCouch imageCouch;
	/**
	 * One slider per channel of the source color space, in channel order: three for RGB, RGBA and
	 * Lab, four for CMYK, one for gray, gray-alpha and line art. Its length sets the size of the
	 * colors array in updatePreview.
	 */
	private LabeledSlider[] colorSliders;
	private LabeledSlider brightnessSlider;
	private LabeledSlider contrastSlider;
	private JCheckBox preserveColorsBC;
	private LabeledSlider gammaSlider;
	private JCheckBox preserveColorsGamma;

	/**
	 * Source pixmap captured in getPanel. Previews read from it into the canvas display image, and
	 * unload sets it back as the canvas source.
	 */
	private ImagingPixmap imagingPixmap;
	private ImagingPixmapCanvas imageCanvas;
	private JCheckBox livePreview;

	/**
	 * Null means no preview update is pending. It is set by the value and checkbox listeners and
	 * cleared on the event thread after rendering.
	 */
	private volatile UpdateView updateView = null;

	/**
	 * Returns the control panel for adjusting brightness and contrast.
	 *
	 * @param imageCouch	the parent frame
	 *
	 * @return	the control panel for adjusting brightness and contrast
	 */
	public JPanel getPanel(final ImageCouch imageCouch) {
		// These three assignments fill fields that every listener, previewState and updatePreview
		// read, so nothing else here works before getPanel has run.
		this.imageCouch = imageCouch;
		imageCanvas = imageCouch.getCanvasContainer().getImageCanvas();
		imagingPixmap = imageCanvas.getSourceImage();

		// Create a panel for adjusting brightness and contrast.
		JPanel cropPanel = new JPanel(new GridBagLayout());

		int row = 0;

		// Item order fixes the mode numbers used throughout: 0 brightness/contrast, 1 gamma, 2
		// colors.
		final JComboBox modeChooser = new JComboBox(
			new Object[] {
					bundleHelper.getStringFromBundle("imagecouch.actions.brightness.mode.brightness"),
					bundleHelper.getStringFromBundle("imagecouch.actions.brightness.mode.gamma"),
					bundleHelper.getStringFromBundle("imagecouch.actions.brightness.mode.colors"),
			});
		// A combo box built from an array starts with its first item selected. Clearing the
		// selection before the listener is attached makes the later setSelectedIndex(0) a real
		// change, so the listener fires and hides the other two panels.
		modeChooser.setSelectedIndex(-1);
		cropPanel.add(modeChooser,
		              new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
		                                     GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));

		// The colors panel depends on the pixmap's color space, so it needs imagingPixmap set
		// above.
		final JPanel brightnessContrastPanel = createBrightnessContrastPanel();
		final JPanel gammaPanel = createGammaPanel();
		final JPanel colorsPanel = createColorsPanel(imagingPixmap);
		cropPanel.add(brightnessContrastPanel,
		              new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
		                                     GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		cropPanel.add(gammaPanel,
		              new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
		                                     GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		cropPanel.add(colorsPanel,
			          new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
			                                 GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		modeChooser.addItemListener
			(new ItemListener() {
				 public void itemStateChanged(ItemEvent e) {
					 // A selection change also delivers a DESELECTED event for the old item; only
					 // the SELECTED one is acted on.
					 if (e.getStateChange() == ItemEvent.SELECTED) {
						 int index = modeChooser.getSelectedIndex();
						 // Exactly one sub-panel is visible at a time, matching the chosen index.
						 brightnessContrastPanel.setVisible(index == 0);
						 gammaPanel.setVisible(index == 1);
						 colorsPanel.setVisible(index == 2);
						 // livePreview is still null during the initial setSelectedIndex(0)
						 // because the checkbox is created afterwards, so that first event renders
						 // nothing. Later mode switches render directly on the event thread,
						 // outside the updateView coalescing.
						 if (livePreview != null && livePreview.isSelected())
							 updatePreview(index, true);
					 }
				 }
			 }
		    );

		modeChooser.setSelectedIndex(0);

		livePreview = new JCheckBox(bundleHelper.getStringFromBundle("imagecouch.actions.brightness.livepreview"));
		livePreview.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Turning live preview on renders the current mode once on a new thread,
					// keeping the event thread free during the render. Turning it off restores the
					// unmodified source image through unload.
					if (livePreview.isSelected()) {
						Thread thread = new Thread(new Runnable() {
								public void run() {
									updatePreview(modeChooser.getSelectedIndex(), true);
								}
							});
						thread.start();
					}
					else {
						unload(imageCouch);
					}
				}
			}
		    );
		cropPanel.add(livePreview,
		              new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
		                                     GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JButton applyButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.apply"));
		applyButton.addActionListener
			(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 // Runs the adjustment on the event thread with preview false, so the adjusted
					 // pixmap is handed back to the canvas. Because updatePreview is synchronized,
					 // this waits for any background preview render to finish first.
					 updatePreview(modeChooser.getSelectedIndex(), false);
					 // CHANGED marks the image as modified; Cancel below reports DONT_KNOW without
					 // rendering anything.
					 imageCouch.setToolCompleted(ImageCouch.ImageState.CHANGED);
				 }
			 }
		    );
		JButton cancelButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.cancel"));
		cancelButton.addActionListener
			(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					imageCouch.setToolCompleted(ImageCouch.ImageState.DONT_KNOW);
				 }
			 }
		    );
		JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] { applyButton, cancelButton });
		cropPanel.add(buttons, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
		                                              GridBagConstraints.NONE, new Insets(5, 0, 0, 0),
		                                              0, 0));

		return cropPanel;
	}

	/**
	 * Returns a panel for adjusting colors based on the image color space.
	 *
	 * @return	a panel for adjusting colors
	 */
	private JPanel createColorsPanel(ImagingPixmap imagingPixmap) {
		JPanel bc = new JPanel(new GridBagLayout());
		int row = 0;

		// Maps slider positions to signed display values: position 100 shows 0, 0 shows -100 and
		// 200 shows 100. updatePreview divides the display value by 100, so each channel factor
		// ends up between -1.0 and 1.0.
		LabeledSlider.ValueConvertor percentValueConvertor =
			new LabeledSlider.ValueConvertor() {
				public Object getDisplayValue(int sliderValue) {
					return new Double(sliderValue - 100);
				}

				public int getSliderValue(Object displayValue) {
					return ((Number)displayValue).intValue() + 100;
				}
			};

		// Alpha variants reuse the RGB and gray layouts, so the alpha channel gets no slider of
		// its own.
		ImagingPixmap.ColorSpace colorSpace = imagingPixmap.getColorSpace();
		switch (colorSpace) {
			case LINEART:
				colorSliders = new LabeledSlider[1];
				colorSliders[0] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.lineart.black"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[0],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				break;

			case Lab:
				colorSliders = new LabeledSlider[3];
				colorSliders[0] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.lab.lightness"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[0],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				colorSliders[1] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.lab.a"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[1],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				colorSliders[2] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.lab.b"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[2],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				break;

			case CMYK:
				colorSliders = new LabeledSlider[4];
				colorSliders[0] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.cmyk.c"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[0],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				colorSliders[1] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.cmyk.m"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[1],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				colorSliders[2] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.cmyk.y"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[2],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				colorSliders[3] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.cmyk.k"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[3],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				break;

			case RGBA:
			case RGB:
				colorSliders = new LabeledSlider[3];
				colorSliders[0] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.rgb.r"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[0],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				colorSliders[1] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.rgb.g"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[1],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				colorSliders[2] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.rgb.b"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[2],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				break;

			case GRAYA:
			case GRAYSCALE:
				colorSliders = new LabeledSlider[1];
				colorSliders[0] = new LabeledSlider(percentValueConvertor,
						bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.gray.gray"),
						5, 0, 200, 100, true);
				bc.add(colorSliders[0],
				       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				break;
		}

		// Live-preview trigger for mode 2. It queues an UpdateView on the event thread only when
		// none is pending; changes that arrive while one is pending are caught when that update
		// compares states after rendering.
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (livePreview.isSelected() && updateView == null) {
						updateView = new UpdateView(2, colorSliders);
						SwingUtilities.invokeLater(updateView);
					}
				}
			};

		// Each slider's text field is watched for its "value" property rather than the slider
		// itself, and all channels share one listener.
		for (int i = 0; i < colorSliders.length; ++i) {
			LabeledSlider colorSlider = colorSliders[i];
			colorSlider.getTextField().addPropertyChangeListener("value", propertyChangeListener);
		}

		return bc;
	}

	/**
	 * Returns a panel for adjusting the ImagingPixmap brightness and contrast.
	 *
	 * @return	a panel for adjusting the ImagingPixmap brightness and contrast
	 */
	private JPanel createBrightnessContrastPanel() {
		JPanel bc = new JPanel(new GridBagLayout());
		int row = 0;

		// Same signed mapping as the colors panel. Brightness and contrast show -100 to 100, with
		// 0 at position 100, and reach updatePreview as -1.0 to 1.0.
		LabeledSlider.ValueConvertor percentValueConvertor =
			new LabeledSlider.ValueConvertor() {
				public Object getDisplayValue(int sliderValue) {
					return new Double(sliderValue - 100);
				}

				public int getSliderValue(Object displayValue) {
					return ((Number)displayValue).intValue() + 100;
				}
			};

		brightnessSlider = new LabeledSlider(percentValueConvertor,
		                                     bundleHelper.getStringFromBundle("imagecouch.actions.brightness.brightness.brightness"),
		                                     5, 0, 200, 100, true);
		bc.add(brightnessSlider,
		       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
		                              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		contrastSlider = new LabeledSlider(percentValueConvertor,
		                                   bundleHelper.getStringFromBundle("imagecouch.actions.brightness.brightness.contrast"),
		                                   5, 0, 200, 100, true);
		bc.add(contrastSlider,
		       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
		                              GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		preserveColorsBC = new JCheckBox(bundleHelper.getStringFromBundle("imagecouch.actions.brightness.brightness.preservecolors"));
		bc.add(preserveColorsBC,
		       new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
		                              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Mode 0 trigger shared by both sliders. The UpdateView is given only the two sliders
		// because the checkbox has no drag state to wait on.
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (livePreview.isSelected() && updateView == null) {
                        updateView = new UpdateView(0, brightnessSlider, contrastSlider);
                        SwingUtilities.invokeLater(updateView);
					}
				}
			};
		brightnessSlider.getTextField().addPropertyChangeListener("value", propertyChangeListener);
		contrastSlider.getTextField().addPropertyChangeListener("value", propertyChangeListener);
		// Toggling the checkbox changes the mode 0 result, so it queues the same update as the
		// sliders do.
		preserveColorsBC.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (livePreview.isSelected() && updateView == null) {
						updateView = new UpdateView(0, brightnessSlider, contrastSlider);
						SwingUtilities.invokeLater(updateView);
					}
				}
			}
		);

		return bc;
	}

    /**
     * Runs one coalesced preview for a mode, posted to the event thread. The updateView field
     * stays set until the render finishes, so value changes arriving meanwhile schedule nothing
     * more; instead the render is repeated once it finishes.
     */
    private class UpdateView implements Runnable {
        /**
         * mode selects the branch in previewState and updatePreview; the sliders are consulted
         * only to detect an ongoing drag.
         */
        private int mode;
        private LabeledSlider[] sliders;

        private UpdateView(int mode, LabeledSlider... sliders) {
            this.mode = mode;
            this.sliders = sliders;
        }

        public void run() {
            // While any listed slider reports it is still adjusting, rendering is put off; the
            // loop stops at the first one found.
            boolean adjustingSlider = false;
            for (int i = 0; i < sliders.length && ! adjustingSlider; i++) {
                JSlider slider = sliders[i].getSlider();
                if (slider.getValueIsAdjusting()) {
                    adjustingSlider = true;
                }
            }

            if (!adjustingSlider) {
                Thread thread = new Thread(new Runnable() {
                        public void run() {
                            // Snapshot taken on the worker thread before rendering. If brightness
                            // moves from 10 to 20 during the render, the strings differ afterwards
                            // and the update runs again.
                            final String state = previewState(mode);
                            updatePreview(mode, true);
                            // Clearing this only after the render lets the next value change
                            // schedule a fresh update; changes made during the render repeat it.
                            SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        // The pending flag is cleared when the checkbox is hidden
                                        // or unchecked, or when nothing changed, which ends the
                                        // repeat loop. Otherwise run() is re-entered on the event
                                        // thread, repeating the drag check before rendering anew.
                                        if (!livePreview.isShowing() || !livePreview.isSelected() || state.equals(previewState(mode)))
                                            updateView = null;
                                        else
                                            UpdateView.this.run();
                                    }
                                });
                        }
                    });
                thread.start();
            }

            else {
                // Retry later while a slider is still being dragged.
                Thread thread = new Thread (new Runnable() {
                        public void run() {
                            try {
                                // Sleeping on a separate thread keeps the event thread responsive.
                                // An interrupt only shortens the wait.
                                Thread.sleep(100);
                            }
                            catch (InterruptedException e) { }

                            // The same instance is reposted, so updateView stays set and no
                            // listener can queue a second update while the drag lasts.
                            SwingUtilities.invokeLater(UpdateView.this);
                        }
                    });
                thread.start();
            }
        }
    }

	/**
	 * Returns a panel for adjusting gamma.
	 *
	 * @return	a panel for adjusting gamma
	 */
	private JPanel createGammaPanel() {
		JPanel bc = new JPanel(new GridBagLayout());
		int row = 0;

		// Gamma display is position / 100: position 100 shows 1.0, 250 shows 2.5 and 500 shows
		// 5.0. updatePreview passes this value to adjustGamma unscaled. The reverse mapping casts
		// to Double, so 2.5 maps back to 250.
		gammaSlider = new LabeledSlider(new LabeledSlider.ValueConvertor() {
						public Object getDisplayValue(int sliderValue) {
							return new Double((double)sliderValue / 100.);
						}

						public int getSliderValue(Object displayValue) {
							return (int)(((Double)displayValue) * 100.);
						}
					},
					bundleHelper.getStringFromBundle("imagecouch.actions.brightness.gamma.gamma"), 5, 0, 500, 100, true);
		bc.add(gammaSlider,
		       new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
		                              GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		preserveColorsGamma = new JCheckBox(bundleHelper.getStringFromBundle("imagecouch.actions.brightness.gamma.preservecolors"));
		bc.add(preserveColorsGamma,
		       new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
		                              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Mode 1 trigger, with the same coalescing as the other panels, watching only the gamma
		// slider for drags.
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (livePreview.isSelected() && updateView == null) {
                        updateView = new UpdateView(1, gammaSlider);
                        SwingUtilities.invokeLater(updateView);
					}
				}
			};
		gammaSlider.getTextField().addPropertyChangeListener("value", propertyChangeListener);
		// The preserve-colors toggle changes the gamma result, so it queues the same update as the
		// slider.
		preserveColorsGamma.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (livePreview.isSelected() && updateView == null) {
						updateView = new UpdateView(1, gammaSlider);
						SwingUtilities.invokeLater(updateView);
					}
				}
			}
		);

		return bc;
	}

	public void unload(ImageCouch imageCouch) {
		// Sets the pixmap captured in getPanel back as the canvas source; this runs when live
		// preview is unchecked.
		imageCanvas.setSrcImage(imagingPixmap);
	}

	private String previewState(int mode) {
		// Collects the values that determine a mode's render, used only to tell whether anything
		// changed during a render. If the fields hold Doubles, mode 0 with brightness 10, contrast
		// -5 and the box unchecked gives "10.0 -5.0 false". Any mode other than 0 or 1 falls
		// through to the colors branch, which leaves a trailing space.
		StringBuilder state = new StringBuilder();
		if (mode == 0)
			state.append(brightnessSlider.getTextField().getValue()).append(' ').append(contrastSlider.getTextField().getValue()).append(' ').append(preserveColorsBC.isSelected());
		else if (mode == 1)
			state.append(gammaSlider.getTextField().getValue()).append(' ').append(preserveColorsGamma.isSelected());
		else
			for (int i = 0; i < colorSliders.length; ++i)
				state.append(colorSliders[i].getTextField().getValue()).append(' ');
		return state.toString();
	}

	// Compute the new image...
	private synchronized void updatePreview(int mode, boolean preview) {
		// Synchronized on this task, so renders from worker threads, the mode chooser and Apply
		// run one at a time. The label change is posted to the event thread because this method
		// often runs on a worker thread.
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					livePreview.setText(bundleHelper.getStringFromBundle("imagecouch.actions.brightness.livepreview.rendering"));
				}
			});

		switch (mode) {
			case 0:
				// Display values become factors; for example, a brightness of 25 passes 0.25.
				double brightness = ((Number)brightnessSlider.getTextField().getValue()).doubleValue() / 100.;
				double contrast = ((Number)contrastSlider.getTextField().getValue()).doubleValue() / 100.;
				boolean preserveColors = preserveColorsBC.isSelected();

				// A preview writes into the canvas display image. Apply calls the overload without
				// a target, then on the event thread sets imagingPixmap again as the canvas
				// source.
				if (preview)
					imagingPixmap.adjustBrightnessContrast(brightness, contrast, preserveColors, imageCanvas.getDisplayImage());
				else {
					imagingPixmap.adjustBrightnessContrast(brightness, contrast, preserveColors);
					SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								imageCanvas.setSrcImage(imagingPixmap);
							}
						});
				}
				break;

			case 1:
				// The gamma display value is used as shown, for example 1.5, not divided by 100.
				double gamma = ((Number)gammaSlider.getTextField().getValue()).doubleValue();
				preserveColors = preserveColorsGamma.isSelected();

				if (preview)
					imagingPixmap.adjustGamma(gamma, preserveColors, imageCanvas.getDisplayImage());
				else {
					imagingPixmap.adjustGamma(gamma, preserveColors);
					SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								imageCanvas.setSrcImage(imagingPixmap);
							}
						});
				}
				break;

			case 2:
				// One factor per channel slider, in the order set by the color space switch.
				double[] colors = new double[colorSliders.length];
				for (int i = 0; i < colorSliders.length; ++i) {
					colors[i] = ((Number)colorSliders[i].getTextField().getValue()).doubleValue() / 100.;
				}

				if (preview)
					imagingPixmap.adjustColors(colors, imageCanvas.getDisplayImage());
				else {
					imagingPixmap.adjustColors(colors);
					SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								imageCanvas.setSrcImage(imagingPixmap);
							}
						});
				}
				break;
		}

		// invokeLater runs tasks in posting order, so the label reset and repaint come after any
		// setSrcImage posted above.
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					livePreview.setText(bundleHelper.getStringFromBundle("imagecouch.actions.brightness.livepreview"));
				}
			});

		// The repaint makes a preview written into the display image visible on the canvas.
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					imageCanvas.repaint();
				}
			});
	}
}
