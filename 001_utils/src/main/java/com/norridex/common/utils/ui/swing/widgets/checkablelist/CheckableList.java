package com.norridex.common.utils.ui.swing.widgets.checkablelist;

import com.norridex.common.utils.ui.swing.widgets.rating.Rating;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A list of {@link CheckableItem}s, each shown with a check box. A left click or the space bar
 * checks or unchecks an item and tells the change listeners. With multiple values off, checking
 * an item unchecks all others, and the boxes are drawn as radio buttons; an item can still be
 * unchecked, leaving none.
 */
public class CheckableList extends JList<CheckableItem> {

    private final boolean toggleOnRowClick;
    private boolean multipleValues = true;

    protected transient ChangeEvent changeEvent;

    /**
     * @param model the items
     * @param toggleOnRowClick if true, a click anywhere on a row toggles its item; if false only a
     *            click on the check box does
     */
    public CheckableList(CheckableModel model, boolean toggleOnRowClick) {
        super(model);
        this.toggleOnRowClick = toggleOnRowClick;
        setCellRenderer(new DefaultIndexableLanguageRenderer(this));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!isEnabled() || !SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                int index = locationToIndex(e.getPoint());
                if (index < 0) {
                    return;
                }
                Rectangle cell = getCellBounds(index, index);
                if (cell != null && cell.contains(e.getPoint()) && (CheckableList.this.toggleOnRowClick || isOnCheckBox(cell, e.getPoint()))) {
                    toggle(index);
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (isEnabled() && e.getKeyCode() == KeyEvent.VK_SPACE) {
                    int index = getLeadSelectionIndex();
                    if (index >= 0 && index < getModel().getSize()) {
                        toggle(index);
                    }
                    e.consume();
                }
            }
        });
    }

    /**
     * Whether more than one item can be checked at a time. Switching it off leaves the current
     * checks as they are until the next item is checked.
     */
    public void setMultipleValues(boolean multipleValues) {
        this.multipleValues = multipleValues;
        repaint();
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Checks or unchecks the item at the index, unchecking the others in single value mode.
     */
    private void toggle(int index) {
        ListModel<CheckableItem> model = getModel();
        CheckableItem item = model.getElementAt(index);
        if (item == null) {
            return;
        }
        boolean activate = !item.isActive();
        if (activate && !multipleValues) {
            for (int i = 0; i < model.getSize(); i++) {
                CheckableItem other = model.getElementAt(i);
                if (i != index && other != null && other.isActive()) {
                    other.setActive(false);
                }
            }
        }
        item.setActive(activate);
        if (model instanceof CheckableModel) {
            ((CheckableModel) model).itemChanged(index);
        }
        repaint();
        fireStateChanged();
    }

    private boolean isOnCheckBox(Rectangle cell, Point point) {
        ListCellRenderer<? super CheckableItem> renderer = getCellRenderer();
        if (renderer instanceof CheckableRenderer) {
            int width = ((CheckableRenderer) renderer).getCheckBoxEnd();
            boolean leftToRight = getComponentOrientation().isLeftToRight();
            return leftToRight ? point.x < cell.x + width : point.x >= cell.x + cell.width - width;
        }
        return true;
    }

    /**
     * A row of a check box (a radio button in single value lists) and a label, coloured like a
     * list cell. Subclasses fill the label.
     */
    private static abstract class CheckableRenderer extends JPanel implements ListCellRenderer<Object> {

        protected final CheckableList checkableList;
        private final JCheckBox checkBox = new JCheckBox();
        private final JRadioButton radioButton = new JRadioButton();
        /** The one of the two buttons the row currently shows. */
        private JToggleButton toggle = checkBox;
        protected final JLabel label = new JLabel();

        CheckableRenderer(CheckableList checkableList) {
            super(new BorderLayout());
            this.checkableList = checkableList;
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            for (JToggleButton button : new JToggleButton[] {checkBox, radioButton}) {
                button.setOpaque(false);
                button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
            }
            label.setOpaque(false);
            add(toggle, BorderLayout.LINE_START);
            add(label, BorderLayout.CENTER);
        }

        /**
         * Distance from the row's leading edge to the end of the check box.
         */
        int getCheckBoxEnd() {
            return getInsets().left + toggle.getPreferredSize().width;
        }

        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            CheckableItem item = value instanceof CheckableItem ? (CheckableItem) value : null;

            JToggleButton wanted = checkableList.multipleValues ? checkBox : radioButton;
            if (toggle != wanted) {
                remove(toggle);
                toggle = wanted;
                add(toggle, BorderLayout.LINE_START);
            }
            toggle.setSelected(item != null && item.isActive());
            label.setText(null);
            label.setIcon(null);
            updateLabel(list, item);

            Color background = isSelected ? list.getSelectionBackground() : list.getBackground();
            Color foreground = isSelected ? list.getSelectionForeground() : list.getForeground();
            setBackground(background);
            label.setForeground(foreground);
            setFont(list.getFont());
            toggle.setFont(list.getFont());
            label.setFont(list.getFont());
            toggle.setEnabled(list.isEnabled());
            label.setEnabled(list.isEnabled());
            setComponentOrientation(list.getComponentOrientation());
            return this;
        }

        /**
         * Sets text and/or icon of the label for the item, which may be null.
         */
        protected abstract void updateLabel(JList<?> list, CheckableItem item);
    }

    /**
     * The default renderer: the item's label as text.
     */
    public static class DefaultIndexableLanguageRenderer extends CheckableRenderer {

        public DefaultIndexableLanguageRenderer(CheckableList checkableList) {
            super(checkableList);
        }

        @Override
        protected void updateLabel(JList<?> list, CheckableItem item) {
            label.setText(item != null ? item.getLabel() : "");
        }
    }

    /**
     * Renders items of a label (colour) field: the item label is the colour as a decimal RGB
     * number, painted as a swatch. A label that is not a number is shown as text.
     */
    public static class ColorIndexableRenderer extends CheckableRenderer {

        private final SwatchIcon swatchIcon = new SwatchIcon();

        public ColorIndexableRenderer(CheckableList checkableList) {
            super(checkableList);
        }

        @Override
        protected void updateLabel(JList<?> list, CheckableItem item) {
            String text = item != null ? item.getLabel() : null;
            try {
                swatchIcon.color = new Color(Integer.parseInt(text.trim()));
                swatchIcon.height = Math.max(8, list.getFontMetrics(list.getFont()).getAscent());
                label.setIcon(swatchIcon);
            } catch (RuntimeException e) {
                // Null or not a number.
                label.setText(text != null ? text : "");
            }
        }

        private static class SwatchIcon implements Icon {
            Color color;
            int height = 12;

            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(c.isEnabled() ? color : c.getBackground());
                g.fillRect(x, y, getIconWidth(), height);
                g.setColor(Color.gray);
                g.drawRect(x, y, getIconWidth() - 1, height - 1);
            }

            public int getIconWidth() {
                return 3 * height;
            }

            public int getIconHeight() {
                return height;
            }
        }
    }

    /**
     * Renders items of a rating field: the item label is the number of stars, painted out of the
     * largest number among the list's items. A label that is not a positive number is shown as
     * text.
     */
    public static class RatingRenderer extends CheckableRenderer {

        private Rating rating;

        public RatingRenderer(CheckableList checkableList) {
            super(checkableList);
        }

        @Override
        protected void updateLabel(JList<?> list, CheckableItem item) {
            int stars = parseStars(item != null ? item.getLabel() : null);
            if (stars <= 0) {
                if (rating != null) {
                    remove(rating);
                }
                add(label, BorderLayout.CENTER);
                label.setText(item != null && item.getLabel() != null ? item.getLabel() : "");
                return;
            }
            int maxStars = stars;
            ListModel<?> model = list.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                Object element = model.getElementAt(i);
                if (element instanceof CheckableItem) {
                    maxStars = Math.max(maxStars, parseStars(((CheckableItem) element).getLabel()));
                }
            }
            if (rating == null || rating.getMaxStars() != maxStars) {
                if (rating != null) {
                    remove(rating);
                }
                rating = new Rating(maxStars, 0);
                rating.setOpaque(false);
            }
            rating.setValue(stars);
            rating.setEnabled(list.isEnabled());
            remove(label);
            add(rating, BorderLayout.CENTER);
        }

        private static int parseStars(String text) {
            try {
                return text != null ? Integer.parseInt(text.trim()) : 0;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
