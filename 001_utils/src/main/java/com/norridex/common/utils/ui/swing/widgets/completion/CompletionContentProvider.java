package com.norridex.common.utils.ui.swing.widgets.completion;

import java.util.Collection;

/**
 * Supplies completion entries and help for a text; every position argument is a character offset
 * into fullText.
 */
public interface CompletionContentProvider {

    /**
     * Method that returns the list of completion entries.
     *
     */
    public Collection getCompletionEntries(final String fullText, final int selectionStart, final String prefix);

    /**
     * Method that returns the matching function name
     *
     */
    public String getContextDeclaration(final String fullText, final int caretPos);

    /**
     * Method that returns the help to display
     *
     */
    public String getContextHelp(final String fullText, final int caretPos);
}
