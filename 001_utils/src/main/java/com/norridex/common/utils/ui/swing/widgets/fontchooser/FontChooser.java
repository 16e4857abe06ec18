/*
 * A modal Swing dialog lets the user pick a font family, bold and italic, a point size, a color
 * and, optionally, underline and strike, while a sample label previews the result. The public
 * showDialog overloads fill in defaults and build the dialog; the constructor stores the initial
 * values and then runs initComponents, which lays out the font list, the style, size and color
 * panels, an optional client panel, the preview and the OK and Cancel buttons.
 * FontStyleChangeListener and inline listeners keep the preview and the fields currentFont and
 * currentFontColor in step with the controls. After setVisible returns, showDialogInternal packs
 * those fields and the checkbox states into a FontDescriptor if isDoneWithOk is true, and
 * otherwise returns null.
 */
package com.norridex.common.utils.ui.swing.widgets.fontchooser;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.common.utils.ui.swing.widgets.ColorChooser;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.common.utils.ui.swing.widgets.NumbersOnlyTextField;
import com.norridex.cumulus.utils.PlatformUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.Collator;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * The font selection dialog
 *
 */

public class FontChooser extends AbstractDialog {
    private static final Logger log = Logging.getLogger(FontChooser.class);

    /**
     * Consts for specyfing additional styles to be set on sample label. Map - System must handle this style
     * application
     */
    public static final int STYLE_MAP_NONE = 0x00;
    /**
     * These are bit flags, used both as additionalStyles (which effects start on) and as
     * additionalStylesMap (which checkboxes are shown); 0x04 and 0x08 do not overlap Font.BOLD (1)
     * or Font.ITALIC (2).
     */
    public static final int STYLE_MAP_UNDERLINE = 0x04;
    public static final int STYLE_MAP_STRIKE = 0x08;

    /**
     * Converts points to preview pixels as points / 72 * dpi; for example, 12 pt at 96 dpi gives
     * 16 px.
     */
    private int dpi = PlatformUtils.getVerticalScreenResolution();

    private Font initialFont;
    /**
     * Set by revalidateFont on every control change; it keeps the point size, not the scaled
     * preview size, and is what OK returns.
     */
    private Font currentFont; // final FD

    private EnhancedLabel sampleLabel;
    private Color initialFontColor;
    /**
     * Changed only by the color chooser's listener, so it keeps the initial color unless the user
     * picks another.
     */
    private Color currentFontColor; // final FD
    private Color sampleBackgroundColor;
    private JButton okButton;
    private JButton cancelButton;
    private JCheckBox strikeBox;
    private JCheckBox underlineBox;
    /**
     * Checkboxes must be accessed by listeners
     */
    private JCheckBox italicCheckbox;
    private JCheckBox boldCheckbox;
    private JPanel customPanel;
    /**
     * Bits for the effects that start selected; they take effect only where additionalStylesMap
     * also shows the matching checkbox.
     */
    private int additionalStyles;
    private int additionalStylesMap;
    private BundleHelper bundleHelper;
    /**
     * Shared by all dialogs; getResource consults it when no caller bundle is given or the
     * caller's bundle yields null.
     */
    static BundleHelper bundleHelperFallback = BundleHelper.getInstance(FontChooser.class.getClassLoader(), "javautils");

    /**
     * Fields are assigned before initComponents because that method reads initialFont, the colors,
     * the style bits and customPanel; initialFont must be non-null, since its family, style and
     * size seed the controls.
     */
    private FontChooser(Frame parent, String title, Font initialFont, Color fontColor, int additionalStyles, int additionalStylesMap,
	    Color sampleBackgroundColor, JPanel customPanel, BundleHelper bundleHelper) {
	super(parent, true);
	this.additionalStyles = additionalStyles;
	this.additionalStylesMap = additionalStylesMap;
	this.bundleHelper = bundleHelper;

	setTitle(title);
	this.initialFontColor = fontColor;
	this.currentFontColor = fontColor;

	this.initialFont = initialFont;
	this.currentFont = initialFont;
	this.sampleBackgroundColor = sampleBackgroundColor;
	this.customPanel = customPanel;
	initComponents();
	installDefaultClosingActions();
    }

    /**
     * The caller's bundle is tried first and the shared "javautils" bundle second, so callers can
     * override any label key and fall back to the defaults for the rest.
     */
    protected String getResource(String key) {
	String result = null;
	if (bundleHelper != null) {
	    result = bundleHelper.getStringFromBundle(key, true);
	}
	if (result == null) {
	    result = bundleHelperFallback.getStringFromBundle(key);
	}
	return result;
    }

