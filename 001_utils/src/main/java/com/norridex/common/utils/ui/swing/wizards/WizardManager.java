package com.norridex.common.utils.ui.swing.wizards;

import com.norridex.common.utils.log.Logging;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public class WizardManager {

    private static final Logger     log                           = Logging.getLogger(WizardManager.class);

    public static final String           PROPERTY_ID_CURRENT_PANEL = "PROPERTY_ID_CURRENT_PANEL";

    /**
     * The list of <code>PropertyChangeListeners</code> notified
     * when the current panel is changed.
     * @see #addPropertyChangeListener
     */
    protected EventListenerList listenerList = new EventListenerList();

    /** the only PropertyChangeEvent instance, lazily constructed */
    protected transient PropertyChangeEvent changeEvent;

    private WizardFrame                  wizardFrame                   = null;

    private WizardDialog                 wizardDialog                  = null;
    
    private List<WizardPanel>          panelList                     = null;

    private int                          panelIndex                    = -1;

    private Map                          dataStore                     = null;

    // The Action Buttons
    private JButton                      previousButton                = null;

    private JButton                      nextButton                    = null;

    private JButton                      cancelButton                  = null;

    private Action                       previousAction;

    private Action                       nextAction;

    private Action                       cancelAction;

    /** The direction of a panel change. */
    public enum ChangeDirection { CHANGE_NEXT, CHANGE_PREVIOUS }

    private ChangeDirection              lastChange                    = ChangeDirection.CHANGE_NEXT;

    public WizardManager() {
        panelList = new ArrayList<WizardPanel>();
        // The data store is shared by all panels. Each panel writes to it on leaving and reads
        // from it on entering.
        dataStore = new HashMap();
    }

    /**
     * 
     * @param wizardFrame
     *            the wizard frame hosting the managed wizard.
     */
    void register(WizardFrame wizardFrame) {
        this.wizardFrame = wizardFrame;
    }

    /**
     * 
     * @param wizardDialog
     *            the wizard dialog hosting the managed wizard.
     */
    void register(WizardDialog wizardDialog) {
        this.wizardDialog = wizardDialog;
    }

    public WizardDialog getWizardDialog() {
        return this.wizardDialog;
    }

    public WizardFrame getWizardFrame() {
        return this.wizardFrame;
    }

    /**
     * Adds the WizardPanel to the end of the panel list
     * 
     * @param wizardPanel
     *            the panel to add
     */
    public void add(WizardPanel wizardPanel) {
        panelList.add(wizardPanel);
    }

    /**
     * Removes the WizardPanel from the panel list
     * 
     * @param wizardPanel
     *            the panel to remove
     */
    public void remove(WizardPanel wizardPanel) {
        // panelIndex is not adjusted here, so removing a panel at or before the current one
        // changes which panel is current.
        panelList.remove(wizardPanel);

    }

    /**
     * Returns the current panel
     * 
     * @return the current panel
     */
    public WizardPanel getCurrentPanel() {
        // ensure that we start with the first panel
        if (panelIndex == -1) {
            // The index -1 means no panel has been shown yet. The first call moves to panel 0 and
            // runs the full change with no old panel. This throws if no panel was added. It also
            // throws if the previous, next and cancel buttons were not created first through their
            // getters, because the button update dereferences them.
            panelIndex++;
            processPanelChange(panelList.get(panelIndex), null);
        }

        Object obj = panelList.get(panelIndex);

        return (WizardPanel) obj;
    }

    /**
     * returns the default Action allocated to the previous button.
     * 
     * @return the Action
     */
    public Action getDefaultPreviousAction() {
        if (previousAction == null) {
            // The empty name is replaced by the panel's label when a panel is shown.
            previousAction = new AbstractAction("") {
                public void actionPerformed(ActionEvent e) {
                    previousPanel();
                }
            };
        }
        return previousAction;
    }

    private void previousPanel() {
        WizardPanel wizardPanelOld = this.getCurrentPanel();

        // The current panel stores its data even when it is already the first panel and no move
        // follows.
        wizardPanelOld.store(dataStore);
        // This is set even when no move happened, so skip() keeps going backwards from the first
        // panel. It is set before the change, so the new panel's initData sees the direction.
        lastChange = ChangeDirection.CHANGE_PREVIOUS;

        if (panelIndex > 0) {
            panelIndex--;
            WizardPanel wizardPanelNew = this.getCurrentPanel();
            processPanelChange(wizardPanelNew, wizardPanelOld);
        }
    }

    private void processPanelChange(WizardPanel wizardPanelNew,
            WizardPanel wizardPanelOld) {
        wizardPanelNew.initData(this, dataStore);
        validateActionButtons(wizardPanelNew);
        fireStateChanged(wizardPanelOld, wizardPanelNew);
    }

    private void validateActionButtons(WizardPanel wizardPanelNew) {
        Action action;

        // The Previous Button/Action
        action = getPreviousAction(wizardPanelNew);
        // The default actions are shared by every panel. Their name and enabled state are
        // rewritten on each change, so one panel's settings do not carry over.
        action.putValue(Action.NAME, wizardPanelNew.getPreviousButtonLabel());
        action.setEnabled(wizardPanelNew.allowPrevious());
        // Setting the action again makes the button pick up the updated name and enabled state.
        previousButton.setAction(action);

        // The Next Button/Action
        action = getNextAction(wizardPanelNew);
        action.putValue(Action.NAME, wizardPanelNew.getNextButtonLabel());
        action.setEnabled(wizardPanelNew.allowNext());
        nextButton.setAction(action);

        // The Cancel Button/Action
        action = getCancelAction(wizardPanelNew);
        action.putValue(Action.NAME, wizardPanelNew.getCancelButtonLabel());
        action.setEnabled(wizardPanelNew.allowCancel());
        cancelButton.setAction(action);
    }

    private Action getCancelAction(WizardPanel wizardPanelNew) {
        Action action = wizardPanelNew.getCancelAction();
        // A non-null action from the panel replaces the default for this panel only.
        action = (action == null ? getDefaultCancelAction() : action);
        return action;
    }

    private Action getNextAction(WizardPanel wizardPanelNew) {
        Action action = wizardPanelNew.getNextAction();
        action = (action == null ? getDefaultNextAction() : action);
        return action;
    }

    private Action getPreviousAction(WizardPanel wizardPanel) {
        Action action = wizardPanel.getPreviousAction();
        action = (action == null ? getDefaultPreviousAction() : action);
        return action;
    }

    public Map getDataStore() {
        return dataStore;
    }

    /**
     * returns the default Action allocated to the Next button.
     * 
     * @return the Action
     */
    public Action getDefaultNextAction() {
        if (nextAction == null) {
            nextAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    nextPanel();
                }
            };
        }
        return nextAction;
    }

    private void nextPanel() {
        WizardPanel wizardPanelOld = this.getCurrentPanel();
        // On the last panel the data is stored but the index stays put. A panel that needs a
        // finish step must supply its own next action.
        wizardPanelOld.store(dataStore);
        lastChange = ChangeDirection.CHANGE_NEXT;
        if (panelIndex < panelList.size() - 1) {
            panelIndex++;
            WizardPanel wizardPanelNew = this.getCurrentPanel();
            processPanelChange(wizardPanelNew, wizardPanelOld);
        }
    }

    /**
     * The direction of the last move, also while the panel being entered runs initData. It is
     * CHANGE_NEXT before any move.
     */
    public ChangeDirection getLastChange() {
        return lastChange;
    }

    /**
     * Skip the current panel. In effect move to the next (or previous)
     * panel, depending on the direction of the last change.
     */
    public void skip() {
        skip(false);
    }

    /**
     * Skip the current panel. In effect move to the next (or previous)
     * panel. If the move is to be controlled by the current action listener,
     * perform the action rather than simply moving to the next panel.
     */
    public void skip(boolean usingAction) {
        // The direction follows the last navigation. It starts as CHANGE_NEXT, so a skip before
        // any button press moves forward.
        switch (lastChange) {
        case CHANGE_NEXT:
            if (usingAction) {
                // With usingAction, the panel's own action runs when it has one, otherwise the
                // default. The event has id -1 and a null command.
                this.getNextAction(getCurrentPanel()).actionPerformed(
                        new ActionEvent(this, -1, null));
            } else {
                nextPanel();
            }
            break;
        case CHANGE_PREVIOUS:
            if (usingAction) {
                this.getPreviousAction(getCurrentPanel()).actionPerformed(
                        new ActionEvent(this, -1, null));
            } else {
                previousPanel();
            }
            break;
        }
    }

    /**
     * returns the default Action allocated to the Cancel button.
     * 
     * @return the Action
     */
    public Action getDefaultCancelAction() {
        if (cancelAction == null) {
            cancelAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // The frame takes precedence when both a frame and a dialog are registered.
                    // With neither registered, cancel does nothing.
                    if (wizardFrame != null) {
                        wizardFrame.setVisible(false);
                        wizardFrame.dispose();
                    } else if (wizardDialog != null) {
                        wizardDialog.setVisible(false);
                        wizardDialog.dispose();
                    }
                }
            };
        }
        return cancelAction;
    }

    /**
     * Adds a <code>PropertyChangeListener</code> to the wizard. When
     * the current panel is actually changed the <code>PropertyChangeListener</code>
     * will be notified.
     * 
     * @param l
     *            the PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        listenerList.add(PropertyChangeListener.class, l);
    }

    /**
     * Removes the specified PropertyChangeListener from the wizard.
     * 
     * @param l
     *            the PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        listenerList.remove(PropertyChangeListener.class, l);
    }

    public PropertyChangeListener[] getPropertyChangeListener() {
        return listenerList
                .getListeners(PropertyChangeListener.class);
    }

    /**
     * Notifies all listeners that the current panel has changed. The event
     * contains the old and new panels, if known, and the property name.
     */
    protected void fireStateChanged(WizardPanel oldWizardPanel,
            WizardPanel newWizardPanel) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PropertyChangeListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new PropertyChangeEvent(this,
                            PROPERTY_ID_CURRENT_PANEL, oldWizardPanel,
                            newWizardPanel);
                ((PropertyChangeListener) listeners[i + 1])
                        .propertyChange(changeEvent);
            }
        }
        // The event is cleared after each notification so the next change builds a fresh event
        // with its own old and new panels. It is only created when at least one
        // PropertyChangeListener is registered.
        changeEvent = null;
    }

    /**
     * returns the preconfigured previousButton.
     * 
     * @return the previousButton
     */
    public JButton getPreviousButton() {
        if (previousButton == null) {
            // The button starts with the default action. Its action is replaced on every panel
            // change.
            previousButton = new JButton(getDefaultPreviousAction());
        }
        return previousButton;
    }

    /**
     * returns the preconfigured nextButton.
     * 
     * @return the nextButton
     */
    public JButton getNextButton() {
        if (nextButton == null) {
            nextButton = new JButton(getDefaultNextAction());
        }
        return nextButton;
    }

    /**
     * returns the preconfigured cancelButton.
     * 
     * @return the cancelButton
     */
    public JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(getDefaultCancelAction());
        }
        return cancelButton;
    }

    /**
     * Revalidates the buttons for the current panel.
     */
    public void revalidate() {
        // Call this after a panel changes its labels, actions or allow flags, so the buttons
        // reflect them without a panel change.
        this.validateActionButtons(this.getCurrentPanel());
    }
}
