package com.norridex.common.utils.ui.swing.wizards;

import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * One page of a wizard run by a WizardManager. On entering the page the manager calls initData,
 * on leaving it store, both with the data map shared by all pages. The page names the buttons;
 * by default all three are allowed and run the manager's own actions.
 */
@SuppressWarnings("serial")
public abstract class WizardPanel extends JPanel {

    public WizardPanel() {
        super();
    }

    /** The heading shown above the page. */
    public abstract String getTitleHeader();

    /** The line shown below the heading. */
    public abstract String getTitleDescription();

    /**
     * Called each time the page is entered, before it is shown.
     */
    public abstract void initData(WizardManager wizardManager, Map data);

    /**
     * Called each time the page is left, in either direction.
     */
    public abstract void store(Map data);

    public abstract String getNextButtonLabel();

    public abstract String getPreviousButtonLabel();

    public abstract String getCancelButtonLabel();

    public boolean allowNext() {
        return true;
    }

    public boolean allowPrevious() {
        return true;
    }

    public boolean allowCancel() {
        return true;
    }

    /**
     * @return the action of the next button on this page, or null for the manager's default
     */
    public Action getNextAction() {
        return null;
    }

    /**
     * @return the action of the previous button on this page, or null for the manager's default
     */
    public Action getPreviousAction() {
        return null;
    }

    /**
     * @return the action of the cancel button on this page, or null for the manager's default
     */
    public Action getCancelAction() {
        return null;
    }
}
