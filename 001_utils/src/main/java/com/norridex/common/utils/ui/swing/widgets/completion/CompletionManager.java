package com.norridex.common.utils.ui.swing.widgets.completion;

import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.frames.AbstractFrame;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Connects a completion popup and a help popup to one text component. It adds Ctrl+Space, Ctrl+P,
 * Ctrl+Q, Ctrl+Home and Ctrl+End bindings, plus listeners that keep the popups in step with
 * typing, clicks, focus and moves of the parent window.
 */
public class CompletionManager implements CompletionPopupHandler {
    private BundleHelper bundleHelperInternal = BundleHelper.getInstance(AbstractFrame.class.getClassLoader(),
                                                                         "javautils");

    /**
     * Characters separating words in a text
     */
    private final static char[] WORD_SEPARATORS = {
        ' ', '\n', '\t', '+', '-', '*', '.', ',', ';', '!', '?', '\'', '(', ')', '[', ']', '"', '{',
        '}', '/', '\\', '<', '>'
    };

    /**
     * Action map keys
     */
    private final static Object ACTION_MAP_KEY_COMPLETION_REQUESTED = new Object();

    private final static Object ACTION_MAP_KEY_HOME                 = new Object();

    private final static Object ACTION_MAP_KEY_END                  = new Object();

    private final static Object ACTION_MAP_KEY_SHOW_PARAMETERS      = new Object();

    private final static Object ACTION_MAP_KEY_SHOW_HELP            = new Object();

    private CompletionPopup completionPopup;
    private CompletionHelpPopup completionHelpPopup;
    private Window parentWindow;
    private CompletionContentProvider completionContentProvider;
    private JTextComponent textComponent;
    /**
     * Span of the word being completed, as a start offset and a length into the document; both
     * stay non-negative.
     */
    private CompletionEntry currentWord;

    /**
     * Constructor
     *
     * @param parent
     *            Parent window
     * @param completionContentProvider
     *            completion content provider
     * @param textComponent
     *            Text component associated with these completion popups
     */
    public CompletionManager(Window parent, CompletionContentProvider completionContentProvider, JTextComponent textComponent) {
        super();
        parentWindow = parent;
        this.completionContentProvider = completionContentProvider;
        this.textComponent = textComponent;
        completionPopup = new CompletionPopup(parent, this);
        completionHelpPopup = new CompletionHelpPopup(parent, this);
        currentWord = new CompletionEntry();

        // Initialize events
        initEvents();
    }

