/*
 * Builds the filter tool panel. A combo box of filter descriptors sets the range and visibility of
 * a radius slider and a strength slider, and Apply runs the chosen filter on the canvas's source
 * image. With live preview checked, a value change on either slider queues an UpdateView on the
 * event thread; it waits until the slider drag ends, renders on a worker thread into the canvas's
 * display image, and repeats until the settings stop changing. The updateView field gates these
 * slider-driven chains, and the synchronized updateView method keeps preview and final renders
 * from overlapping.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.LabeledSlider;
import com.norridex.cumulus.CumulusException;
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

public class FilterTask implements Task
{
	/**
	 * Static, so the labels in FILTERS are looked up once, when the class loads.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(FilterTask.class.getClassLoader(), "imagecouch");

	/**
	 * Radius bounds are raw slider integers that the radius converter divides for display. With
	 * 10.0, AVERAGE spans 5..1000, shown as 0.5..100.0, and starts at 10, shown as 1.0. Strength
	 * is later divided by 100, so SHARP's initial 50 reaches the filter as 0.5. When a flag is
	 * false, the combo listener hides that slider and applies none of its numbers.
	 */
	private static final FilterDescriptor[] FILTERS = new FilterDescriptor[] {
		new FilterDescriptor(		ImagingPixmap.Filter.AVERAGE,
									bundleHelper.getStringFromBundle("imagecouch.actions.filter.mode.average.label"),
									true, 					// Use Radius
									false, 					// Use Strength
									5,						// Min Radius
									1000,					// Max Radius
									10,						// Initial Radius > 0..Max
									10.0,					// Radius Converter
									0,						// Min Strength
									0,						// Max Strength
									0),						// Initial Strength
		new FilterDescriptor(		ImagingPixmap.Filter.MEDIAN,
									bundleHelper.getStringFromBundle("imagecouch.actions.filter.mode.median.label"),
									true, 					// Use Radius
									false, 					// Use Strength
									5,						// Min Radius
									100,					// Max Radius
									5,						// Initial Radius > 0..Max
									10.0,					// Radius Converter
									0,						// Min Strength
									0,						// Max Strength
									1),						// Initial Strength
		new FilterDescriptor(		ImagingPixmap.Filter.GAUSS,
									bundleHelper.getStringFromBundle("imagecouch.actions.filter.mode.gauss.label"),
									true, 					// Use Radius
									false, 					// Use Strength
									5,						// Min Radius
									1000,					// Max Radius
									10,						// Initial Radius > 0..Max
									10.0,					// Radius Converter
									0,						// Min Strength
									0,						// Max Strength
									0),						// Initial Strength
		new FilterDescriptor(		ImagingPixmap.Filter.SHARP,
									bundleHelper.getStringFromBundle("imagecouch.actions.filter.mode.sharp.label"),
									true, 					// Use Radius
									true, 					// Use Strength
									5,						// Min Radius
									1000,					// Max Radius
									10,						// Initial Radius > 0..Max
									10.0,					// Radius Converter
									0,						// Min Strength
									100,					// Max Strength
									50),					// Initial Strength
		new FilterDescriptor(		ImagingPixmap.Filter.UNSHARP,
									bundleHelper.getStringFromBundle("imagecouch.actions.filter.mode.unsharp.label"),
									true, 					// Use Radius
									true, 					// Use Strength
									5,						// Min Radius
									1000,					// Max Radius
									10,						// Initial Radius > 0..Max
									10.0,					// Radius Converter
									0,						// Min Strength
									100,					// Max Strength
									50),					// Initial Strength
		new FilterDescriptor(		ImagingPixmap.Filter.ADD_NOISE,
									bundleHelper.getStringFromBundle("imagecouch.actions.filter.mode.addnoise.label"),
									false, 					// Use Radius
									true, 					// Use Strength
									0,						// Min Radius
									0,						// Max Radius
									0,						// Initial Radius > 0..Max
									1.0,					// Radius Converter
									0,						// Min Strength
									100,					// Max Strength
									50)						// Initial Strength
	};

	/**
	 * Non-null while a preview is pending or rendering. The slider listeners schedule nothing
	 * while it is set, and it is cleared on the event thread after rendering.
	 */
	private volatile UpdateView updateView = null;
	/**
	 * Read by every listener and by updateView, which also uses its text to show that a preview is
	 * rendering.
	 */
	private JCheckBox livePreview;

	/**
	 * The preview path writes only into the display image, so handing the canvas its own source
	 * image again drops the preview.
	 */
	public void unload(ImageCouch imageCouch)
	{
		ImagingPixmapCanvas imageCanvas = imageCouch.getCanvasContainer().getImageCanvas();
		ImagingPixmap imagingPixmap = imageCanvas.getSourceImage();
		imageCanvas.setSrcImage(imagingPixmap);
	}	// End method unload()

	public JPanel getPanel(final ImageCouch imageCouch)
		throws CumulusException
	{
		JPanel cropPanel = new JPanel(new GridBagLayout());
		
		// Column 0 Row 0
		int row = 0;
		final JComboBox filterBox	 =	new JComboBox(FILTERS);
		
		// Cleared before any item listener exists, so the setSelectedIndex(0) made after
		// registration is a real change. That change fires SELECTED and configures the sliders for
		// the first filter.
		filterBox.setSelectedIndex(-1);
		cropPanel.add(
			filterBox,
			new GridBagConstraints(
				0, row++,
				1, 1,
				1.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 10, 5, 10),
				0, 0));

		// Column 0 Row 1
		final LabeledSlider radiusSlider = new LabeledSlider(
							new DynamicDoubleValueConverter(10),
							bundleHelper.getStringFromBundle("imagecouch.actions.filter.radius"), 5, 5, 500, 10, true, true);
		cropPanel.add(radiusSlider,
			new GridBagConstraints(
				0, row++,
				1, 1,
				1.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5),
				0, 0));

			// Column 0 Row 2
			final LabeledSlider strengthSlider = new LabeledSlider(
												new DynamicIntValueConverter(),
												bundleHelper.getStringFromBundle("imagecouch.actions.filter.strength"), 5, 1, 100, 1, true);
			cropPanel.add(strengthSlider,
				new GridBagConstraints(
					0, row++,
					1, 1,
					1.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 5, 5, 5),
					0, 0));

		// Column 0 Row 3
		livePreview = new JCheckBox(bundleHelper.getStringFromBundle("imagecouch.actions.filter.livepreview"));
		cropPanel.add(livePreview,
			new GridBagConstraints(
				0, row++,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0, 0));

		
		// A committed radius value schedules a preview only when live preview is on and no
		// UpdateView is pending. Changes that arrive while one is pending are caught by its state
		// check instead of being queued again. The radius JSlider is passed so that UpdateView can
		// wait out drags on it.
		radiusSlider.getTextField().addPropertyChangeListener("value", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (livePreview.isSelected() && updateView == null)
				{
					updateView = new UpdateView(imageCouch, filterBox, strengthSlider, radiusSlider, radiusSlider.getSlider()); 
					SwingUtilities.invokeLater(updateView);
				}
			}
		});

		strengthSlider.getTextField().addPropertyChangeListener("value", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (livePreview.isSelected()  && updateView == null)
				{
					updateView = new UpdateView(imageCouch, filterBox, strengthSlider, radiusSlider, strengthSlider.getSlider()); 
					SwingUtilities.invokeLater(updateView);
				}
			}
		});

		// Checking renders one preview at once on a plain thread, outside the updateView gate.
		// Unchecking restores the unfiltered image through unload.
		livePreview.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (livePreview.isSelected())
				{
					new Thread(new Runnable()
					{
						public void run()
						{
							updateView(imageCouch, radiusSlider, strengthSlider, filterBox, true);
						}
					}).start();
				}
				else
				{
					unload(imageCouch);
				}
			}
		});

		filterBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// A combo change also fires DESELECTED for the old item; handling only SELECTED
				// configures the sliders once per change.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					FilterDescriptor filterDescriptor = (FilterDescriptor) filterBox.getSelectedItem();
					boolean hasRadius = filterDescriptor.isHasRadius();
					radiusSlider.setVisible(hasRadius);
					if (hasRadius)
					{
						JSlider jSlider = radiusSlider.getSlider();
						// Minimum, then maximum, then value. Switching from AVERAGE (5..1000) to
						// MEDIAN first narrows the range to 5..100, then sets the initial value 5
						// inside it.
						jSlider.setMinimum(filterDescriptor.getMinRadius());
						jSlider.setMaximum(filterDescriptor.getMaxRadius());
						jSlider.setValue(filterDescriptor.getInitialRadiusValue());
						((DynamicDoubleValueConverter) radiusSlider.getValueConvertor()).setConvertValue(filterDescriptor.getRadiusConverter());
					}
					
					// A hidden strength slider keeps its last value, and updateView still reads
					// that value.
					boolean hasStrength = filterDescriptor.isHasStrength();
					strengthSlider.setVisible(hasStrength);
					if (hasStrength)
					{
						JSlider jSlider = strengthSlider.getSlider();
						jSlider.setMinimum(filterDescriptor.getMinStrength());
						jSlider.setMaximum(filterDescriptor.getMaxStrength());
						jSlider.setValue(filterDescriptor.getInitialStrengthValue());
					}
				}
			}
		});

		// Default
		filterBox.setSelectedIndex(0);

		// Runs updateView with preview off on the event thread, so the source image itself is
		// filtered before CHANGED is reported. Because updateView is synchronized, Apply first
		// waits for any preview render that is still running.
		final JButton applyButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.apply"));
		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateView(imageCouch, radiusSlider, strengthSlider, filterBox, false);
				imageCouch.setToolCompleted(ImageCouch.ImageState.CHANGED);
			}
		});

		final JButton cancelButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.cancel"));
		// Same restore steps as unload, then reports DONT_KNOW so the image counts as unchanged.
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ImagingPixmapCanvas imageCanvas = imageCouch.getCanvasContainer().getImageCanvas();
				ImagingPixmap imagingPixmap = imageCanvas.getSourceImage();
				imageCanvas.setSrcImage(imagingPixmap);

				imageCouch.setToolCompleted(ImageCouch.ImageState.DONT_KNOW);
			}
		});

		// Row 4
		JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] { applyButton, cancelButton });

		cropPanel.add(buttons,
			new GridBagConstraints(
				0, row++,
				4, 1,
				0.0, 0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0, 0));

		return cropPanel;
	}	// End getPanel()
	
	/**
	 * Radius is the text field's display value, so slider 25 with converter 10 gives 2.5; strength
	 * 50 becomes 0.5. Preview filters into the display image and leaves the source alone, with
	 * label changes queued before and after. Otherwise the source is filtered in place. Callers
	 * run on worker threads and, for Apply, on the event thread.
	 */
	private synchronized void updateView(ImageCouch imageCouch, LabeledSlider radiusSlider, LabeledSlider strengthSlider, final JComboBox filterBox, boolean preview)
	{
		ImagingPixmapCanvas imageCanvas = imageCouch.getCanvasContainer().getImageCanvas();
		final ImagingPixmap imagingPixmap = imageCanvas.getSourceImage();
		
		double radius = ((Number) radiusSlider.getTextField().getValue()).doubleValue();
		double strength = ((Number) strengthSlider.getTextField().getValue()).doubleValue() / 100.0;
		final FilterDescriptor filterDescriptor = (FilterDescriptor) filterBox.getSelectedItem();
		
		if (preview)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					livePreview.setText(bundleHelper.getStringFromBundle("imagecouch.actions.filter.livepreview.rendering"));
				}
			});
			// Runs on the calling thread, so on a worker thread the event thread can paint the
			// rendering label meanwhile.
			imagingPixmap.filter(filterDescriptor.getFilter(), radius, strength, imageCanvas.getDisplayImage());
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					livePreview.setText(bundleHelper.getStringFromBundle("imagecouch.actions.filter.livepreview"));
				}
			});
		}
		else
		{
			imagingPixmap.filter(filterDescriptor.getFilter(), radius, strength);
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// Queued because this method may run off the event thread.
					imageCanvas.setSrcImage(imagingPixmap);
				}
			});
		}

		// invokeLater runs tasks in order, so the repaint follows the label or setSrcImage updates
		// queued above.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				imageCanvas.repaint();
			}
		});
	}
	
	/**
	 * One combo entry's read-only settings; toString returns the label, which JComboBox displays.
	 */
	private static class FilterDescriptor
	{
		private ImagingPixmap.Filter	filter;
		private String					filterName;
		private boolean					hasRadius;
		private boolean					hasStrength;
		private int						minRadius;
		private int						maxRadius;
		private int						minStrength;
		private double					radiusConverter;
		private int						maxStrength;
		private int						initialRadiusValue;
		private int						initialStrengthValue;
		
		public FilterDescriptor(ImagingPixmap.Filter filter, String filterName, boolean hasRadius, boolean hasStrength, int minRadius, int maxRadius, int initialRadiusValue, double radiusConverter, int minStrength, int maxStrength, int initialStrengthValue)
		{
			this.filter				= filter;
			this.initialStrengthValue		= initialStrengthValue;
			this.initialRadiusValue		= initialRadiusValue;
			this.filterName			= filterName;
			this.hasRadius			= hasRadius;
			this.hasStrength		= hasStrength;
			this.maxRadius			= maxRadius;
			this.radiusConverter	= radiusConverter;
			this.maxStrength		= maxStrength;
			this.minRadius			= minRadius;
			this.minStrength		= minStrength;
		}	// End constructor

		public ImagingPixmap.Filter getFilter()
		{
			return filter;
		}

		public String getFilterName()
		{
			return filterName;
		}

		public boolean isHasRadius()
		{
			return hasRadius;
		}

		public boolean isHasStrength()
		{
			return hasStrength;
		}

		public int getMaxRadius()
		{
			return maxRadius;
		}

		public int getMaxStrength()
		{
			return maxStrength;
		}

		public int getMinRadius()
		{
			return minRadius;
		}

		public int getMinStrength()
		{
			return minStrength;
		}

		public double getRadiusConverter()
		{
			return radiusConverter;
		}

		public int getInitialRadiusValue()
		{
			return initialRadiusValue;
		}

		public int getInitialStrengthValue()
		{
			return initialStrengthValue;
		}

		public String toString()
		{
			return filterName;
		}
	}

	/**
	 * Maps slider positions to display values by dividing, e.g. 25 / 10.0 = 2.5. It maps back by
	 * multiplying and truncating, so 2.57 becomes 25. The divisor is mutable so the combo listener
	 * can set each filter's radius converter on the same slider.
	 */
	private static class DynamicDoubleValueConverter implements LabeledSlider.ValueConvertor
	{
		private double convertValue = 10;

		public DynamicDoubleValueConverter(double convertValue)
		{
			this.convertValue = convertValue;
		}

		public double getConvertValue()
		{
			return convertValue;
		}

		public void setConvertValue(double convertValue)
		{
			this.convertValue = convertValue;
		}

		public Object getDisplayValue(int sliderValue)
		{
			return new Double(sliderValue / convertValue);
		}

		public int getSliderValue(Object displayValue)
		{
			return (int) (((java.lang.Number) displayValue).doubleValue() * convertValue);
		}
		
	}	// End class DynamicDoubleValueConverter
	
	/**
	 * Identity mapping for strength; intValue truncates a typed 42.9 to 42.
	 */
	private static class DynamicIntValueConverter implements LabeledSlider.ValueConvertor
	{
		public Object getDisplayValue(int sliderValue)
		{
			return sliderValue;
		}

		public int getSliderValue(Object displayValue)
		{
			return ((Number) displayValue).intValue();
		}
		
	}	// End class DynamicIntValueConverter

	/**
	 * One pending live-preview request, run on the event thread. While its slider is being
	 * dragged, it queues itself again every 100 ms. After the drag it renders on a new thread,
	 * then compares a settings snapshot taken before the render with the current settings.
	 */
	private class UpdateView implements Runnable
	{
		private ImageCouch imageCouch;
		private JComboBox filterBox;
		private LabeledSlider strengthSlider;
		private LabeledSlider radiusSlider;
		private JSlider slider;

		private UpdateView(	ImageCouch imageCouch,
							JComboBox filterBox,
							LabeledSlider strengthSlider,
							LabeledSlider radiusSlider,
							JSlider slider)
		{
			this.imageCouch		= imageCouch;
			this.filterBox		= filterBox;
			this.strengthSlider	= strengthSlider;
			this.radiusSlider	= radiusSlider;
			this.slider			= slider;
		}
		/**
		 * Radius value, strength value and filter index joined by spaces. Any change to one of
		 * them changes the string.
		 */
		private String previewState()
		{
			return radiusSlider.getTextField().getValue() + " " + strengthSlider.getTextField().getValue() + " " + filterBox.getSelectedIndex();
		}
		public void run()
		{
			if (!slider.getValueIsAdjusting())
			{
				new Thread(new Runnable()
				{
					public void run()
					{
						final String state = previewState();
						updateView(imageCouch, radiusSlider, strengthSlider, filterBox, true);
						// Cleared only after rendering, so value changes that arrive during a
						// render schedule no new preview; instead the render is repeated.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								// isShowing stops the loop once the panel is gone, and isSelected
								// stops it once preview is unchecked; either way the gate is
								// cleared.
								if (!livePreview.isShowing() || !livePreview.isSelected() || state.equals(previewState()))
									updateView = null;
								else
									UpdateView.this.run();
							}
						});
					}
				}).start();
			}
			else
			{
				// Still dragging: check again shortly
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							// An interrupt only ends the wait early; the request is queued again
							// either way.
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
						SwingUtilities.invokeLater(UpdateView.this);
					}
				}).start();
			}
		}
	}
}	// End class FilterTask
