/*
 * Extends the Metal theme with a fixed six-color palette and with fonts read lazily from resource
 * bundles as "name,style,size" strings, falling back to Metal's own fonts when no entry exists.
 * Each font getter looks its key up in the application bundle, then the javautils bundle, parses
 * it once and caches the result for the theme's lifetime. Separately, the static installUISpecials
 * switches to the system look and feel and adjusts a few UIManager defaults; it does not install
 * this theme.
 */
package com.norridex.common.utils.ui.swing.theme;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.awt.Color;
import java.awt.Font;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public final class CantoTheme extends DefaultMetalTheme {

   /* Keep a flag saying Japanese font correction has already been applied.
    * Otherwise would get made bigger and bigger every time called. 
    */
    private static boolean fontCorrectionApplied = false;

    /**
     * Runs three independent stages, each in its own try whose exception is ignored, so an
     * unavailable look and feel or an odd default does not stop the later stages.
     */
    public static void installUISpecials() {

        try
        {
            // Must come first: the fonts read and enlarged below belong to whichever look and feel
            // is active at that point.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) { }

        // Text areas take the text-field font outright, while formatted-text and password fields
        // keep their own face and style and only take its size; if TextField.font holds something
        // other than a Font, the cast throws and the rest of this stage is skipped.
        try
        {
            // setup viewport background color
            UIManager.put("Viewport.background", Color.white);

            UIManager.put("Table.gridColor", Color.gray);

	    	// re-adjust text field font and text area font
	    	// after setting theme
	    	Font fieldFont = (Font) UIManager.get("TextField.font");

	    	// apply first text field font to text areas
	    	UIManager.put("TextArea.font", fieldFont);

	    	// apply first text field font to FormattedTextField
	    	applyFontSizeToAnotherFont(fieldFont, "FormattedTextField.font");
	    	
	    	// apply first text field font to PasswordField
	    	applyFontSizeToAnotherFont(fieldFont, "PasswordField.font");	    	

	    	// apply first text field font to PasswordField
	    	applyFontSizeToAnotherFont(fieldFont, "PasswordField.font");	    	
        }
        catch (Exception e) { }
        
        // The static flag limits this to once per JVM, so repeated calls do not keep growing the
        // fonts; only the language is compared, so a Japanese locale of any country qualifies.
        try
        {
            // check running Locale
            if (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())
            		&& (fontCorrectionApplied == false))
            {
            	// Japanese fonts tend to look a little small
            	// when used on a US or European desktop so
            	// increase the font size by 2 pt just for
            	// a Japanese locale
            	// If running on a Japanese desktop (but using an English
            	// app) fonts will look normal size anyway as the
            	// desktop is likely to be larger.
        		UIDefaults defs = UIManager.getLookAndFeelDefaults();
        		for (Object key: defs.keySet())
        		{
        		    // UIDefaults.getFont returns null for values that are not fonts, so colors,
        		    // borders and other entries are left alone.
        		    Font font = defs.getFont(key);
        		    if (font != null)
        		    {
        		    	// The float argument selects the size overload of deriveFont, keeping face
        		    	// and style; a 12 pt font becomes 14 pt.
        		    	Font largerFont = font.deriveFont((float) (font.getSize() + 2));
        		    	defs.put(key, largerFont);
        		    }
        		}
        		fontCorrectionApplied = true;
            }
        }
        catch (Exception e) { }
    }

	/**
	 * Copies only the point size of srcFont onto the font stored under key, keeping that font's
	 * face and style; if either font is missing nothing changes. The float cast matters, because
	 * deriveFont(int) would set the style instead.
	 */
	private static void applyFontSizeToAnotherFont(Font srcFont, String key) {
		Font targetFont = (Font) UIManager.get(key);

		if ((srcFont != null) && (targetFont != null))
		{
			Font newFormattedFont = targetFont.deriveFont((float) srcFont.getSize());
			UIManager.put(key, newFormattedFont);
		}
	}

    /**
     * The six colors below are returned by the getPrimaryN and getSecondaryN overrides, which
     * DefaultMetalTheme calls in place of its own palette.
     */
    private final ColorUIResource primary1 = new ColorUIResource(0, 61, 151);

    private final ColorUIResource primary2 = new ColorUIResource(0, 128, 185);

    private final ColorUIResource primary3 = new ColorUIResource(136, 219, 255);

    private final ColorUIResource secondary1 = new ColorUIResource(140, 146, 137);
    private final ColorUIResource secondary2 = new ColorUIResource(190, 194, 188);

    private final ColorUIResource secondary3 = new ColorUIResource(230, 230, 230);

    /**
     * Font caches: null until the matching getter first runs, then kept, so bundle entries are
     * read at most once per theme instance.
     */
    private FontUIResource controlFont;

    private FontUIResource systemFont;

    private FontUIResource userFont;

    private FontUIResource menuTextFont;

    private FontUIResource windowTitleFont;

    private FontUIResource subTextFont;

    /** application root bundle key */
    private static final String BUNDLE_CANTO_THEME_ROOT = "com.norridex.ui.cantotheme";

    /** bundle key of the sub text font */
    public static final String BUNDLE_CANTO_THEME_FONT_SUBTEXT = BUNDLE_CANTO_THEME_ROOT + ".font.subTextFont";
    
    /** bundle key of the window title font */
    public static final String BUNDLE_CANTO_THEME_FONT_WINDOWTITLE = BUNDLE_CANTO_THEME_ROOT
            + ".font.windowTitleFont";
    
    /** bundle key of the menu text font */
    public static final String BUNDLE_CANTO_THEME_FONT_MENUTEXT = BUNDLE_CANTO_THEME_ROOT + ".font.menuTextFont";
    
    /** bundle key of the user text font */
    public static final String BUNDLE_CANTO_THEME_FONT_USERTEXT = BUNDLE_CANTO_THEME_ROOT + ".font.userTextFont";
    
    /** bundle key of the system text font */
    public static final String BUNDLE_CANTO_THEME_FONT_SYSTEMTEXT = BUNDLE_CANTO_THEME_ROOT + ".font.systemTextFont";
    
    /** bundle key of the control text font */
    public static final String BUNDLE_CANTO_THEME_FONT_CONTROLTEXT = BUNDLE_CANTO_THEME_ROOT + ".font.controlTextFont";

    /** application specific resource bundle */
    private BundleHelper bundleHelper;

    /** javautils resource bundle */
    static BundleHelper bundleHelperFallback = BundleHelper.getInstance(
            FieldTypesHelper.class.getClassLoader(),
            "javautils");

    public CantoTheme(BundleHelper bundleHelper) {
        this.bundleHelper = bundleHelper;
    }

    /**
     * Uses the fallback bundle only when the application bundle returns null; an empty string from
     * the application bundle is returned as is and makes the calling getter use Metal's default.
     */
    private String getResource(String key) {
        String result = this.bundleHelper.getStringFromBundle(key, true);
        if (result == null) {
            result = CantoTheme.bundleHelperFallback.getStringFromBundle(key);
        }
        return result;
    }

    public String getName() {
        return "Canto Theme";
    }

    protected ColorUIResource getPrimary1() {
        return primary1;
    }

    protected ColorUIResource getPrimary2() {
        return primary2;
    }

    protected ColorUIResource getPrimary3() {
        return primary3;
    }

    protected ColorUIResource getSecondary1() {
        return secondary1;
    }

    protected ColorUIResource getSecondary2() {
        return secondary2;
    }

    protected ColorUIResource getSecondary3() {
        return secondary3;
    }

    /**
     * Missing parts default to Tahoma, plain and 11, and a number that fails to parse reverts to
     * its default: "Arial,1,12" gives Arial bold 12, while "Arial, 1" gives Arial plain 11 because
     * the space makes parseInt fail. Tokens past the third are ignored, and StringTokenizer yields
     * no empty tokens, so ",1,12" shifts the fields and asks for a font named "1" with style 12
     * and size 11.
     */
    private FontUIResource createFont(String controlFontStr) {
        int fontsize = 11;
        int fontstyle = Font.PLAIN;
        String fontName = "Tahoma";
        StringTokenizer st = new StringTokenizer(controlFontStr, ",");
        if (st.hasMoreTokens()) {
            fontName = st.nextToken();
        }
        if (st.hasMoreTokens()) {
            String fontStyle = st.nextToken();
            try {
                fontstyle = Integer.parseInt(fontStyle);
            }
            catch (NumberFormatException e) {
                fontstyle = Font.PLAIN;
            }
        }
        if (st.hasMoreTokens()) {
            String fontSize = st.nextToken();
            try {
                fontsize = Integer.parseInt(fontSize);
            }
            catch (NumberFormatException e) {
                fontsize = 11;
            }
        }
        return new FontUIResource(fontName, fontstyle, fontsize);
    }

    /**
     * The first call reads the bundle entry and builds a font from it or, when the entry is
     * missing or empty, takes Metal's control font; every later call returns that same object. The
     * five getters below follow the same pattern with their own keys.
     */
    public FontUIResource getControlTextFont() {
        if (this.controlFont == null) {
            String controlFontStr = this.getResource(BUNDLE_CANTO_THEME_FONT_CONTROLTEXT);
            if (Str.isEmpty(controlFontStr)) {
                this.controlFont = super.getControlTextFont();
            }
            else {
                this.controlFont = this.createFont(controlFontStr);
            }
        }
        return this.controlFont;
    }

    public FontUIResource getSystemTextFont() {
        if (this.systemFont == null) {
            String controlFontStr = this.getResource(BUNDLE_CANTO_THEME_FONT_SYSTEMTEXT);
            if (Str.isEmpty(controlFontStr)) {
                this.systemFont = super.getSystemTextFont();
            }
            else {
                this.systemFont = this.createFont(controlFontStr);
            }
        }
        return this.systemFont;
    }

    public FontUIResource getUserTextFont() {
        if (this.userFont == null) {
            String controlFontStr = this.getResource(BUNDLE_CANTO_THEME_FONT_USERTEXT);
            if (Str.isEmpty(controlFontStr)) {
                this.userFont = super.getUserTextFont();
            }
            else {
                this.userFont = this.createFont(controlFontStr);
            }
        }
        return this.userFont;
    }

    public FontUIResource getMenuTextFont() {
        if (this.menuTextFont == null) {
            String controlFontStr = this.getResource(BUNDLE_CANTO_THEME_FONT_MENUTEXT);
            if (Str.isEmpty(controlFontStr)) {
                this.menuTextFont = super.getMenuTextFont();
            }
            else {
                this.menuTextFont = this.createFont(controlFontStr);
            }
        }
        return this.menuTextFont;
    }

    public FontUIResource getWindowTitleFont() {
        if (this.windowTitleFont == null) {
            String controlFontStr = this.getResource(BUNDLE_CANTO_THEME_FONT_WINDOWTITLE);
            if (Str.isEmpty(controlFontStr)) {
                this.windowTitleFont = super.getWindowTitleFont();
            }
            else {
                this.windowTitleFont = this.createFont(controlFontStr);
            }
        }
        return this.windowTitleFont;
    }

    public FontUIResource getSubTextFont() {
        if (this.subTextFont == null) {
            String controlFontStr = this.getResource(BUNDLE_CANTO_THEME_FONT_SUBTEXT);
            if (Str.isEmpty(controlFontStr)) {
                this.subTextFont = super.getSubTextFont();
            }
            else {
                this.subTextFont = this.createFont(controlFontStr);
            }
        }
        return this.subTextFont;
    }

    /**
     * Adds no entries of its own; the table receives Metal's custom entries unchanged.
     */
    public void addCustomEntriesToTable(UIDefaults table) {
        super.addCustomEntriesToTable(table);
    }

}
