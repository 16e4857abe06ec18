package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * This diagram can be fed by values and a maximum value.
 * <p/>
 * The maximum value defines the scale of the value bars. If the sum
 * of all values is below it, the remaining part is filled with a
 * gradient of the max color.
 * <p/>
 * Each part shows the value it indicates, if there is enough space.
 * The label prefix is added if the longer text fits as well.
 */
public class ProportionsDiagram extends JComponent
{
	private Font labelValueFont = UIManager.getFont("Label.font");
	private Color[] colorsBrighter;
	private Color[] colorsDarker;
	private String[] labels;
	private int[] values;
	/**
	 * Stays -1 until setValues runs, and paintComponent then skips the label of the remaining
	 * part.
	 */
	private int maxValue = -1;
	private boolean labelsVisible = true;

	/**
	 * @param maxColor color of the remaining part of the diagram
	 * @param maxLabel label for the value that will show the unused part in the diagram
	 * @param colors colors of the values
	 * @param labels label prefixes of the values
	 */
	public ProportionsDiagram(Color maxColor, String maxLabel, Color[] colors, String[] labels)
	{
		// The number of colors fixes the number of bars. values is created first because setLabels
		// builds the tooltip from it.
		this.values = new int[colors.length];
		setLabels(maxLabel, labels);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setPreferredSize(new Dimension(100, 20)); // lassen.

		// The extra last slot holds the max color for the remaining part.
		colorsBrighter = new Color[colors.length + 1];
		colorsDarker = new Color[colors.length + 1];
		for (int i = 0; i < colors.length; i++)
		{
			Color color = colors[i];
			colorsBrighter[i] = color.brighter().brighter();
			colorsDarker[i] = color.darker();
		}
		colorsBrighter[colors.length] = maxColor.brighter().brighter();
		colorsDarker[colors.length] = maxColor.darker();
	}

	public void setValues(int maxValue, int... values)
	{
		// Surplus values are dropped and missing ones become 0. The scale grows to the sum of all
		// passed values so the bars fit. With 4 colors, setValues(100, 70, 40) stores 70, 40, 0, 0
		// with maxValue 110.
		int valuesToFill = Math.min(this.values.length, values.length);
		System.arraycopy(values, 0, this.values, 0, valuesToFill);
		Arrays.fill(this.values, valuesToFill, this.values.length, 0);
		int valueMax = 0;
		for (int value : values)
		{
			valueMax += value;
		}
		this.maxValue = Math.max(maxValue, valueMax);
		setToolTipText(buildTooltipText());
		repaint();
	}

	/**
	 * Sets the label prefix of each value and, as last label, the
	 * label prefix of the remaining part.
	 */
	public void setLabels(String maxLabel, String[] labels)
	{
		// The max label goes last, so labels[i] matches values[i] when one prefix per color is
		// given.
		this.labels = new String[labels.length + 1];
		System.arraycopy(labels, 0, this.labels, 0, labels.length);
		this.labels[labels.length] = maxLabel;
		setToolTipText(buildTooltipText());
	}

	/**
	 * setLabelsVisible and setLabelValueFont take effect at the next repaint.
	 */
	public void setLabelsVisible(boolean labelsVisible)
	{
		this.labelsVisible = labelsVisible;
	}

	public void setLabelValueFont(Font labelValueFont)
	{
		this.labelValueFont = labelValueFont;
	}

