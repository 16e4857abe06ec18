package com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.ImagingPixmapCanvas;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.cropsizes.CropSizesEditor;
import com.norridex.cumulus.ejp.imagecouch.utils.CropSizes;
import com.norridex.cumulus.utils.ImagingPixmap;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Crop tool. It switches the canvas into selection mode, so the area to keep is drawn, moved and
 * resized with the mouse, or given as a width and height, or taken from one of the stored crop
 * sizes ("WIDTHxHEIGHT" strings kept in the plug-in preferences and edited in CropSizesEditor).
 * Apply cuts the source image down to the selection, clipped to the image.
 */
public class CropTask implements Task
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(CropTask.class.getClassLoader(), "imagecouch");

	/**
	 * A stored crop size: width, 'x' and height, e.g. "800x600". Blanks and a capital X are
	 * tolerated when the user types one in the sizes editor.
	 */
	private static final Pattern SIZE_PATTERN = Pattern.compile("\\s*(\\d{1,9})\\s*[xX]\\s*(\\d{1,9})\\s*");

	private ImagingPixmapCanvas imageCanvas;
	private PropertyChangeListener selectionListener;

	/**
	 * Set while the task itself changes the selection or its own fields, so the listeners do not
	 * write the change back a second time.
	 */
	private boolean inChange = false;

	public JPanel getPanel(final ImageCouch imageCouch)
	{
		imageCanvas = imageCouch.getCanvasContainer().getImageCanvas();
		final ImagingPixmap srcImage = imageCanvas.getSourceImage();
		final CropSizes cropSizes = imageCouch.getPreferences().getCropSizes();

		JPanel cropPanel = new JPanel(new GridBagLayout());
		int row = 0;
		if (srcImage == null)
		{
			// Nothing loaded, nothing to crop.
			return cropPanel;
		}
		final int imageWidth = srcImage.getWidth();
		final int imageHeight = srcImage.getHeight();

		// Row 0: the stored sizes, with "free selection" first
		cropPanel.add(new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.crop.size")),
			new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 0, 0, 0), 0, 0));
		final DefaultComboBoxModel sizesModel = new DefaultComboBoxModel();
		fillSizes(sizesModel, cropSizes);
		final JComboBox sizeChooser = new JComboBox(sizesModel);
		cropPanel.add(sizeChooser,
			new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 10, 0, 0), 0, 0));

		// Row 1: opens the sizes editor
		final JButton editSizesButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.actions.crop.sizeseditor"));
		cropPanel.add(editSizesButton,
			new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(3, 10, 0, 0), 0, 0));

		// Rows 2 and 3: the size of the selection in image pixels
		Rectangle selection = imageCanvas.getSelection();
		final JSpinner widthField = new JSpinner(new SpinnerNumberModel(
			selection != null ? clamp(selection.width, 1, imageWidth) : imageWidth, 1, imageWidth, 1));
		final JSpinner heightField = new JSpinner(new SpinnerNumberModel(
			selection != null ? clamp(selection.height, 1, imageHeight) : imageHeight, 1, imageHeight, 1));
		cropPanel.add(new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.crop.width")),
			new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 0, 0, 0), 0, 0));
		cropPanel.add(widthField,
			new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 10, 0, 0), 0, 0));
		cropPanel.add(new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.crop.height")),
			new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(3, 0, 0, 0), 0, 0));
		cropPanel.add(heightField,
			new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 10, 0, 0), 0, 0));

		// Row 4: how to select
		cropPanel.add(new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.crop.hint")),
			new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 0, 0, 0), 0, 0));

		final JButton applyButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.apply"));
		applyButton.setEnabled(getCropArea(imageWidth, imageHeight) != null);

		sizeChooser.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!inChange)
				{
					int[] size = parseSize((String) sizeChooser.getSelectedItem());
					// The first entry (free selection) leaves the current selection as it is.
					if (sizeChooser.getSelectedIndex() > 0 && size != null)
					{
						select(size[0], size[1], imageWidth, imageHeight);
					}
				}
			}
		});

		editSizesButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				CropSizesEditor editor = new CropSizesEditor(imageCouch,
					bundleHelper.getStringFromBundle("imagecouch.actions.crop.sizeseditor.title"), true, cropSizes.getSizes());
				editor.showDialogAndKeepMinimumSize();
				if (editor.isDoneWithOk())
				{
					// Only well-formed sizes are kept, written the one way ("800x600"). They are
					// stored with the plug-in preferences when the editor window closes.
					cropSizes.clear();
					for (String entry : editor.getEntries())
					{
						int[] size = parseSize(entry);
						if (size != null)
						{
							cropSizes.addSize(size[0] + "x" + size[1]);
						}
					}
					inChange = true;
					try
					{
						fillSizes(sizesModel, cropSizes);
						sizeChooser.setSelectedIndex(0);
					}
					finally
					{
						inChange = false;
					}
				}
			}
		});

		ChangeListener sizeFieldListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (!inChange)
				{
					select(((Number) widthField.getValue()).intValue(), ((Number) heightField.getValue()).intValue(), imageWidth, imageHeight);
				}
			}
		};
		widthField.addChangeListener(sizeFieldListener);
		heightField.addChangeListener(sizeFieldListener);

		// Follows every selection change, from the mouse or from this task: the size fields show
		// the selection, the size chooser falls back to free selection when the selection no
		// longer has the chosen size, and Apply needs a selection inside the image.
		selectionListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				Rectangle area = getCropArea(imageWidth, imageHeight);
				applyButton.setEnabled(area != null);
				if (area != null && !inChange)
				{
					inChange = true;
					try
					{
						widthField.setValue(area.width);
						heightField.setValue(area.height);
						int[] size = parseSize((String) sizeChooser.getSelectedItem());
						if (sizeChooser.getSelectedIndex() > 0
							&& (size == null || size[0] != area.width || size[1] != area.height))
						{
							sizeChooser.setSelectedIndex(0);
						}
					}
					finally
					{
						inChange = false;
					}
				}
			}
		};
		imageCanvas.addPropertyChangeListener(ImagingPixmapCanvas.PROPERTY_SELECTION, selectionListener);

		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Rectangle area = getCropArea(imageWidth, imageHeight);
				if (area != null)
				{
					// The selection goes first: it is in the coordinates of the uncropped image.
					imageCanvas.setSelection(null);
					srcImage.crop(area.x, area.y, area.width, area.height);
					imageCanvas.setSrcImage(srcImage);
					imageCouch.setToolCompleted(ImageCouch.ImageState.CHANGED);
				}
			}
		});

		final JButton cancelButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// unload, called by setToolCompleted, drops the selection.
				imageCouch.setToolCompleted(ImageCouch.ImageState.DONT_KNOW);
			}
		});

		JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] { applyButton, cancelButton });
		cropPanel.add(buttons,
			new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(10, 0, 0, 0), 0, 0));

		// From now on a drag in the canvas draws a selection instead of panning.
		imageCanvas.setSelectionEnabled(true);
		return cropPanel;
	}

	/**
	 * Drops the selection and puts the canvas back into panning mode.
	 */
	public void unload(ImageCouch imageCouch)
	{
		if (imageCanvas != null)
		{
			if (selectionListener != null)
			{
				imageCanvas.removePropertyChangeListener(ImagingPixmapCanvas.PROPERTY_SELECTION, selectionListener);
				selectionListener = null;
			}
			imageCanvas.setSelection(null);
			imageCanvas.setSelectionEnabled(false);
			imageCouch.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Selects width x height pixels, both cut to the image size. The selection keeps its centre
	 * when there is one, else it is centred on the image, and it is moved inside the image.
	 */
	private void select(int width, int height, int imageWidth, int imageHeight)
	{
		width = clamp(width, 1, imageWidth);
		height = clamp(height, 1, imageHeight);
		Rectangle current = imageCanvas.getSelection();
		double centerX = current != null ? current.getCenterX() : imageWidth / 2.0;
		double centerY = current != null ? current.getCenterY() : imageHeight / 2.0;
		int x = clamp((int) Math.round(centerX - width / 2.0), 0, imageWidth - width);
		int y = clamp((int) Math.round(centerY - height / 2.0), 0, imageHeight - height);
		imageCanvas.setSelection(new Rectangle(x, y, width, height));
	}

	/**
	 * The selection clipped to the image, or null when there is no selection or it lies outside
	 * the image (a mouse selection may reach past the image edges).
	 */
	private Rectangle getCropArea(int imageWidth, int imageHeight)
	{
		Rectangle selection = imageCanvas.getSelection();
		if (selection == null)
		{
			return null;
		}
		Rectangle area = selection.intersection(new Rectangle(0, 0, imageWidth, imageHeight));
		return area.isEmpty() ? null : area;
	}

	/**
	 * The first entry stands for a free selection; the stored sizes follow in their own order.
	 */
	private static void fillSizes(DefaultComboBoxModel model, CropSizes cropSizes)
	{
		model.removeAllElements();
		model.addElement(bundleHelper.getStringFromBundle("imagecouch.actions.crop.size.free"));
		for (String size : cropSizes.getSizes())
		{
			if (parseSize(size) != null)
			{
				model.addElement(size);
			}
		}
	}

	/**
	 * Returns { width, height } of a "WIDTHxHEIGHT" string, or null when it is not one or a side is
	 * 0.
	 */
	static int[] parseSize(String size)
	{
		if (size == null)
		{
			return null;
		}
		Matcher matcher = SIZE_PATTERN.matcher(size);
		if (!matcher.matches())
		{
			return null;
		}
		int width = Integer.parseInt(matcher.group(1));
		int height = Integer.parseInt(matcher.group(2));
		return width > 0 && height > 0 ? new int[] { width, height } : null;
	}

	private static int clamp(int value, int min, int max)
	{
		return Math.max(min, Math.min(value, max));
	}
}
