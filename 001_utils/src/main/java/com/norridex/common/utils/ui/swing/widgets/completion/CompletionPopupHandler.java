package com.norridex.common.utils.ui.swing.widgets.completion;

import java.awt.Point;

/**
 * A callback interface that must be implemented and provided to a completion popup.
 *
 * @see CompletionPopup
 */
public interface CompletionPopupHandler {
    /**
     * This method is called by a popup window when an completion entry has selected in the popup.
     *
     * @param aSelection the value of the completion that has been selected
     */
    void handleSelection(String aSelection);

    /**
     * Returns the absolute screen location of the component that is associated with the completion manager.
     * This is used to determine the correct location of the popup relative to the componet.
     *
     * @return the absolute screen gerometry of the completion component
     */
    Point getLocationOnScreen();
}
