/*
 * Three transparent handles sit on the window's drag layer along the right edge, the bottom edge
 * and the lower right corner, and a resize listener places them again whenever the window's size
 * changes, so they follow the edges. Each handle records the mouse's screen point and the window
 * size when pressed, and on every drag sets the size to that starting size plus the mouse offset
 * on the axes it changes, never below 20 by 20. Releasing ends the drag, and setResizable shows or
 * hides all three handles together.
 */
package com.norridex.common.utils.ui.swing.dialogs;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * An undecorated window that the user can resize, while resizing is allowed, by dragging its
 * right edge, its bottom edge or its lower right corner.
 */
@SuppressWarnings("serial")
public class ResizableWindow extends JWindow {

    /** Width of the draggable edges in pixels. */
    private static final int EDGE = 4;

    /**
     * Lower bound per axis while dragging; a drag further inward stops at 20 pixels.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(20, 20);

    private boolean resizable = true;

    private ResizeHandle east = new ResizeHandle(Cursor.E_RESIZE_CURSOR, true, false);
    private ResizeHandle south = new ResizeHandle(Cursor.S_RESIZE_CURSOR, false, true);
    private ResizeHandle southEast = new ResizeHandle(Cursor.SE_RESIZE_CURSOR, true, true);

    public ResizableWindow(Window owner) {
        super(owner);

        // The handles lie above the content, so they get the mouse first.
        JLayeredPane layeredPane = getLayeredPane();
        layeredPane.add(east, JLayeredPane.DRAG_LAYER);
        layeredPane.add(south, JLayeredPane.DRAG_LAYER);
        layeredPane.add(southEast, JLayeredPane.DRAG_LAYER);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                layoutHandles();
            }
        });
    }

    public boolean isResizable() {
        return resizable;
    }

    /**
     * false removes the draggable edges.
     */
    public void setResizable(boolean resizable) {
        this.resizable = resizable;

        // Hidden handles take no mouse events, so the content under the edges gets them instead.
        east.setVisible(resizable);
        south.setVisible(resizable);
        southEast.setVisible(resizable);
    }

    private void layoutHandles() {
        int width = getLayeredPane().getWidth();
        int height = getLayeredPane().getHeight();

        // Example: a 300 by 200 pane puts east at x 296 with height 196 and south at y 196 with
        // width 296, so both strips stop short of the 4 by 4 corner square at (296, 196), which
        // only southEast covers.
        east.setBounds(width - EDGE, 0, EDGE, height - EDGE);
        south.setBounds(0, height - EDGE, width - EDGE, EDGE);
        southEast.setBounds(width - EDGE, height - EDGE, EDGE, EDGE);
    }

    /**
     * A transparent strip that resizes the window while it is dragged.
     */
    private class ResizeHandle extends JComponent {
        private boolean changesWidth;
        private boolean changesHeight;
        private Point pressedOnScreen;
        private Dimension pressedSize;

        ResizeHandle(int cursor, boolean changesWidth, boolean changesHeight) {
            this.changesWidth = changesWidth;
            this.changesHeight = changesHeight;

            setCursor(Cursor.getPredefinedCursor(cursor));

            MouseAdapter mouseAdapter = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Screen coordinates are kept because the handle itself moves as the window
                    // grows, so a point relative to the handle would drift during the drag.
                    pressedOnScreen = screenPoint(e);
                    pressedSize = ResizableWindow.this.getSize();
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    // Null before any press and after a release, so a drag never resizes from
                    // stale values.
                    if (pressedOnScreen == null) {
                        return;
                    }

                    Point p = screenPoint(e);
                    // Example: pressed at screen x 500 with width 300 and dragged to x 540 gives
                    // width 340; the south handle ignores x, so its width stays 300.
                    int width = pressedSize.width + (ResizeHandle.this.changesWidth ? p.x - pressedOnScreen.x : 0);
                    int height = pressedSize.height + (ResizeHandle.this.changesHeight ? p.y - pressedOnScreen.y : 0);

                    ResizableWindow.this.setSize(Math.max(width, MINIMUM_SIZE.width), Math.max(height, MINIMUM_SIZE.height));
                    // Lays the content out for the new size at once, during the drag.
                    ResizableWindow.this.validate();
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    pressedOnScreen = null;
                }
            };

            addMouseListener(mouseAdapter);
            addMouseMotionListener(mouseAdapter);
        }

        private Point screenPoint(MouseEvent e) {
            Point p = e.getPoint();
            SwingUtilities.convertPointToScreen(p, this);

            return p;
        }
    }
}
