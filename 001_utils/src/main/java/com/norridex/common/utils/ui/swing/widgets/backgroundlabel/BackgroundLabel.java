package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import java.awt.Color;

/**
 * A component that paints a hint text ("watermark") in its own colour while it holds no value of
 * its own, for example "Search" in an empty text field.
 */
public interface BackgroundLabel {

    String getBackgroundText();

    /**
     * Null or an empty string paints no hint.
     */
    void setBackgroundText(String backgroundText);

    Color getBackgroundTextColor();

    /**
     * Null keeps the current colour.
     */
    void setBackgroundTextColor(Color backgroundTextColor);
}