	private String buildTooltipText()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			int value = values[i];
			if (sb.length() > 0)
			{
				sb.append(", ");
			}
			if (labels != null && labels.length > i)
			{
				sb.append(labels[i]);
			}
			sb.append(value);
		}
		return sb.toString();
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = ((Graphics2D) g);
		// Measured with labelValueFont, the same font printLabel draws with.
		final FontMetrics fm = g2d.getFontMetrics(labelValueFont);
		final Rectangle bounds = g.getClipBounds();

		final int width = getWidth();
		final int height = getHeight();

		// The background over the clip is the max color gradient, which shows wherever no bar is
		// drawn.
		g2d.setPaint(new GradientPaint(0, 0, colorsBrighter[colorsBrighter.length - 1], 0, height, colorsDarker[colorsDarker.length - 1], true));
		g2d.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

		// wieviel Offset haben wir schon eingenommen?
		int offset = 0;

		int valueMax = 0;
		int remaining = width;
		for (int i = 0; i < values.length; i++)
		{
			int value = values[i];

			g2d.setPaint(new GradientPaint(0, 0, colorsBrighter[i], 0, height, colorsDarker[i], true));
			// Each bar's width is its share of maxValue times the width: a value of 30 of 120 at
			// 600px gives 150px. Positive values get at least 1px.
			final double valuePercent = value * (100d / maxValue) / 100d;
			// jeder Wert muss wegen ihrer Relation dargestellt werden - 1px Mindest-Breite.
			final int valueWidth = Math.max((int) (valuePercent * width), value > 0 ? 1 : 0);
			g.fillRect(offset, 0, valueWidth, height);

			if (labelsVisible)
			{
				printLabel(g2d, fm, height, offset, valueWidth, value, labels[i]);
			}

			offset += valueWidth;
			remaining -= valueWidth;
			valueMax += value;
		}

		// When the values reach maxValue, pixels lost to rounding are filled with the paint still
		// set for the last bar. Three values of 1 with maxValue 3 at 100px give 33px bars and a
		// 1px rest.
		if (remaining > 0 && valueMax > 0 && valueMax >= maxValue)
		{
			g.fillRect(offset, 0, remaining, height);
		}
		else if (maxValue != -1)
		{
			// otherwise the remaining part gets a label with the remaining value.
			printLabel(g2d, fm, height, offset, remaining, maxValue - valueMax, labels[labels.length - 1]);
		}
	}

	/**
	 * @param availableSpaceForLabel actually available space to use for printing the label
	 * @param valueToPrint the value shown in the label
	 * @param valueLabelPrefix prefix put in front of the value if there is enough space
	 */
	private void printLabel(Graphics2D g2d, FontMetrics fm, int height, int offsetX, int availableSpaceForLabel, int valueToPrint, String valueLabelPrefix)
	{
		// label anzeigen
		String valueLabel = String.valueOf(valueToPrint); // no i18n required
		Rectangle2D valueLabelBounds = fm.getStringBounds(valueLabel, g2d);

		// The label is drawn only when the number fits strictly inside the span. The prefix is
		// added only if the longer text fits too.
		if (valueLabelBounds.getWidth() < availableSpaceForLabel)
		{
			if (labels != null && labels.length > values.length)
			{
				String longValueLabel = valueLabelPrefix + valueLabel;
				Rectangle2D valueLabelLongBounds = fm.getStringBounds(longValueLabel, g2d);
				if (valueLabelLongBounds.getWidth() < availableSpaceForLabel)
				{
					valueLabelBounds = valueLabelLongBounds;
					valueLabel = longValueLabel;
				}
			}

			// A copy carries the font and color, so g2d keeps the last bar's paint, which the
			// rounding fill reuses.
			Graphics2D fontG2D = (Graphics2D) g2d.create();
			fontG2D.setFont(labelValueFont);
			fontG2D.setColor(Color.DARK_GRAY);
			// The text is centred in the span. Subtracting getY, the negative ascent, moves the
			// baseline so the text box sits at mid-height.
			fontG2D.drawString(valueLabel,
							   (float) (offsetX + availableSpaceForLabel / 2d - valueLabelBounds.getWidth() / 2d),
							   (float) (height / 2d - valueLabelBounds.getHeight() / 2d - valueLabelBounds.getY()));
			fontG2D.dispose();
		}
	}

	public static void main(String[] args)
	{
		// Set native L&F
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			// do nothing
		}


		JFrame f = new JFrame();
		Container contentPane = f.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		final ProportionsDiagram diagram = new ProportionsDiagram(Color.LIGHT_GRAY,
																  "Remaining: ",
																  new Color[]{new Color(102, 204, 102), new Color(102, 153, 204), new Color(204, 153, 102), new Color(184, 61, 61)},
																  new String[]{"Added: ", "Updated: ", "Ignored: ", "Failed: "});
		contentPane.add(diagram,
						new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		f.setLocation(400, 400);
		f.pack();
		f.setSize(600, f.getSize().height);
		f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		f.setVisible(true);

		System.out.println("*******************************");
		// Demo: about 60, 20, 12 and 8 of every 100 ticks go to the four counts. Once their sum
		// passes 100, the scale grows with it.
		Timer timer = new Timer(100, new ActionListener()
		{
			Random r = new Random();
			int firstCount, secondCount, thirdCount, fourthCount;

			{
				firstCount = 0;
				secondCount = 0;
				thirdCount = 0;
				fourthCount = 0;
			}

			public void actionPerformed(ActionEvent e)
			{
				int i = r.nextInt(100);
				if (i >= 0 && i < 60)
				{
					firstCount++;
				}
				else if (i >= 60 && i < 80)
				{
					secondCount++;
				}
				else if (i >= 80 && i < 92)
				{
					thirdCount++;
				}
				else
				{
					fourthCount++;
				}

				diagram.setValues(100, firstCount, secondCount, thirdCount, fourthCount);
			}
		});
		timer.setInitialDelay(1500);
		timer.start();
	}
}
