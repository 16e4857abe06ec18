// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Toolkit;

/** Font and screen facts of the machine, from java.awt. */
public class PlatformUtils {

    /** The font families of the local graphics environment. */
    public static String[] getFontFamilyNames() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    /** The screen resolution in dots per inch; 72 without a screen. */
    public static int getVerticalScreenResolution() {
        try {
            if (GraphicsEnvironment.isHeadless()) {
                return 72;
            }
            return Toolkit.getDefaultToolkit().getScreenResolution();
        } catch (HeadlessException e) {
            return 72;
        }
    }
}