    /**
     * getInputMap() is the WHEN_FOCUSED map, so these bindings act only while the text component
     * has focus.
     */
    private void initEvents() {
        // Add a new action associated to a given key code
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, java.awt.event.InputEvent.CTRL_MASK),
                                        ACTION_MAP_KEY_COMPLETION_REQUESTED);
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, java.awt.event.InputEvent.CTRL_MASK),
                                        ACTION_MAP_KEY_HOME);
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, java.awt.event.InputEvent.CTRL_MASK),
                                        ACTION_MAP_KEY_END);
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_MASK),
                                        ACTION_MAP_KEY_SHOW_PARAMETERS);
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, java.awt.event.InputEvent.CTRL_MASK),
                                        ACTION_MAP_KEY_SHOW_HELP);

        // Add action to be executed when a ctrl space key event occurred
        textComponent.getActionMap().put(ACTION_MAP_KEY_COMPLETION_REQUESTED, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Compute location
                currentWord = getCurrentTypedWord();
                Rectangle rect = null;
                int index = currentWord.getStart();
                try {
                    // The rectangle of the word's first character anchors the popup just below
                    // that line (rect.y + rect.height).
                    rect = textComponent.getUI().modelToView(textComponent, index);
                } catch (BadLocationException e2) {
                    // Forget it
                }
                // If rect is null, don't show popup
                if (rect == null) return;

                // Display completion popup with position to current word
                // beginning
                Collection words =
                    completionContentProvider.getCompletionEntries(textComponent.getText(), index,
                                                                   currentWord.toString());
                completionPopup.setCompletionEntries(words);
                // An empty result still replaces the popup's list but does not open the popup.
                if (!words.isEmpty()) completionPopup.display(new Point(rect.x, rect.y + rect.height));
                textComponent.requestFocus();
            }
        });

        // Add action to be executed when a ctrl p key event occurred
        textComponent.getActionMap().put(ACTION_MAP_KEY_SHOW_PARAMETERS, new AbstractAction() {

            // Shows the declaration without a title, which makes the help popup non-resizable.
            // Nothing is shown for a null or empty declaration or for an unmappable position.
            public void actionPerformed(ActionEvent e) {
                // Compute help
                String help =
                    completionContentProvider.getContextDeclaration(textComponent.getText(),
                                                                    textComponent.getCaretPosition());
                // If help is null or empty, don't show popup
                if (Str.isEmpty(help)) return;

                // Compute location
                currentWord = getCurrentTypedWord();
                Rectangle rect = null;
                int index = currentWord.getStart();
                try {
                    rect = textComponent.getUI().modelToView(textComponent, index);
                } catch (BadLocationException e2) {
                    // Forget it
                }
                // If rect is null, don't show popup
                if (rect == null) return;

                completionHelpPopup.setText(null, help);
                completionHelpPopup.display(new Point(rect.x, rect.y + rect.height));
            }
        });

        // Add action to be executed when a ctrl q key event occurred
        textComponent.getActionMap().put(ACTION_MAP_KEY_SHOW_HELP, new AbstractAction() {

            // Shows context help with a localized title, so the help popup can be resized. Nothing
            // is shown when the help is null or empty.
            public void actionPerformed(ActionEvent e) {
                // Compute help
                String help =
                    completionContentProvider.getContextHelp(textComponent.getText(), textComponent.getCaretPosition());
                // If help is null or empty, don't show popup
                if (Str.isEmpty(help)) return;

                // Compute location
                currentWord = getCurrentTypedWord();
                Rectangle rect = null;
                int index = currentWord.getStart();
                try {
                    rect = textComponent.getUI().modelToView(textComponent, index);
                } catch (BadLocationException e2) {
                    // Forget it
                }
                // If rect is null, don't show popup
                if (rect == null) return;

                completionHelpPopup.setText(bundleHelperInternal.getStringFromBundle("com.norridex.ui.completionmanager.popup.help.title"), help);
                completionHelpPopup.display(new Point(rect.x, rect.y + rect.height));
            }
        });

        // Add action to be executed when a ctrl home key event occurred
        textComponent.getActionMap().put(ACTION_MAP_KEY_HOME, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (completionPopup.isVisible())
                {
                    completionPopup.moveStart();
                }
                else
                {
                    textComponent.setCaretPosition(0);
                }
            }
        });

        // Add action to be executed when a ctrl end key event occurred
        textComponent.getActionMap().put(ACTION_MAP_KEY_END, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (completionPopup.isVisible())
                {
                    completionPopup.moveEnd();
                }
                else
                {
                    textComponent.setCaretPosition(textComponent.getDocument().getLength());
                }
            }
        });

        // Add listener on the mouse click
        textComponent.addMouseListener(new MouseAdapter() {
            // Any click in the text closes both popups.
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                if (completionPopup.isVisible())
                {
                    completionPopup.setVisible(false);
                }
                if (completionHelpPopup.isVisible())
                {
                    completionHelpPopup.setVisible(false);
                }
            };
        });

        // Add listener on the text component to:
        // - close autocompletion help popup when key pressed event occurs
        // - select the current highlighted autocompletion item and modify
        // text when a key pressed event occurs
        textComponent.addKeyListener(new KeyAdapter() {
            // Keys already consumed elsewhere are ignored. While the completion popup is open,
            // Enter, Escape, the arrows and the page keys drive the list. Consuming them keeps the
            // text component's own bindings for those keys, such as Enter, from also running.
            public void keyPressed(KeyEvent e) {
                if (e.isConsumed())
                {
                    return;
                }
                if (completionPopup.isVisible())
                {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                        // On enter, modify the text component (delete
                        // search word and inserts chosen item) and consume
                        // event
                        completionPopup.handleSelection();
                        e.consume();
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    {
                        // When pressed on escape we just close the
                        // autocompletion popup
                        completionPopup.setVisible(false);
                        e.consume();
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_DOWN)
                    {
                        completionPopup.handleMoveDown();
                        e.consume();
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_UP)
                    {
                        completionPopup.handleMoveUp();
                        e.consume();
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
                    {
                        completionPopup.handleMovePageDown();
                        e.consume();
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP)
                    {
                        completionPopup.handleMovePageUp();
                        e.consume();
                    }
                }
                // Any other key press closes the help popup. The press is consumed, so its key
                // binding does not run.
                if (completionHelpPopup.isVisible())
                {
                    completionHelpPopup.setVisible(false);
                    e.consume();
                }
            }
        });

        // Keep the focus on the text component while the completion popup
        // is shown
        textComponent.addFocusListener(new FocusAdapter() {
            // Focus is pulled back while the completion popup is open so that navigation keys keep
            // reaching the key listener above.
            public void focusLost(FocusEvent e) {
                if (completionPopup.isVisible())
                {
                    textComponent.requestFocus();
                }
            };
        });

        // Add listener to the parent component to move all autocompletion
        // popups related to the node when the component is moved
        parentWindow.addComponentListener(new ComponentAdapter() {
            // Hiding the parent window closes both popups. Moving it moves each visible popup to
            // its stored offset.
            public void componentHidden(ComponentEvent e) {
                completionPopup.setVisible(false);
                completionHelpPopup.setVisible(false);
            }

            public void componentMoved(ComponentEvent e) {
                if (completionPopup.isVisible())
                {
                    completionPopup.move();
                }
                if (completionHelpPopup.isVisible())
                {
                    completionHelpPopup.move();
                }
            }
        });

        // Add document listener to update completion lists when user hit
        // characters.
        textComponent.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                // Do nothing
            }

            // The word is only tracked while the completion popup is visible; edits made while it
            // is hidden do not change currentWord.
            public void insertUpdate(DocumentEvent e) {
                if (completionPopup.isVisible())
                {
                    // Get all inserted characters
                    int beginIndex = e.getOffset();
                    int endIndex = beginIndex + e.getLength();
                    String currentContent = textComponent.getText();
                    // The inserted text is read back by offset and length. For a multi-character
                    // insert such as a paste, a separator anywhere in it closes the popup and
                    // resets the span.
                    String newCharacters = currentContent.substring(beginIndex, endIndex);

                    // Check each character.
                    // If one of them is a word separator, hide the
                    // autocompletion popup.
                    for (int i = 0; i < WORD_SEPARATORS.length; i++)
                    {
                        if (newCharacters.indexOf(WORD_SEPARATORS[i]) != -1)
                        {
                            currentWord.setBounds(0, 0);
                            completionPopup.setCompletionEntries(null);
                            completionPopup.setVisible(false);
                            return;
                        }
                    }

                    // Add the new characters to the current word and
                    // update the list of matching items
                    currentWord.increaseLength(e.getLength());
                    completionPopup.setCompletionEntries(completionContentProvider.getCompletionEntries(currentContent,
                                                                                                textComponent.getCaretPosition(),
                                                                                                currentWord.toString()));
                }
            }

            // The length shrinks by the removed count wherever the removal happened. Example: with
            // "ab" typed, two backspaces bring the length to 0 and close the popup.
            public void removeUpdate(DocumentEvent e) {
                // Remove deleted characters from the word and update the
                // completion popup items list. If the word become empty, the
                // completion popup has to be hidden.
                if (completionPopup.isVisible())
                {
                    currentWord.decreaseLength(e.getLength());
                    if (currentWord.getLength() == 0)
                    {
                        completionPopup.setCompletionEntries(null);
                        completionPopup.setVisible(false);
                    }
                    else
                    {
                        completionPopup.setCompletionEntries(completionContentProvider.getCompletionEntries(textComponent.getText(),
                                                                                                    textComponent.getCaretPosition(),
                                                                                                    currentWord.toString()));
                    }
                }
            }
        });

    }

    static boolean isWordSeparator(char aChar) {
        for (int i = 0; i < WORD_SEPARATORS.length; i++)
        {
            if (aChar == WORD_SEPARATORS[i])
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the span from just after the nearest separator before the caret up to the caret.
     * Examples: "foo(ba" with the caret at 6 gives start 4 and length 2 ("ba"). "a(" with the
     * caret at 2 gives start 2 and length 0. A caret at 0 gives an empty word at 0.
     */
    private CompletionEntry getCurrentTypedWord() {
        CompletionEntry word = new CompletionEntry();

        // Get current caret position
        int position = textComponent.getCaretPosition();
        if (position == 0) return word;

        // Walk back from the character before the caret to the previous
        // word separator
        int index = position - 1;
        boolean found = false;
        // The loop stops at index 0 without testing that character, so the check below handles a
        // separator there.
        while (index > 0 && !found)
        {
            char current = textComponent.getText().charAt(index);
            if (isWordSeparator(current))
            {
                found = true;
                // The word starts right after the separator
                index++;
            }
            else
            {
                index--;
            }
        }

        // A separator at the very first position is not part of the word
        if (!found && index == 0 && isWordSeparator(textComponent.getText().charAt(0)))
        {
            index = 1;
        }

        // Set word bounds
        word.setBounds(index, position - index);
        return word;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.norridex.common.utils.ui.swing.widgets.completion.CompletionPopupHandler#getLocationOnScreen
     * ()
     */
    public Point getLocationOnScreen() {
        return textComponent.getLocationOnScreen();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.norridex.common.utils.ui.swing.widgets.completion.CompletionPopupHandler#handleSelection
     * (java.lang.String)
     */
    public void handleSelection(String selection) {
        // The popup is hidden first because the remove and insert below fire the document
        // listener, which only changes currentWord while the popup is visible.
        completionPopup.setVisible(false);
        // The text is replaced only when the selection is longer than the typed word. Otherwise
        // the text is left unchanged and the caret moves to the word's end.
        if (selection != null && selection.length() > currentWord.getLength())
        {
            try {
                // Replace current word with new selection
                textComponent.getDocument().remove(currentWord.getStart(), currentWord.getLength());
                textComponent.getDocument().insertString(currentWord.getStart(), selection, null);
            } catch (BadLocationException e) {
                // Forget it
            }

            // Update current element length
            currentWord.increaseLength(selection.length() - currentWord.getLength());
        }
        textComponent.requestFocus();
        textComponent.setCaretPosition(currentWord.getEnd());
        // setBounds clamps -1 to 0, so the span is reset to start 0 and length 0.
        currentWord.setBounds(-1, 0);
    }

    /**
     * Word span inside the text component. setBounds clamps both values to at least 0, and
     * increaseLength never lets the end pass the text length.
     */
    private class CompletionEntry {
        /**
         * Word start position in text component
         */
        private int start;

        /**
         * Word length
         */
        private int length;

        /**
         * Constructor
         */
        public CompletionEntry() {
            start = 0;
            length = 0;
        }

        public void setBounds(int start, int length) {
            this.start = Math.max(0, start);
            this.length = Math.max(0, length);
        }

        /**
         * Example: with a text length of 10, start 8 and length 1, adding 5 gives min(10 - 8, 1 +
         * 5) = 2.
         */
        public void increaseLength(int newCharLength) {
            // Avoid word to be longer than the text component
            int max = textComponent.getText().length() - start;
            length = Math.min(max, length + newCharLength);
        }

        public void decreaseLength(int removedCharLength) {
            length = Math.max(0, length - removedCharLength);
        }

        public int getStart() {
            return start;
        }

        public int getLength() {
            return length;
        }

        public int getEnd() {
            return start + length;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#toString()
         */
        public String toString() {
            String result;
            try {
                // A span that no longer fits the document gives an empty string instead of an
                // exception.
                result = textComponent.getText(start, length);
            } catch (BadLocationException e) {
                result = "";
            }
            return result;
        }
    }
}
