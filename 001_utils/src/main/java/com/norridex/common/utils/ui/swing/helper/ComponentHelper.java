package com.norridex.common.utils.ui.swing.helper;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.generic.Preferences;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.widgets.ColorProvider;
import com.norridex.cumulus.prefs.FontDetail;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

/**
 * Swing helpers shared by the dialogs and widgets: window placement (remembered per window in the
 * user preferences), button rows and button sizes, table column widths, the host's field font
 * options, and a few conversions.
 * <p>
 * The button helpers look at the buttons of a container and of its nested panels, boxes and tool
 * bars, but not inside other components (a combo box's arrow button is left alone).
 */
public class ComponentHelper {

	private static final Logger log = Logging.getLogger(ComponentHelper.class);

	/** Space between two buttons of a button group. */
	private static final int BUTTON_GAP = 5;

	/** Extra width of a fitted table column beyond its widest cell. */
	private static final int COLUMN_PADDING = 6;

	/** Rows looked at when a column is fitted, so a huge table stays quick. */
	private static final int MAX_MEASURED_ROWS = 1000;

	/** Style bits of the host's FontDetail beyond Font.BOLD and Font.ITALIC. */
	private static final int FONT_DETAIL_UNDERLINE = 4;
	private static final int FONT_DETAIL_STRIKE = 8;

	private ComponentHelper() {
	}

	/*
	 * Fonts of the host's field layouts
	 */

	/**
	 * Gives c the font and font color of a field layout of the host (font name, size, style and
	 * color of its FontDetail).
	 */
	public static void applyFontOptions(RecordField layout, JComponent c) {
		if (layout == null || c == null || layout.getFont() == null) {
			return;
		}
		FontDetail fontDetail = layout.getFont();
		c.setFont(getFontFromFontDetail(fontDetail));
		c.setForeground(new Color(fontDetail.getColor()));
	}