    /**
     * The root grid has the font list in column 0 (weight 3) and the modifiers in column 1 on row
     * 0; the later rows span both columns. rowCounter is pre-incremented, so without a custom
     * panel the preview is row 1 and the buttons row 2, and with one the rows are custom 1,
     * preview 2 and buttons 3.
     */
    protected void initComponents() {
	Container root = getContentPane();
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	root.setLayout(gbl);

	int rowCounter = 0;

	/**
	 * Font list.
	 */
	JPanel fontPanel = new JPanel(new BorderLayout());

	JList fontList = new JList(buildFontList());
	fontList.setCellRenderer(new MyCellRenderer());
	fontPanel.add(new JScrollPane(fontList));
	fontPanel.setBorder(BorderFactory.createTitledBorder(getResource("com.norridex.ui.fontchooser.fontlist.border.label")));
	// This runs before any selection listener is attached, so it fires no font update; if the
	// family was filtered out of the list, nothing is selected.
	fontList.setSelectedValue(initialFont.getFamily(), true);
	LayoutHelper.setGridBagConstraintsAndAdd(root, fontPanel, gbl, gbc, new Insets(0, 5, 0, 0), 0, rowCounter, 1, 1, 1, GridBagConstraints.NORTHWEST, 3.0,
		1.0);

	/**
	 * Font modifiers
	 */
	JPanel fontModifierPanel = new JPanel();
	GridBagLayout gblMod = new GridBagLayout();
	GridBagConstraints gbcMod = new GridBagConstraints();
	fontModifierPanel.setLayout(gblMod);

	/**
	 * Font style modifiers
	 */
	JPanel fontStyle = new JPanel();
	fontStyle.setLayout(new BoxLayout(fontStyle, BoxLayout.Y_AXIS));
	// Kept in fields because FontStyleChangeListener reads their state to derive bold and italic.
	boldCheckbox = new JCheckBox(getResource("com.norridex.ui.fontchooser.fontstyle.bold.label"), initialFont.isBold());
	fontStyle.add(boldCheckbox);
	italicCheckbox = new JCheckBox(getResource("com.norridex.ui.fontchooser.fontstyle.italic.label"), initialFont.isItalic());
	fontStyle.add(italicCheckbox);
	// The underline and strike boxes exist only when their bit is set in additionalStylesMap;
	// later code and showDialogInternal treat a null box as "not selected".
	if (showUnderline()) {
	    underlineBox = new JCheckBox(getResource("com.norridex.ui.fontchooser.underline.label"), isUnderline());
	    fontStyle.add(underlineBox);
	}
	if (showStrike()) {
	    strikeBox = new JCheckBox(getResource("com.norridex.ui.fontchooser.strike.label"), isStrike());
	    fontStyle.add(strikeBox);
	}
	fontStyle.setBorder(BorderFactory.createTitledBorder(getResource("com.norridex.ui.fontchooser.fontstyle.border.label")));
	LayoutHelper.setGridBagConstraintsAndAdd(fontModifierPanel, fontStyle, gblMod, gbcMod, new Insets(0, 0, 0, 0), 0, 0, 1, 1, 2, GridBagConstraints.NORTHWEST,
		1.0, 1.0);

	/**
	 * Font size
	 */
	JPanel fontSize = new JPanel();
	fontSize.setLayout(new BoxLayout(fontSize, BoxLayout.X_AXIS));
	fontSize.add(Box.createHorizontalStrut(5));
	fontSize.add(new JLabel(getResource("com.norridex.ui.fontchooser.fontsize.size.label")));
	fontSize.add(Box.createHorizontalStrut(10));
	// Starts with the initial point size; FontStyleChangeListener parses this text on every edit.
	NumbersOnlyTextField fontSizeField = new NumbersOnlyTextField(initialFont.getSize(), 4);
	fontSize.add(fontSizeField);
	fontSize.add(Box.createHorizontalStrut(5));
	fontSize.add(Box.createHorizontalGlue());
	fontSize.setBorder(BorderFactory.createTitledBorder(getResource("com.norridex.ui.fontchooser.fontsize.border.label")));
	LayoutHelper.setGridBagConstraintsAndAdd(fontModifierPanel, fontSize, gblMod, gbcMod, new Insets(0, 0, 0, 0), 0, 1, 1, 1, 2, GridBagConstraints.NORTHWEST,
		1.0, 1.0);

	/**
	 * Font color
	 */
	JPanel fontViews = new JPanel();
	GridBagLayout gblFV = new GridBagLayout();
	GridBagConstraints gbcFW = new GridBagConstraints();
	fontViews.setLayout(gblFV);

	JPanel fontColor = new JPanel();
	fontColor.setLayout(new BoxLayout(fontColor, BoxLayout.X_AXIS));
	fontColor.add(Box.createHorizontalStrut(5));
	fontColor.add(new JLabel(getResource("com.norridex.ui.fontchooser.color.label")));
	fontColor.add(Box.createHorizontalStrut(10));
	final ColorChooser colorChooser = new ColorChooser(initialFontColor, getResource("com.norridex.ui.fontchooser.color.label"));
	fontColor.add(colorChooser);
	// The null check is needed because the chooser is built before sampleLabel exists; toFront
	// raises this dialog again after each color change.
	colorChooser.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		Color bg = colorChooser.getColor();
		if (sampleLabel != null) {
		    sampleLabel.setForeground(bg);
		    currentFontColor = bg;
		}
		toFront();
	    }
	});
	fontColor.add(Box.createHorizontalGlue());
	LayoutHelper
		.setGridBagConstraintsAndAdd(fontViews, fontColor, gblFV, gbcFW, new Insets(0, 0, 2, 5), 0, 0, 1, 1, 2, GridBagConstraints.NORTHWEST, 1.0, 1.0);
	fontViews.setBorder(BorderFactory.createTitledBorder(getResource("com.norridex.ui.fontchooser.color.border.label")));
	LayoutHelper.setGridBagConstraintsAndAdd(fontModifierPanel, fontViews, gblMod, gbcMod, new Insets(0, 0, 0, 0), 0, 2, 1, 1, 2, GridBagConstraints.NORTHWEST,
		1.0, 1.0);

	/**
	 * Assemble modifiers
	 */
	LayoutHelper.setGridBagConstraintsAndAdd(root, fontModifierPanel, gbl, gbc, new Insets(0, 5, 0, 5), 1, rowCounter, 1, 1, 1, GridBagConstraints.NORTHWEST,
		1.0, 1.0);

	/*
	 * Client supplied panel if any
	 */
	if (customPanel != null) {
	    // Spans both columns, so the client panel sits full width between the selectors and the
	    // preview.
	    LayoutHelper.setGridBagConstraintsAndAdd(root, customPanel, gbl, gbc, new Insets(0, 5, 0, 5), 0, ++rowCounter, 2, 1, 1, GridBagConstraints.NORTHWEST, 1.0,
		    1.0);
	}
	/*
	 * Sample
	 */
	JPanel previewPanel = new JPanel(new BorderLayout());
	String sampleText = getResource("com.norridex.ui.fontchooser.sample.label");
	sampleLabel = new EnhancedLabel(sampleText);
	// The point size is scaled to screen pixels and truncated to int before the float cast; for
	// example, 10 pt at 96 dpi gives 13.33, which becomes 13.
	sampleLabel.setFont(initialFont.deriveFont((float) (int) (initialFont.getSize() / 72.0 * dpi)));
	sampleLabel.setForeground(initialFontColor);
	sampleLabel.setBackground(sampleBackgroundColor);
	sampleLabel.setHorizontalAlignment(JLabel.CENTER);
	sampleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
	// Fixed at 75 px high with zero width, so the grid layout decides the width and the preview
	// keeps its height as fonts grow.
	sampleLabel.setMinimumSize(new Dimension(0, 75));
	sampleLabel.setPreferredSize(new Dimension(0, 75));
	JScrollPane previewPane = new JScrollPane(sampleLabel);
	previewPane.getViewport().setBackground(sampleBackgroundColor);
	previewPanel.add(previewPane, BorderLayout.CENTER);
	previewPanel.setBorder(BorderFactory.createTitledBorder(getResource("com.norridex.ui.fontchooser.sample.border.label")));
	LayoutHelper.setGridBagConstraintsAndAdd(root, previewPanel, gbl, gbc, new Insets(0, 5, 0, 5), 0, ++rowCounter, 2, 1, 1, GridBagConstraints.NORTHWEST,
		1.0, 1.0);

	/*
	 * Attach listeners to controls
	 */

	new FontStyleChangeListener(sampleLabel, fontList, boldCheckbox, italicCheckbox, fontSizeField);
	if (underlineBox != null) {
	    // The initial state is copied to the preview before the listener is added, because adding
	    // it fires nothing for the current state.
	    sampleLabel.setUnderline(underlineBox.isSelected());
	    underlineBox.addChangeListener(new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
		    sampleLabel.setUnderline(underlineBox.isSelected());
		}
	    });
	}
	if (strikeBox != null) {
	    sampleLabel.setStrike(strikeBox.isSelected());
	    strikeBox.addChangeListener(new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
		    sampleLabel.setStrike(strikeBox.isSelected());
		}
	    });
	}

	/*
	 * Dialog buttons
	 */
	createDialogButtons();
	// The buttons are created only after all other rows, and createOkButton makes OK the root
	// pane's default button, so Enter confirms.
	JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] { okButton, cancelButton });
	LayoutHelper.setGridBagConstraintsAndAdd(root, buttons, gbl, gbc, new Insets(5, 5, 5, 5), 0, ++rowCounter, 2, 1, 2, GridBagConstraints.EAST, 1.0,
		1.0);
    }

    private boolean showUnderline() {
	// A positive result means the bit is set; the check uses the map flags, not the initial
	// on-state bits.
	return (additionalStylesMap & FontChooser.STYLE_MAP_UNDERLINE) > 0;
    }

    private boolean isUnderline() {
	return (additionalStyles & STYLE_MAP_UNDERLINE) > 0;
    }

    private boolean showStrike() {
	return (additionalStylesMap & FontChooser.STYLE_MAP_STRIKE) > 0;
    }

    private boolean isStrike() {
	return (additionalStyles & STYLE_MAP_STRIKE) > 0;
    }

    private void createDialogButtons() {
	createOkButton();
	createCancelButton();
    }

    protected void createOkButton() {
	okButton = new JButton(EXECUTE_ENTER_ACTION);
	okButton.setText(getResource("com.norridex.ui.fontchooser.dialog.ok.label"));
	getRootPane().setDefaultButton(okButton);
    }

    protected void createCancelButton() {
	cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
	cancelButton.setText(getResource("com.norridex.ui.fontchooser.dialog.cancel.label"));
    }

    /**
     * The names are sorted with the default locale Collator. On Windows a family is kept only if a
     * plain 14 pt Font of it can display every character of the "neededchars" resource
     * (canDisplayUpTo returns -1) and its name starts with a letter or digit; for example, a name
     * beginning with "@" is dropped. Other systems keep every family. An oversized array is filled
     * first and then trimmed to resultCounter.
     */
    private String[] buildFontList() {
	String[] availableFontFamilyNames = PlatformUtils.getFontFamilyNames();
	Arrays.sort(availableFontFamilyNames, Collator.getInstance());
	String[] result = new String[availableFontFamilyNames.length];
	int resultCounter = 0;
	for (int i = 0; i < availableFontFamilyNames.length; i++) {
	    String availableFontFamilyName = availableFontFamilyNames[i];
	    if (OSTools.isWin()) {
		Font f = new Font(availableFontFamilyName, Font.PLAIN, 14);
		String name = f.getName();
		if (f.canDisplayUpTo(getResource("com.norridex.ui.fontchooser.neededchars")) == -1) {
		    if (name.length() > 0 && Character.isLetterOrDigit(name.charAt(0))) {
			result[resultCounter++] = availableFontFamilyName;
		    }
		}
	    } else {
		result[resultCounter++] = availableFontFamilyName;
	    }
	}

	String[] realResult = new String[resultCounter];
	System.arraycopy(result, 0, realResult, 0, resultCounter);
	return realResult;
    }

    /**
     * Displays dialog initialized from a font descriptor
     * 
     * @return null if font selection was canceled, otherwise the font
     */
    public static FontDescriptor showDialog(Frame parent, String title, FontDescriptor fontDescriptor, int additionalStylesMap, Color sampleBackgroundColor,
	    JPanel customPanel, BundleHelper bundleHelper) {
	// fontDescriptor must be non-null; its underline and strike flags are turned back into
	// additionalStyles bits.
	FontChooser fc = new FontChooser(parent, title, fontDescriptor.getFont(), fontDescriptor.getColor(), fontDescriptor.getAdditionalStyles(),
		additionalStylesMap, sampleBackgroundColor, customPanel, bundleHelper);
	return showDialogInternal(fc, parent);
    }

    /**
     * @return null if font selection was canceled, otherwise the font
     */
    public static FontDescriptor showDialog(Frame parent, String title, Font initialFont, Color initialFontColor, int additionalStyles,
	    int additionalStylesMap, Color sampleBackgroundColor, JPanel customPanel, BundleHelper bundleHelper) {
	FontChooser fc = new FontChooser(parent, title, initialFont, initialFontColor, additionalStyles, additionalStylesMap, sampleBackgroundColor,
		customPanel, bundleHelper);
	return showDialogInternal(fc, parent);
    }

    /**
     * The dialog is centered on the parent if one is given, otherwise on the screen. On OK,
     * underline and strike come only from the checkboxes, so an effect whose checkbox was hidden
     * by the map is returned as false even if it was set initially.
     */
    private static FontDescriptor showDialogInternal(FontChooser fc, Frame parent) {
	fc.pack();
	if (parent != null) {
	    ComponentHelper.centerWindowToParent(fc, parent);
	} else {
	    ComponentHelper.centerWindow(fc);
	}

	fc.setVisible(true); // This is a modal dialog

	if (fc.isDoneWithOk()) {
	    return new FontDescriptor(fc.currentFont, fc.currentFontColor, fc.underlineBox == null ? false : fc.underlineBox.isSelected(),
		    fc.strikeBox == null ? false : fc.strikeBox.isSelected());
	}

	return null;
    }

    /**
     * Displays dialog with list, buttons, text field
     * 
     * @return null if font selection was canceled, otherwise the font
     */
    public static FontDescriptor showDialog(Frame parent, String title, Font initialFont, Color initialFontColor, Color sampleBackgroundColor,
	    BundleHelper bundleHelper) {
	// No extra effects are shown or set, and no client panel is added.
	return showDialog(parent, title, initialFont, initialFontColor, STYLE_MAP_NONE, STYLE_MAP_NONE, sampleBackgroundColor, null, bundleHelper);
    }

    /**
     * Displays dialog with list, buttons, text field, custom panel
     * 
     * @return null if font selection was canceled, otherwise the font
     */
    public static FontDescriptor showDialog(Frame parent, String title, Font initialFont, Color initialFontColor, int additionalStyles,
	    int additionalStylesMap, JPanel customPanel, BundleHelper bundleHelper) {
	// The sample background is that of a freshly created JLabel, the look-and-feel default.
	return showDialog(parent, title, initialFont, initialFontColor, additionalStyles, additionalStylesMap, new JLabel().getBackground(), customPanel,
		bundleHelper);
    }

    /**
     * Displays dialog with list, buttons, text field, custom panel
     * 
     * @return null if font selection was canceled, otherwise the font
     */
    public static FontDescriptor showDialog(Frame parent, String title, Font initialFont, Color initialFontColor, JPanel customPanel,
	    BundleHelper bundleHelper) {
	return showDialog(parent, title, initialFont, initialFontColor, STYLE_MAP_NONE, STYLE_MAP_NONE, new JLabel().getBackground(), customPanel,
		bundleHelper);
    }

    /**
     * Displays dialog with list, buttons and text field
     * 
     * @return null if font selection was canceled, otherwise the font
     */
    public static FontDescriptor showDialog(Frame parent, String title, Font initialFont, Color initialFontColor, BundleHelper bundleHelper) {
	// The cast selects the overload whose fifth parameter is a Color, because a bare null would
	// fit both it and the JPanel overload.
	return showDialog(parent, title, initialFont, initialFontColor, (Color) null, bundleHelper);
    }

    /**
     * One label is reused for every row. Except on Mac, each family is drawn in its own 14 pt
     * font; on Mac, names starting with an ASCII letter are shown as they are, and others are
     * replaced by the family name reported by a Font built from them.
     */
    static class MyCellRenderer extends JLabel implements ListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    String fontSelection = (String) value;
	    setText(fontSelection);
	    if (!Str.isEmpty(fontSelection)) {
		if (OSTools.isMac()) {
		    char c = fontSelection.charAt(0);
		    if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
			// we are ok, nothing to do
		    } else {
			// create a jdk font to get the real family name
			Font f = new Font(fontSelection, Font.PLAIN, 14);
			setText(f.getFamily());
		    }
		} else {
		    setFont(new Font(fontSelection, Font.PLAIN, 14));
		}
	    }
	    if (isSelected) {
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    } else {
		setBackground(list.getBackground());
		setForeground(list.getForeground());
	    }
	    setEnabled(list.isEnabled());
	    // JLabel is not opaque by default, so without this the selection background would not
	    // paint.
	    setOpaque(true);
	    return this;
	}
    }

    /**
     * Each control event leads to revalidateFont, which rebuilds both currentFont (point size) and
     * the preview font (pixel size) from the label's current family plus the checkbox and size
     * states.
     */
    private class FontStyleChangeListener implements ChangeListener, DocumentListener, ListSelectionListener {
	private JLabel label;
	private JList list;
	private final JCheckBox boldCheckbox;
	private final JCheckBox italicCheckbox;
	private JTextField fontSize = null;

	public FontStyleChangeListener(JLabel label, JList list, JCheckBox boldCheckbox, JCheckBox italicCheckbox, JTextField fontSize) {
	    this.label = label;
	    this.list = list;
	    this.boldCheckbox = boldCheckbox;
	    this.italicCheckbox = italicCheckbox;

	    this.fontSize = fontSize;
	    boldCheckbox.addChangeListener(this);
	    italicCheckbox.addChangeListener(this);
	    fontSize.getDocument().addDocumentListener(this);
	    list.addListSelectionListener(this);
	    stateChanged(null);
	}

	public void stateChanged(ChangeEvent e) {
	    revalidateFont();
	}

	/**
	 * If the field text is not an integer (for example, empty), both sizes stay 12, and the
	 * preview gets 12 unscaled. Otherwise both sizes are clamped to 4..72 after the pixel size is
	 * computed from the unclamped value. For example, "100" at 96 dpi gives 72 pt and 133 px,
	 * which is clamped to 72 px; "10" gives 10 pt and 13 px.
	 */
	private void revalidateFont() {
	    Font previousFont = label.getFont();
	    int size = 12;
	    int realsize = 12;
	    try {
		String text = fontSize.getText();
		size = Integer.parseInt(text);
		realsize = (int) (size / 72.0 * dpi);
		size = checkSize(size);
		realsize = checkSize(realsize);
	    } catch (NumberFormatException e) {
		// ignore
	    }

	    // The family comes from the preview's font, so it carries over; the explicit style and
	    // size passed to deriveFont replace the preview's own.
	    currentFont = previousFont.deriveFont((boldCheckbox.isSelected() ? Font.BOLD : 0)
		    | (italicCheckbox.isSelected() ? Font.ITALIC : 0), size);
	    label.setFont(previousFont.deriveFont((boldCheckbox.isSelected() ? Font.BOLD : 0) | (italicCheckbox.isSelected() ? Font.ITALIC : 0),
		    realsize));
	}

	private int checkSize(int size) {
	    size = size > 72 ? 72 : size;
	    size = size < 4 ? 4 : size;
	    return size;
	}

	public void insertUpdate(DocumentEvent e) {
	    revalidateFont();
	}

	public void removeUpdate(DocumentEvent e) {
	    revalidateFont();
	}

	public void changedUpdate(DocumentEvent e) {
	    revalidateFont();
	}

	public void valueChanged(ListSelectionEvent e) {
	    // A plain size-0 font of the selected family is set only to carry the new family into
	    // revalidateFont, which then applies the style and size.
	    label.setFont(new Font((String) list.getSelectedValue(), Font.PLAIN, 0));
	    revalidateFont();
	}
    }

    /**
     * Holds the dialog's result and also seeds showDialog with the font, color and effect flags.
     */
    public static class FontDescriptor {

	private Font font;
	private Color color;

	private boolean underline;
	private boolean strike;

	public FontDescriptor(Font font, Color color, boolean underline, boolean strike) {
	    this.font = font;
	    this.color = color;
	    this.underline = underline;
	    this.strike = strike;
	}

	public Font getFont() {
	    return font;
	}

	public Color getColor() {
	    return color;
	}

	public boolean isUnderline() {
	    return underline;
	}

	public boolean isStrike() {
	    return strike;
	}

	/**
	 * Inverts the flag decoding done in showDialog; for example, underline plus strike gives 0x04
	 * | 0x08 = 0x0C.
	 */
	public int getAdditionalStyles() {
	    int result = 0;
	    if (underline) {
		result |= FontChooser.STYLE_MAP_UNDERLINE;
	    }
	    if (strike) {
		result |= FontChooser.STYLE_MAP_STRIKE;
	    }
	    return result;
	}

	@Override
	public String toString() {
	    return "FontDescriptor [font=" + font + ", color=" + color + ", underline=" + underline + ", strike=" + strike + "]";
	}
    }
}
