package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Color;

/**
 * The color provider hands you a color for items in the combo box
 */
public interface ColorProvider {

    /**
     * Gets the color you provide for this cell
     * @return The color for this cell
     */
    public Color getColor();

}
