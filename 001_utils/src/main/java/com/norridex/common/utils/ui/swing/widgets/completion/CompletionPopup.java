package com.norridex.common.utils.ui.swing.widgets.completion;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * The popup window with the completion entries.
 */
public class CompletionPopup extends JWindow {
    private CompletionPopupHandler completionPopupHandler;
    private JList completionList;
    private CompletionListModel listModel;
    private Point relativePosition;

    /**
     * Creates a new popup
     *
     * @param completionPopupHandler a handler that is notified whenever the user chooses a completion entry
     */
    public CompletionPopup(Window parent, CompletionPopupHandler completionPopupHandler) {
        super(parent);
        this.completionPopupHandler = completionPopupHandler;
        initComponents();
    }

    private void initComponents() {
        relativePosition = new Point(0, 0);
        listModel = new CompletionListModel();


        // The list is subclassed so its visible row count follows the entry count. pack() in
        // setCompletionEntries sizes the window from it, so 3 entries give 3 rows, and 25 entries
        // give 10 rows and a scrollbar.
        completionList = new JList(listModel) {
            // Determines the number of visible items in the list. When too many matches are returned we want
            // to limit the popup to a certain length.
            public int getVisibleRowCount() {
                return Math.min(listModel.getSize(), 10);
            }
        };
        completionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        completionList.setBackground(new Color(0xEB, 0xF4, 0xFE));
        completionList.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        JScrollPane scrollPane = new JScrollPane(completionList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.darkGray));

        setContentPane(scrollPane);

        completionList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    handleSelection();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    setVisible(false);
                }
            }
        });

        completionList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    handleSelection();
                }
            }
        });
    }


    /**
     * Notifies the completion handler that the user has selected a completion entry from the popup.
     */
    public void handleSelection() {
        // Entries must be Strings or this cast throws. With no selected row the handler receives
        // null.
        completionPopupHandler.handleSelection((String) completionList.getSelectedValue());
    }

    /**
     * Displays the completion popup at the provided position relativ to the completion component.
     *
     * @param aPoint the relative position of the popup
     */
    public void display(Point aPoint) {
        // Kept so move() can re-place the popup after the component moves.
        relativePosition = aPoint;
        Point p = completionPopupHandler.getLocationOnScreen();
        // Example: a component at screen (100, 200) with aPoint (0, 20) places the popup at (100,
        // 220).
        setLocation(new Point(p.x + aPoint.x, p.y + aPoint.y));
        setVisible(true);
    }

    /**
     * Moves the popup back to its position relative to the completion component, e.g. after the
     * component has moved on screen.
     */
    public void move() {
        // relativePosition starts at (0, 0), so before any display() this moves the popup to the
        // component's own location.
        if (relativePosition != null) {
            Point p = completionPopupHandler.getLocationOnScreen();
            setLocation(new Point(p.x + relativePosition.x, p.y + relativePosition.y));
        }
    }

    /**
     * Sets a collection of completion entries to display. Hides the popup if there are none.
     *
     * @param someWords a collection of completion words
     */
    public void setCompletionEntries(Collection someWords) {
        // Clearing first means an empty or null collection empties the model as well as hiding the
        // popup.
        listModel.clear();
        if (someWords == null || someWords.size() == 0) {
            setVisible(false);
            return;
        }

        listModel.setContent(someWords);
        // pack() only resizes; this method never shows the popup, display() does that.
        pack();
    }

    /**
     * Moves selection one entry down.
     */
    public void handleMoveDown() {
        // Without entries the index below would be -1, and getCellBounds would return null.
        if (listModel.getSize() < 1) return;
        int current = completionList.getSelectedIndex();
        // getSelectedIndex() is -1 with no selection, so the first move down selects row 0. At the
        // last row the selection stays put.
        int newIndex = Math.min(listModel.getSize() - 1, current + 1);
        completionList.setSelectionInterval(newIndex, newIndex);
        completionList.scrollRectToVisible(completionList.getCellBounds(newIndex, newIndex));
    }

    /**
     * Moves selection one entry up.
     */
    public void handleMoveUp() {
        if (listModel.getSize() < 1) return;
        int current = completionList.getSelectedIndex();
        // With no selection, max(0, -2) also lands on row 0.
        int newIndex = Math.max(0, current - 1);
        completionList.setSelectionInterval(newIndex, newIndex);
        completionList.scrollRectToVisible(completionList.getCellBounds(newIndex, newIndex));
    }

    /**
     * Moves selection to the begin of the entries
     */
    public void moveStart() {
        if (listModel.getSize() < 1) return;
        completionList.setSelectionInterval(0, 0);
        completionList.scrollRectToVisible(completionList.getCellBounds(0, 0));
    }

    /**
     * Moves selection to the end of the entries
     */
    public void moveEnd() {
        if (listModel.getSize() < 1) return;
        int endIndex = listModel.getSize() - 1;
        completionList.setSelectionInterval(endIndex, endIndex);
        completionList.scrollRectToVisible(completionList.getCellBounds(endIndex, endIndex));
    }

    /**
     * Moves selection one page entry up.
     */
    public void handleMovePageUp() {
        if (listModel.getSize() < 1) return;
        int current = completionList.getSelectedIndex();
        // A page is one less than the visible rows, so the previously selected row stays in view.
        // Example: 25 entries, 10 visible rows and selection at 3 give 0 on page up and 12 on page
        // down. From 20, page down gives min(24, 29) = 24.
        int newIndex = Math.max(0, current - Math.max(0, completionList.getVisibleRowCount() - 1));
        completionList.setSelectionInterval(newIndex, newIndex);
        completionList.scrollRectToVisible(completionList.getCellBounds(newIndex, newIndex));
    }

    /**
     * Moves selection one page entry down.
     */
    public void handleMovePageDown() {
        if (listModel.getSize() < 1) return;
        int current = completionList.getSelectedIndex();
        int newIndex = Math.min(listModel.getSize() - 1, current + Math.max(0, completionList.getVisibleRowCount() - 1));
        completionList.setSelectionInterval(newIndex, newIndex);
        completionList.scrollRectToVisible(completionList.getCellBounds(newIndex, newIndex));
    }


    /**
     * Model needed fpr the completion list. Similar to a DefaultListModel but provides methods
     * optimzed for our needs.
     */
    private static class CompletionListModel extends AbstractListModel {
        /**
         * null stands for an empty model.
         */
        Object[] content = null;

        public CompletionListModel() {

        }

        public int getSize() {
            return content != null ? content.length : 0;
        }

        public Object getElementAt(int index) {
            // Indexes outside the content yield null instead of throwing.
            if (content != null && index >= 0 && index < content.length) {
                return content[index];
            }

            return null;
        }

        public void setContent(Collection elements) {
            // toArray() returns a separate array, so later changes to the caller's collection do
            // not reach the list.
            content = elements.toArray();
            // setCompletionEntries calls this only with a non-empty collection; an empty one would
            // report the range 0..-1.
            fireContentsChanged(this, 0, content.length - 1);
        }

        // Clears all entries of teh popup.
        public void clear() {
            int oldSize = getSize();
            content = null;
            // Example: 5 old entries report 0..4, and an already empty model still reports 0..0.
            fireIntervalRemoved(this, 0, Math.max(0, oldSize - 1));
        }
    }
}
