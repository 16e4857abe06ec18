package com.norridex.common.utils.ui.swing.widgets.steppedcombobox;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A combo box whose popup is as wide as its widest entry, even when the box itself is narrower,
 * so long entries are not cut off in the list. The box keeps the width its layout gives it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SteppedComboBox extends JComboBox {

    public SteppedComboBox() {
        super();
    }

    /**
     * Listens to the popup itself: the popup menu tells its own listeners after the look and feel
     * has sized the list for the box, and before it opens, which is when it can be widened. The
     * combo box's popup listeners hear of it before that sizing.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        Object popup = getUI().getAccessibleChild(this, 0);
        if (popup instanceof JPopupMenu) {
            ((JPopupMenu) popup).addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    widenPopup((JPopupMenu) e.getSource());
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }
    }

    /**
     * Sizes the popup's scroll pane to the widest rendered entry, plus the scroll bar when one is
     * shown, but never narrower than the box. Popups that do not hold a JScrollPane of a JList
     * are left as they are.
     */
    private void widenPopup(JPopupMenu popup) {
        if (popup.getComponentCount() == 0) {
            return;
        }
        Component first = popup.getComponent(0);
        if (!(first instanceof JScrollPane)) {
            return;
        }
        JScrollPane scrollPane = (JScrollPane) first;
        if (!(scrollPane.getViewport().getView() instanceof JList)) {
            return;
        }
        JList list = (JList) scrollPane.getViewport().getView();

        int widest = 0;
        ListCellRenderer renderer = getRenderer();
        for (int i = 0; i < getItemCount(); i++) {
            Component c = renderer.getListCellRendererComponent(list, getItemAt(i), i, false, false);
            widest = Math.max(widest, c.getPreferredSize().width);
        }
        if (getItemCount() > getMaximumRowCount()) {
            widest += scrollPane.getVerticalScrollBar().getPreferredSize().width;
        }
        int insets = scrollPane.getInsets().left + scrollPane.getInsets().right;
        int width = Math.max(getWidth(), widest + insets);

        Dimension size = scrollPane.getPreferredSize();
        size.width = width;
        scrollPane.setPreferredSize(size);
        scrollPane.setMinimumSize(size);
        scrollPane.setMaximumSize(size);
    }
}
