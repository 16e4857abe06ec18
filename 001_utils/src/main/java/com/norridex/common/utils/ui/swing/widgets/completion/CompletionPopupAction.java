package com.norridex.common.utils.ui.swing.widgets.completion;

import com.norridex.cumulus.utils.Str;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * An action that can display a CompletionPopup
 */
public class CompletionPopupAction extends AbstractAction implements CompletionPopupHandler {
    /**
     * Keys are what the popup lists; values supply the finished name inserted on selection.
     */
    protected Map<String, StaticCompletionContentProvider.CompletionEntry> availableItems;
    private JTextComponent editor;
    protected CompletionPopup completionPopup;
    private Window parent;
    /**
     * The parent's screen location, handed to the popup through getLocationOnScreen(); it stays
     * null until actionPerformed() or a move while shown sets it.
     */
    protected Point location;
    protected PropertyChangeListener focusOwnerPropertyChangeListener;


    public CompletionPopupAction(Window parent, String name, Map<String, StaticCompletionContentProvider.CompletionEntry> items, JTextComponent editor) {
        super(name);

        this.parent = parent;
        this.availableItems = items;
        this.editor = editor;
        this.completionPopup = new CompletionPopup(parent, this);

        focusOwnerPropertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Hide the popup once focus moves to a window other than the popup
                Object newValue = evt.getNewValue();
                // A null new owner does not hide the popup.
                if (newValue != null &&
                    !SwingUtilities.windowForComponent((Component)newValue).equals(completionPopup)) {
                    completionPopup.setVisible(false);
                }
            }
        };

        // Listen to position changes on the parent window
        parent.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                completionPopup.setVisible(false);
            }
            public void componentMoved(ComponentEvent e) {
                if (completionPopup.isVisible()) {
                    // The cached location is refreshed before move() so the popup keeps its offset
                    // from the parent.
                    location = parent.getLocationOnScreen();
                    completionPopup.move();
                }
            }
        });
        // Listen for focus owner events when window is visible
        completionPopup.addComponentListener(new ComponentAdapter() {
            // The focus listener is added on show and removed on hide, so it only acts while the
            // popup is visible.
            public void componentHidden(ComponentEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner",
                        focusOwnerPropertyChangeListener);
            }
            public void componentShown(ComponentEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner",
                        focusOwnerPropertyChangeListener);
            }
        });
    }

    /**
     * Hook we use to show our popup
     */
    public void actionPerformed(ActionEvent e) {
        // The event source must be a JComponent; the popup is anchored below it.
        JComponent source = (JComponent) e.getSource();
        // Cache the parent location, as the popup positions itself relative to it
        location = parent.getLocationOnScreen();
        Point locationOfEvent = source.getLocationOnScreen();
        // Places the popup 2 pixels below the source, as an offset from the parent; e.g. source at
        // (300, 400) with height 20 and parent at (100, 50) gives (200, 372).
        locationOfEvent.y += (source.getHeight() + 2);
        locationOfEvent.x -= location.x;
        locationOfEvent.y -= location.y;
        // Entries are set before display() so pack() has already sized the window for them.
        completionPopup.setCompletionEntries(availableItems.keySet());
        completionPopup.display(locationOfEvent);
    }

    /**
     * Get access to our popup
     * @return our popup instance
     */
    public CompletionPopup getCompletionPopup()    {
        return completionPopup;
    }

    /**
     * Get the screen location so we can position our popup correctly
     *
     * @return the window location
     */
    public Point getLocationOnScreen() {
        return location;
    }

    /**
     * Handle when a selection is made
     *
     * @param selection the selected entry
     */
    public void handleSelection(String selection) {
        // The popup is hidden first; a non-empty finished name replaces the key, otherwise the key
        // itself is inserted at the caret.
        completionPopup.setVisible(false);
        try {
            if (availableItems.containsKey(selection)) {
                StaticCompletionContentProvider.CompletionEntry completionEntry = availableItems.get(selection);
                String finishedName = completionEntry.getFinishedName();
                if (!Str.isEmpty(finishedName)) {
                    selection = finishedName;
                }
            }
            editor.getDocument().insertString(editor.getCaretPosition(), selection, null);
        } catch (BadLocationException e1) {
            e1.printStackTrace();
        }
    }
}
