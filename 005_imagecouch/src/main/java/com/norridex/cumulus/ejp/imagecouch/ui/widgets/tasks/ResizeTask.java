/*
 * Builds the resize tool panel. The width and height fields start at the source image's size, and
 * while Keep proportions is checked, each edit to one field recomputes the other from the original
 * aspect ratio. The document listeners call updateFieldValues, whose inChange flag stops the
 * partner field's update from echoing back. Apply scales the source image in place and hands it to
 * the canvas; Cancel leaves the image untouched.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.ImagingPixmapCanvas;
import com.norridex.cumulus.utils.ImagingPixmap;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ResizeTask implements Task
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ResizeTask.class.getClassLoader(), "imagecouch");

	/**
	 * Set during one recomputation. Setting the partner field fires that field's own document
	 * listener, which would otherwise call back and rewrite the field being typed in.
	 */
	private boolean inChange = false;

	/**
	 * Nothing to undo, since the image changes only when Apply runs.
	 */
	public void unload(ImageCouch imageCouch)
	{
	}	// End method unload()

	public JPanel getPanel(final ImageCouch imageCouch)
	{
		final ImagingPixmapCanvas imageCanvas = imageCouch.getCanvasContainer().getImageCanvas();
		final ImagingPixmap srcImage = imageCanvas.getSourceImage();

		JPanel resizePanel = new JPanel(new GridBagLayout());
		
		// Column 0 Row 0
		int row = 0;
		// Width over height at panel build, e.g. 800 x 600 gives 1.333. It is computed only here,
		// so rounding in the fields cannot drift the ratio.
		final double proportions = (double) srcImage.getWidth() / srcImage.getHeight();

		JLabel width = new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.resize.width"));
		resizePanel.add(width,
			new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 0, 0, 0),
				0, 0));

		final JFormattedTextField widthField = new JFormattedTextField(srcImage.getWidth());
		widthField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		
		resizePanel.add(widthField,
			new GridBagConstraints(
				1, row++,
				1, 1,
				1.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 10, 0, 0),
				0, 0));

		// Row 1
		JLabel height = new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.resize.height"));
		resizePanel.add(height,
			new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 0, 0, 0),
				0, 0));

		final JFormattedTextField heightField = new JFormattedTextField(srcImage.getHeight());
		heightField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		resizePanel.add(heightField,
			new GridBagConstraints(
				1, row++,
				1, 1,
				1.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 10, 0, 0),
				0, 0));
		
		// Row 2
		final JCheckBox keepProportions = new JCheckBox(bundleHelper.getStringFromBundle("imagecouch.actions.resize.keepproportions"), true);
		resizePanel.add(keepProportions,
			new GridBagConstraints(
				0, row++,
				2, 1,
				0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 0, 0, 0),
				0, 0));
		
		// Inserts and removals both recompute, so deleting digits updates the height too.
		// changedUpdate reports attribute changes only.
		widthField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
			}
			public void insertUpdate(DocumentEvent e)
			{
				if (keepProportions.isSelected())
				{
					updateFieldValues(widthField, heightField, proportions);
				}
			}
			public void removeUpdate(DocumentEvent e)
			{
				if (keepProportions.isSelected())
				{
					updateFieldValues(widthField, heightField, proportions);
				}
			}
		});
		
		heightField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
			}
			public void insertUpdate(DocumentEvent e)
			{
				if (keepProportions.isSelected())
				{
					// The inverse ratio turns a height into a width: with 0.75, height 300 gives
					// 300 / 0.75 = 400.
					updateFieldValues(heightField, widthField, 1/proportions);
				}
			}
			public void removeUpdate(DocumentEvent e)
			{
				if (keepProportions.isSelected())
				{
					updateFieldValues(heightField, widthField, 1/proportions);
				}
			}
		});
		
		final JButton applyButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.apply"));
		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// getValue returns the last committed value, which can differ from text still
				// being typed. Scaling happens only when both values are set, but CHANGED is
				// reported either way.
				Number width = (Number) widthField.getValue();
				Number height = (Number) heightField.getValue();
				
				if (width != null && height != null)
				{
					srcImage.scale(width.intValue(), height.intValue());
					imageCanvas.setSrcImage(srcImage);
				}

				imageCouch.setToolCompleted(ImageCouch.ImageState.CHANGED);
			}
		});

		final JButton cancelButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				imageCouch.setToolCompleted(ImageCouch.ImageState.DONT_KNOW);
			}
		});

		// Row 3
		JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] { applyButton, cancelButton });

		resizePanel.add(buttons,
			new GridBagConstraints(
				0, row++,
				2, 1,
				0.0, 0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0, 0));

		return resizePanel;
	}	// End getPanel()
	
	/**
	 * Parses the source field's text, divides it by the ratio, rounds the result and floors it at
	 * 1. With 1.333, width 400 gives height 300 and width 0 gives height 1. Empty or non-integer
	 * text throws NumberFormatException and leaves the partner unchanged. The finally block resets
	 * inChange on that path as well.
	 */
	private void updateFieldValues(JFormattedTextField from, JFormattedTextField to, double proportions)
	{
		if (!inChange)
		{
			inChange = true;
			try
			{
				Integer fromValue = Integer.valueOf(from.getText());
				int value = fromValue.intValue();
				int heightValue = (int) Math.round(Math.max(1, value / proportions));
				to.setValue(heightValue);
			}
			catch (NumberFormatException e1)
			{
				// ignore
			}
			finally
			{
				inChange = false;
			}
		}
	}
}
