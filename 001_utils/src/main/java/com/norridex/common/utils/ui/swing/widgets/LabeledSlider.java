/*
 * Pairs a label and a JFormattedTextField with a JSlider and keeps them in sync through a
 * ValueConvertor that maps int slider positions to display values and back. Slider changes rewrite
 * the text, and while dragging only when live slides are on. Pressing Enter in the field converts
 * its value and moves the slider. The label and field share the first row, and the slider spans
 * both columns below them.
 */
package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LabeledSlider extends JPanel
{
    private JSlider slider;
	private JFormattedTextField valueText;
	private ValueConvertor valueConvertor;

    public LabeledSlider(ValueConvertor valueConvertor, String labelText, int columns, int min, int max, int initialValue, boolean supportLiveSlides)
    {
    	// Delegates with a plain, non-logarithmic slider.
    	this(valueConvertor, labelText, columns, min, max, initialValue, supportLiveSlides, false);
    }

    public LabeledSlider(ValueConvertor valueConvertor, String labelText, int columns, int min, int max, int initialValue, boolean supportLiveSlides, boolean useLogarithmicSlider)
    {
    	this.valueConvertor = valueConvertor;

        initComponents(labelText, columns, min, max, initialValue, supportLiveSlides, useLogarithmicSlider);
    }

	private void initComponents(final String labelText, final int columns, final int min, final int max, final int initialValue, final boolean supportLiveSlides, boolean useLogarithmicSlider)
	{
		setLayout(new GridBagLayout());

		int row = 0;
		
		// The flag chooses between a LogarithmicSlider and a plain JSlider over the same min, max
		// and initial value.
		slider = useLogarithmicSlider ? new LogarithmicSlider(min, max, initialValue) : new JSlider(min, max, initialValue);
		final Dimension preferredSizeOfSlider = slider.getPreferredSize();
		// Only the preferred width is shrunk. The slider's horizontal fill and weight of 1.0 then
		// stretch it across both columns.
		preferredSizeOfSlider.width = 50;
		slider.setPreferredSize(preferredSizeOfSlider);

        valueText = new JFormattedTextField(valueConvertor.getDisplayValue(initialValue));
		valueText.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		valueText.setValue(valueConvertor.getDisplayValue(initialValue));

        valueText.setColumns(columns);

        add(new JLabel(labelText), new GridBagConstraints(0,
														  row,
														  1,
														  1,
														  0.0,
														  0.0,
														  GridBagConstraints.WEST,
														  GridBagConstraints.NONE,
														  new Insets(0, 10, 0, 0),
														  0,
														  0));

		// Textfeld in die zweite Spalte setzen und rechtsbündig ausrichten
		add(valueText, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 20, 0, 5), 0, 0));
		add(slider, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		slider.addChangeListener(new ChangeListener()
		{
            public void stateChanged(ChangeEvent e)
			{
				// getValueIsAdjusting() is true during a drag, so without live slides the text
				// changes only when the drag ends.
				if (supportLiveSlides || !slider.getValueIsAdjusting())
				{
					// Setting the field's value does not fire its action listener, so this does
					// not loop back into the slider.
					valueText.setValue(valueConvertor.getDisplayValue(slider.getValue()));
				}
			}
		});
		valueText.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The JSlider model clamps the converted position to min..max. If the slider
				// moves, its change listener rewrites the text with the clamped value.
				slider.setValue(valueConvertor.getSliderValue(valueText.getValue()));
			}
		});
	}

	public ValueConvertor getValueConvertor()
	{
		return valueConvertor;
	}

	public JSlider getSlider()
	{
		return slider;
	}

	public JFormattedTextField getTextField()
	{
		return valueText;
	}

	/**
	 * The two directions should invert each other, or the text and the slider drift apart after
	 * Enter.
	 */
	public interface ValueConvertor
	{
		public Object getDisplayValue(int sliderValue);
		public int getSliderValue(Object displayValue);
	}
}
