package com.norridex.common.utils.ui.swing.helper;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Shortcuts for GridBagLayout: fill a GridBagConstraints in one call and register it for a
 * component.
 */
public class LayoutHelper {

	private LayoutHelper() {
	}

	/**
	 * Fills gbc with the given values and registers a copy of it for c in gbl (gbl copies the
	 * constraints, so gbc can be reused for the next component). The component still has to be
	 * added to the container that uses gbl.
	 *
	 * @param fill a GridBagConstraints fill constant (NONE, HORIZONTAL, VERTICAL, BOTH)
	 * @param anchor a GridBagConstraints anchor constant (e.g. WEST, EAST, NORTHWEST)
	 */
	public static void setGridBagConstraints(Component c, GridBagLayout gbl, GridBagConstraints gbc, Insets insets,
			int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty) {
		gbc.insets = insets;
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbl.setConstraints(c, gbc);
	}

	/**
	 * As {@link #setGridBagConstraints}, then adds c to parent.
	 */
	public static void setGridBagConstraintsAndAdd(Container parent, Component c, GridBagLayout gbl, GridBagConstraints gbc,
			Insets insets, int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty) {
		setGridBagConstraints(c, gbl, gbc, insets, gridx, gridy, gridwidth, gridheight, fill, anchor, weightx, weighty);
		parent.add(c);
	}
}