	/**
	 * The AWT font of a host FontDetail: style bits 1 and 2 are bold and italic, bit 4 underlines
	 * and bit 8 strikes the text through. The size is taken in points as it is. Null gives the
	 * look and feel's label font.
	 */
	public static Font getFontFromFontDetail(FontDetail fontDetail) {
		if (fontDetail == null) {
			return UIManager.getFont("Label.font");
		}
		int style = fontDetail.getStyle();
		String name = fontDetail.getName() != null ? fontDetail.getName() : Font.DIALOG;
		Font font = new Font(name, style & (Font.BOLD | Font.ITALIC), fontDetail.getSize());
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		if ((style & FONT_DETAIL_UNDERLINE) != 0) {
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		if ((style & FONT_DETAIL_STRIKE) != 0) {
			attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		}
		return attributes.isEmpty() ? font : font.deriveFont(attributes);
	}

	/*
	 * Window placement
	 */

	/**
	 * Centers w on the screen (the usable area, without task bars).
	 */
	public static void centerWindow(Window w) {
		Rectangle screen = getScreenBounds(null);
		Dimension size = w.getSize();
		int x = screen.x + Math.max(0, (screen.width - size.width) / 2);
		int y = screen.y + Math.max(0, (screen.height - size.height) / 2);
		w.setLocation(x, y);
	}

	/**
	 * Centers w over parent and keeps it on the parent's screen; without a visible parent it is
	 * centered on the screen.
	 */
	public static void centerWindowToParent(Window w, Component parent) {
		if (parent == null || !parent.isShowing()) {
			centerWindow(w);
			return;
		}
		w.setLocationRelativeTo(parent);
		Rectangle bounds = w.getBounds();
		Rectangle screen = getScreenBounds(parent.getGraphicsConfiguration());
		bounds.x = Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - bounds.width));
		bounds.y = Math.max(screen.y, Math.min(bounds.y, screen.y + screen.height - bounds.height));
		w.setLocation(bounds.x, bounds.y);
	}

	/**
	 * Remembers the bounds of w in the user preferences, under the name of its class. It also works
	 * after w has been disposed.
	 */
	public static void storeComponentPosition(Window w) {
		storeComponentPosition(w, null);
	}

	/**
	 * Puts w where {@link #storeComponentPosition(Window)} last saw it (and gives it that size if
	 * it can be resized); if nothing is stored or the place is no longer on a screen, w is
	 * centered on the screen.
	 */
	public static void restoreComponentPosition(Window w) {
		if (!restoreBounds(w, null)) {
			centerWindow(w);
		}
	}

	/**
	 * As {@link #restoreComponentPosition(Window)}, but without a stored place w is centered over
	 * parent.
	 */
	public static void restoreComponentPosition(Window w, Component parent) {
		restoreComponentPositionOnScreen(w, null, parent);
	}

	/**
	 * As {@link #restoreComponentPosition(Window, Component)} with the place stored under prefsKey
	 * (null means the class name of w, which is what storeComponentPosition uses). A stored place
	 * is used only while it is still visible on one of the screens. Without one, a window that has
	 * no size yet is packed to its preferred size before it is centered.
	 */
	public static void restoreComponentPositionOnScreen(Window w, String prefsKey, Component parent) {
		if (!restoreBounds(w, prefsKey)) {
			if (w.getWidth() <= 0 || w.getHeight() <= 0) {
				w.pack();
			}
			centerWindowToParent(w, parent);
		}
	}

	private static void storeComponentPosition(Window w, String prefsKey) {
		Rectangle bounds = w.getBounds();
		if (bounds.width <= 0 || bounds.height <= 0) {
			return;
		}
		String key = positionKey(w, prefsKey);
		Preferences prefs = Preferences.userNodeForPackage(ComponentHelper.class);
		prefs.putInt(key + ".x", bounds.x);
		prefs.putInt(key + ".y", bounds.y);
		prefs.putInt(key + ".w", bounds.width);
		prefs.putInt(key + ".h", bounds.height);
	}

	private static boolean restoreBounds(Window w, String prefsKey) {
		String key = positionKey(w, prefsKey);
		Preferences prefs = Preferences.userNodeForPackage(ComponentHelper.class);
		int x = prefs.getInt(key + ".x", Integer.MIN_VALUE);
		int y = prefs.getInt(key + ".y", Integer.MIN_VALUE);
		int width = prefs.getInt(key + ".w", -1);
		int height = prefs.getInt(key + ".h", -1);
		if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE || width <= 0 || height <= 0) {
			return false;
		}
		Rectangle bounds = new Rectangle(x, y, width, height);
		if (!isResizable(w)) {
			// A window that cannot be resized keeps the size it packed to.
			bounds.setSize(w.getSize());
		}
		if (!isOnScreen(bounds)) {
			return false;
		}
		w.setBounds(bounds);
		return true;
	}

	/**
	 * Preference keys may have 80 characters at most; the suffixes (".x", ".y", ".w", ".h") need 2
	 * of them, and a longer name keeps its end.
	 */
	private static String positionKey(Window w, String prefsKey) {
		String key = (prefsKey != null) ? prefsKey : w.getClass().getName();
		int max = 76;
		return key.length() > max ? key.substring(key.length() - max) : key;
	}

	private static boolean isResizable(Window w) {
		if (w instanceof Frame) {
			return ((Frame) w).isResizable();
		}
		if (w instanceof Dialog) {
			return ((Dialog) w).isResizable();
		}
		return false;
	}

	/**
	 * True when the top left corner region of bounds (where the title bar is) lies on a screen.
	 */
	private static boolean isOnScreen(Rectangle bounds) {
		Rectangle titleArea = new Rectangle(bounds.x, bounds.y, Math.min(bounds.width, 100), Math.min(bounds.height, 20));
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			if (device.getDefaultConfiguration().getBounds().contains(titleArea)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The usable area of the screen of gc (the default screen when null), without its insets.
	 */
	private static Rectangle getScreenBounds(GraphicsConfiguration gc) {
		if (GraphicsEnvironment.isHeadless()) {
			return new Rectangle(0, 0, 1024, 768);
		}
		if (gc == null) {
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		}
		Rectangle bounds = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
				bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
	}

	/*
	 * Buttons
	 */

	/**
	 * A row of buttons, right-aligned, of equal size; see {@link #createButtonGroup(JButton[], boolean)}.
	 */
	public static JPanel createButtonGroup(JButton[] buttons) {
		return createButtonGroup(buttons, true);
	}

	/**
	 * A panel (horizontal BoxLayout) with the buttons in order, 5 pixels apart. A null entry is a
	 * flexible gap that takes the free width: {help, null, ok, cancel} puts help at the left edge and
	 * ok and cancel at the right. Without a null entry the row is right-aligned. Callers may insert
	 * more components at index 0.
	 *
	 * @param sameSize true to give all the buttons the size of the largest one
	 */
	public static JPanel createButtonGroup(JButton[] buttons, boolean sameSize) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		boolean hasGap = false;
		for (int i = 0; i < buttons.length; i++) {
			hasGap |= (buttons[i] == null);
		}
		if (!hasGap) {
			panel.add(Box.createHorizontalGlue());
		}
		boolean afterButton = false;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == null) {
				panel.add(Box.createHorizontalGlue());
				afterButton = false;
			} else {
				if (afterButton) {
					panel.add(Box.createHorizontalStrut(BUTTON_GAP));
				}
				panel.add(buttons[i]);
				afterButton = true;
			}
		}
		if (sameSize) {
			setMinimumCommonButtonSizes(panel);
		}
		return panel;
	}

	/**
	 * Gives every button (JButton) in c the size of the largest one, as preferred, minimum and
	 * maximum size. Call {@link #resetButtonSizes(Container)} first when their texts have changed.
	 */
	public static void setMinimumCommonButtonSizes(Container c) {
		Set<JButton> buttons = new HashSet<JButton>();
		collectButtons(c, buttons);
		int width = 0;
		int height = 0;
		for (JButton button : buttons) {
			Dimension size = button.getPreferredSize();
			width = Math.max(width, size.width);
			height = Math.max(height, size.height);
		}
		Dimension common = new Dimension(width, height);
		for (JButton button : buttons) {
			button.setPreferredSize(common);
			button.setMinimumSize(common);
			button.setMaximumSize(common);
		}
	}

	/**
	 * Lets every button (JButton) in c take its own size again, undoing
	 * {@link #setMinimumCommonButtonSizes(Container)}.
	 */
	public static void resetButtonSizes(Container c) {
		Set<JButton> buttons = new HashSet<JButton>();
		collectButtons(c, buttons);
		for (JButton button : buttons) {
			button.setPreferredSize(null);
			button.setMinimumSize(null);
			button.setMaximumSize(null);
		}
	}

	/**
	 * Sets margin on the push and toggle buttons in c (check boxes and radio buttons keep theirs).
	 */
	public static void setButtonMargin(Container c, Insets margin) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton) {
				if (!(child instanceof JCheckBox) && !(child instanceof JRadioButton)) {
					((AbstractButton) child).setMargin(margin);
				}
			} else if (isButtonContainer(child)) {
				setButtonMargin((Container) child, margin);
			}
		}
	}

	private static void collectButtons(Container c, Set<JButton> buttons) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton) {
				buttons.add((JButton) child);
			} else if (isButtonContainer(child)) {
				collectButtons((Container) child, buttons);
			}
		}
	}

	private static boolean isButtonContainer(Component c) {
		return (c instanceof JPanel) || (c instanceof Box) || (c instanceof JToolBar);
	}

	/*
	 * Other component helpers
	 */

	/**
	 * Enables or disables c and everything inside it.
	 */
	public static void setEnabledRecursive(Container c, boolean enabled) {
		c.setEnabled(enabled);
		for (Component child : c.getComponents()) {
			if (child instanceof Container) {
				setEnabledRecursive((Container) child, enabled);
			} else {
				child.setEnabled(enabled);
			}
		}
	}

	/**
	 * Asks for the focus for c once the pending events are handled, so that a component being
	 * enabled or shown in the same step can take it.
	 */
	public static void requestFocusInWindow(final JComponent c) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				c.requestFocusInWindow();
			}
		});
	}

	/**
	 * Makes Tab and Shift-Tab move the focus out of a multi-line text component instead of typing
	 * a tab (Ctrl-Tab and Ctrl-Shift-Tab do the same).
	 */
	public static void setTextComponentFocusTraversalBehaviour(JTextComponent c) {
		Set<AWTKeyStroke> forward = new HashSet<AWTKeyStroke>();
		forward.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		forward.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK));
		Set<AWTKeyStroke> backward = new HashSet<AWTKeyStroke>();
		backward.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
		backward.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
		c.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);
		c.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
	}

	/**
	 * Runs r on the event dispatch thread: at once when called on that thread (so a caller there may
	 * wait for a FutureTask it passes), otherwise later through SwingUtilities.invokeLater.
	 */
	public static void invokeLaterOnEventDispatchThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * True for the right button, and on a Mac also for a click with the control key held.
	 */
	public static boolean isRightMouseButton(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			return true;
		}
		return OSTools.isMac() && e.isControlDown() && SwingUtilities.isLeftMouseButton(e);
	}

	/**
	 * The color a color renderer shows for value: a Color, a ColorProvider's color or an RGB number;
	 * anything else (or null) gives defaultColor. When disabled, the color is mixed half and half
	 * with defaultColor so it looks faded.
	 */
	public static Color readColor(Object value, Color defaultColor, boolean disabled) {
		Color color = null;
		if (value instanceof Color) {
			color = (Color) value;
		} else if (value instanceof ColorProvider) {
			color = ((ColorProvider) value).getColor();
		} else if (value instanceof Number) {
			color = new Color(((Number) value).intValue());
		}
		if (color == null) {
			color = defaultColor;
		}
		if (disabled && color != null) {
			Color base = (defaultColor != null) ? defaultColor : Color.LIGHT_GRAY;
			color = new Color((color.getRed() + base.getRed()) / 2, (color.getGreen() + base.getGreen()) / 2,
					(color.getBlue() + base.getBlue()) / 2);
		}
		return color;
	}

	/**
	 * A title followed by a horizontal line that fills the rest of the width.
	 */
	public static JComponent createSeparator(JLabel title) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		if (title != null) {
			gbc.gridx = 0;
			gbc.insets = new Insets(0, 0, 0, 5);
			panel.add(title, gbc);
		}
		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		panel.add(new JSeparator(JSeparator.HORIZONTAL), gbc);
		return panel;
	}

	/**
	 * A formatter factory for a Double factor shown as a percentage: 1.5 shows as "150%". Typed text
	 * may leave out the % sign ("150" also gives 1.5); zero and negative values are refused.
	 */
	public static JFormattedTextField.AbstractFormatterFactory createPercentageFormatterFactory() {
		NumberFormatter formatter = new NumberFormatter(NumberFormat.getPercentInstance()) {
			private static final long serialVersionUID = 1L;

			@Override
			public Object stringToValue(String text) throws ParseException {
				String s = (text == null) ? "" : text.replace("%", "").trim();
				if (s.length() == 0) {
					throw new ParseException("No number: " + text, 0);
				}
				Number number = NumberFormat.getNumberInstance().parse(s);
				double factor = number.doubleValue() / 100.0;
				if (factor <= 0) {
					throw new ParseException("Not a positive percentage: " + text, 0);
				}
				return Double.valueOf(factor);
			}
		};
		formatter.setValueClass(Double.class);
		return new DefaultFormatterFactory(formatter);
	}

	/**
	 * Turns off Swing's double buffering for c's repaint manager (all components of that
	 * manager), e.g. while c paints into a printer or PDF graphics.
	 */
	public static void disableDoubleBuffering(Component c) {
		RepaintManager.currentManager(c).setDoubleBufferingEnabled(false);
	}

	/**
	 * Turns Swing's double buffering back on after {@link #disableDoubleBuffering(Component)}.
	 */
	public static void enableDoubleBuffering(Component c) {
		RepaintManager.currentManager(c).setDoubleBufferingEnabled(true);
	}

	/*
	 * Table columns
	 */

	/**
	 * Sets the preferred width of every column to fit its header and cells.
	 */
	public static void evenlySpaceColumns(JTable table, TableModel model) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth(fittedColumnWidth(table, i));
		}
		table.revalidate();
	}

	/**
	 * Sets the preferred width of one column to fit its header and cells.
	 */
	public static void evenlySingleColumnWidth(JTable table, TableColumn column) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (table.getColumnModel().getColumn(i) == column) {
				column.setPreferredWidth(fittedColumnWidth(table, i));
				if (table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {
					column.setWidth(column.getPreferredWidth());
				}
				table.revalidate();
				table.repaint();
				return;
			}
		}
	}

	/**
	 * Fits every column to its content. When the table does not resize its columns itself and the
	 * columns together are narrower than the scroll pane's view, the free width is shared out
	 * evenly.
	 */
	public static void optimizeTableSize(JTable table, JScrollPane scrollPane, TableModel model) {
		int columns = table.getColumnCount();
		if (columns == 0) {
			return;
		}
		int[] widths = new int[columns];
		int total = 0;
		for (int i = 0; i < columns; i++) {
			widths[i] = fittedColumnWidth(table, i);
			total += widths[i];
		}
		boolean resizeOff = table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF;
		if (resizeOff && scrollPane != null) {
			int available = scrollPane.getViewport().getExtentSize().width;
			if (available > total) {
				int extra = (available - total) / columns;
				for (int i = 0; i < columns; i++) {
					widths[i] += extra;
				}
			}
		}
		for (int i = 0; i < columns; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth(widths[i]);
			if (resizeOff) {
				column.setWidth(widths[i]);
			}
		}
		table.revalidate();
		table.repaint();
	}

	private static int fittedColumnWidth(JTable table, int viewColumn) {
		TableColumn column = table.getColumnModel().getColumn(viewColumn);
		int width = 0;
		TableCellRenderer headerRenderer = column.getHeaderRenderer();
		if (headerRenderer == null && table.getTableHeader() != null) {
			headerRenderer = table.getTableHeader().getDefaultRenderer();
		}
		if (headerRenderer != null) {
			try {
				Component header = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, viewColumn);
				width = header.getPreferredSize().width;
			} catch (RuntimeException e) {
				log.debug("header renderer failed: " + e);
			}
		}
		int rows = Math.min(table.getRowCount(), MAX_MEASURED_ROWS);
		for (int row = 0; row < rows; row++) {
			try {
				Component cell = table.prepareRenderer(table.getCellRenderer(row, viewColumn), row, viewColumn);
				width = Math.max(width, cell.getPreferredSize().width + table.getIntercellSpacing().width);
			} catch (RuntimeException e) {
				log.debug("cell renderer failed: " + e);
			}
		}
		return Math.max(width + COLUMN_PADDING, column.getMinWidth());
	}

	/*
	 * Images
	 */

	/**
	 * The image of an icon: an ImageIcon's own image, otherwise the icon painted into a new image.
	 * Null gives a 1x1 transparent image.
	 */
	public static Image toImage(Icon icon) {
		if (icon instanceof ImageIcon && ((ImageIcon) icon).getImage() != null) {
			return ((ImageIcon) icon).getImage();
		}
		int width = (icon != null) ? Math.max(1, icon.getIconWidth()) : 1;
		int height = (icon != null) ? Math.max(1, icon.getIconHeight()) : 1;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		if (icon != null) {
			Graphics2D g = image.createGraphics();
			try {
				// Some look and feel icons read colors from the component they paint on.
				icon.paintIcon(new JLabel(), g, 0, 0);
			} finally {
				g.dispose();
			}
		}
		return image;
	}

	/**
	 * img as a BufferedImage (ARGB), waiting until it is loaded; a BufferedImage is returned as it
	 * is. Null when the image cannot be loaded.
	 */
	public static BufferedImage toBufferedImage(Image img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		if (img == null) {
			return null;
		}
		// ImageIcon waits for the image data through a MediaTracker.
		ImageIcon loaded = new ImageIcon(img);
		int width = loaded.getIconWidth();
		int height = loaded.getIconHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		try {
			g.drawImage(loaded.getImage(), 0, 0, null);
		} finally {
			g.dispose();
		}
		return result;
	}
}
