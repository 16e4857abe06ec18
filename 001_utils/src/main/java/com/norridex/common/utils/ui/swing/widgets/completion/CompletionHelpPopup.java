/*
 * Shows a resizable help window with an optional gradient title bar above a scrollable help label,
 * placed just beside the handler's text component. Callers set the content with setText, then show
 * the window with display. setText packs the window to the content's natural size; display reads
 * that preferred size, shrinks it to fit the screen and shows the window at an offset from the
 * handler's screen location. display stores that offset, and move reuses it to follow the handler.
 * Resizing the window re-wraps the label to the visible width through updateLabelSize.
 */
package com.norridex.common.utils.ui.swing.widgets.completion;

import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.dialogs.ResizableWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class CompletionHelpPopup extends ResizableWindow {
    /**
     * Supplies the screen origin that every relative position is added to, in both display and
     * move.
     */
    private CompletionPopupHandler completionPopupHandler;
    /**
     * Offset from the handler's screen origin, set by display and reused by move; it starts at (0,
     * 0).
     */
    private Point                  relativePosition;
    private JLabel                 help;
    private JLabel                 title;
    private JScrollPane            scrollPane;

    /**
     * Constructor
     */
    public CompletionHelpPopup(Window parent, CompletionPopupHandler completionPopupHandler) {
        super(parent);
        this.completionPopupHandler = completionPopupHandler;
        initComponents();
    }

    private void initComponents() {
        relativePosition = new Point(0, 0);

        // Content pane
        JPanel content = new JPanel(new GridBagLayout());
        int contentRow = 0;

        // Labels pane
        JPanel labelContent = new JPanel(new GridBagLayout());
        int row = 0;
        help = new JLabel();
        labelContent.add(help,
                         new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
        // Glue with weighty 1 takes all spare height, so the help label stays pinned to the
        // top-left when the viewport is taller than the text.
        Component glue = Box.createVerticalGlue();
        labelContent.add(glue,
                         new GridBagConstraints(0, row++, 1, 1, 0, 1, GridBagConstraints.WEST,
                                                GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        labelContent.setBackground(new Color(0xfd, 0xfe, 0xe2));
        labelContent.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        labelContent.setOpaque(true);

        // Scrollpane
        scrollPane = new JScrollPane(labelContent, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                     JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // With no border and a zero minimum size, the GridBag layout can shrink the scroll pane
        // below the label's size, so scrollbars appear instead of the window growing.
        scrollPane.setBorder(null);
        scrollPane.setMinimumSize(new Dimension(0, 0));
        scrollPane.setSize(0, 0);

        // Header
        title = new JLabel() {
            final Color topLineColor  = new Color(0x84, 0x82, 0x84);
            final Color gradientTop   = new Color(0x94, 0xb2, 0xff);
            final Color gradientBottom = new Color(0x6b, 0x86, 0xbd);

            @Override
            protected void paintComponent(Graphics g) {
                // Drawing order matters: the border lines and gradient are painted first, and
                // super.paintComponent then draws the centered text on top. For a height of 20,
                // the gradient fills y 1 to 17, the white line is at y 18 and the light grey line
                // is at y 19.
                Graphics2D g2d = (Graphics2D) g;
                int width = getWidth();
                int height = getHeight();
                GradientPaint gradientPaint =
                    new GradientPaint(new Point(0, 1), gradientTop, new Point(0, height - 3), gradientBottom);
                g2d.setColor(topLineColor);
                g2d.drawLine(0, 0, width, 0);
                g2d.setColor(Color.white);
                g2d.drawLine(0, height - 2, width, height - 2);
                g2d.setColor(Color.lightGray);
                g2d.drawLine(0, height - 1, width, height - 1);
                g2d.setPaint(gradientPaint);
                g2d.fillRect(0, 1, width, height - 3);
                super.paintComponent(g);
            }

            @Override
            public Dimension getMinimumSize() {
                Dimension minimumSize = super.getMinimumSize();
                // The extra 4 pixels reserve room for the lines painted above and below the
                // gradient. The same amount is added in getPreferredSize and getSize.
                minimumSize.height += 4;
                return minimumSize;
            }

            @Override
            public Dimension getPreferredSize() {
                Dimension preferredSize = super.getPreferredSize();
                preferredSize.height += 4;
                return preferredSize;
            }

            @Override
            public Dimension getSize() {
                Dimension size = super.getSize();
                size.height += 4;
                return size;
            }
        };
        title.setHorizontalAlignment(SwingConstants.CENTER);

        // Panel layout
        content.add(title,
                    new GridBagConstraints(0, contentRow++, 1, 1, 1, 0, GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        content.add(scrollPane,
                    new GridBagConstraints(0, contentRow++, 1, 1, 1, 1, GridBagConstraints.WEST,
                                           GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        setContentPane(content);

        // Add listeners
        help.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Close popup when escape key is pressed
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    CompletionHelpPopup.this.setVisible(false);
                }
            }
        });

        // Each resize re-wraps the label to the new viewport width.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLabelSize();
            }
        });
    }

    private void updateLabelSize() {
        Dimension minSize = help.getMinimumSize();
        Dimension maxSize = help.getMaximumSize();
        Insets parentInsets = help.getParent().getInsets();
        Insets scrollInsets = scrollPane.getViewport().getInsets();
        Dimension scrollsize = scrollPane.getViewport().getSize();
        // Usable label width is the viewport width minus the viewport insets and the 2-pixel empty
        // border on each side. For example, a 300-pixel viewport with no insets gives 300 - 2 - 2
        // = 296.
        int avilableWidth =
            scrollsize.width - scrollInsets.left - scrollInsets.right - parentInsets.left - parentInsets.right;
        // The width is clamped to at most the label's maximum width and at least its minimum
        // width. For example, with an available width of 296, a maximum of 400 and a minimum of
        // 50, the width is 296. The height is taken from the maximum height.
        minSize.width = Math.max(Math.min(avilableWidth, maxSize.width), minSize.width);
        minSize.height = maxSize.height;
        help.setSize(minSize);
        // Setting the preferred size makes validate lay out the scroll pane with the wrapped
        // width.
        help.setPreferredSize(minSize);
        validate();
    }

    public void setText(String title, String content) {
        // With an empty title, the header is hidden and the window cannot be resized.
        if (Str.isEmpty(title))
        {
            this.title.setVisible(false);
            setResizable(false);
        }
        else
        {
            this.title.setVisible(true);
            this.title.setText(title);
            setResizable(true);
        }

        // Set help content
        help.setText(content);
        // Clearing the fixed preferred size left by updateLabelSize lets pack size the window to
        // the new content's natural size.
        help.setPreferredSize(null);
        pack();
    }

    public void display(Point aPoint) {
        // Keep relative position
        relativePosition = aPoint;

        // Compute absolute position
        Point completionPopupHandlerAbsolutePosition = completionPopupHandler.getLocationOnScreen();
        // aPoint is relative to the handler's screen location, so it is added to that location to
        // get screen coordinates.
        Point absolutePointToDisplay =
            new Point(completionPopupHandlerAbsolutePosition.x + aPoint.x,
                      completionPopupHandlerAbsolutePosition.y + aPoint.y);

        // Find graphic configuration
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        GraphicsConfiguration gc = null;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        java.awt.GraphicsDevice[] gd = ge.getScreenDevices();
        // Picks the first raster screen whose bounds contain the target point. If none does, the
        // default toolkit screen size at origin (0, 0) with no insets is used.
        for (int i = 0; i < gd.length; i++)
        {
            if (gd[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
            {
                GraphicsConfiguration dgc = gd[i].getDefaultConfiguration();
                if (dgc.getBounds().contains(absolutePointToDisplay))
                {
                    gc = dgc;
                    break;
                }
            }
        }
        Insets screenInsets;
        Rectangle screenBounds;
        if (gc != null)
        {
            screenInsets = toolkit.getScreenInsets(gc);
            screenBounds = gc.getBounds();
        }
        else
        {
            screenInsets = new Insets(0, 0, 0, 0);
            screenBounds = new Rectangle(toolkit.getScreenSize());
        }

        // Compute real screen size
        int screenWidth = screenBounds.width - Math.abs(screenInsets.left + screenInsets.right);
        int screenHeight = screenBounds.height - Math.abs(screenInsets.top + screenInsets.bottom);

        // Ensure window's dimensions enters in screen
        Dimension size = getPreferredSize();
        // The edges are computed as long so that adding a large coordinate and size cannot
        // overflow int.
        long popupWidth = ((long) absolutePointToDisplay.x) + size.width;
        long popupHeight = ((long) absolutePointToDisplay.y) + size.height;
        // Only the size is reduced; the window keeps its anchor point. For example, with screen x
        // 0, usable width 1920, point x 1800 and preferred width 300, the right edge 2100 exceeds
        // 1920, so the width becomes 120.
        if (popupWidth > screenBounds.x + screenWidth)
        {
            size.width =
                (screenBounds.x + screenWidth) - absolutePointToDisplay.x;
        }
        if (popupHeight > screenBounds.y + screenHeight)
        {
            size.height =
                (screenBounds.y + screenHeight) - absolutePointToDisplay.y;
        }

        // Set popup size and show it
        setSize(size);
        setLocation(absolutePointToDisplay);
        setVisible(true);
    }

    /**
     * Follows the handler by reapplying the stored offset to its current screen location. The
     * window is not resized or re-clipped to the screen here.
     */
    public void move() {
        if (relativePosition != null)
        {
            Point p = completionPopupHandler.getLocationOnScreen();
            setLocation(new Point(p.x + relativePosition.x, p.y + relativePosition.y));
        }
    }
}
