package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.cumulus.utils.InvalidStateException;

import javax.swing.JPanel;

/**
 * Common base of the condition panels. A panel writes every user change straight into its typed
 * query condition, so the dialog needs no apply step: it only shows the panel and, on OK, asks it
 * whether the condition is complete.
 */
public abstract class BasePanel extends JPanel {

    /**
     * Checks the edited condition before the dialog accepts it.
     *
     * @throws InvalidStateException if the condition is incomplete or contradictory; its message
     *                               is shown to the user and the dialog stays open.
     */
    public abstract void checkConfiguration() throws InvalidStateException;
}
