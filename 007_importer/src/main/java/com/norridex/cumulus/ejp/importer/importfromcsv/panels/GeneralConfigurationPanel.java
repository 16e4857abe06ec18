/*
 * A wizard step that picks a concrete configuration panel according to the ImportSet's import mode
 * and forwards every wizard call to it. initData creates a fresh panel of the matching type,
 * places it in the centre and passes the data map on. All other methods call currentPanel, so they
 * need initData to have chosen a panel first. For a mode that none of the cases handles, the
 * previously chosen panel stays in place, or null if there was none.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv.panels;

import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ejp.importer.Importer;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.Action;

/**
 * Import panel that delegates to the configuration panel matching the import mode.
 */
public class GeneralConfigurationPanel extends WizardPanel
{
    /**
     * Remains null until initData meets a handled mode, and is replaced on each later matching
     * call.
     */
    WizardPanel currentPanel       = null;
    Importer importerParent    = null;
    ItemCollection itemCollection    = null;

    /**
     * Keeps the importer and collection so that initData can pass them to whichever panel it
     * builds.
     */
    public GeneralConfigurationPanel(Importer importer, ItemCollection catalogCollection) {
        setLayout(new BorderLayout());
        importerParent = importer;
        itemCollection = catalogCollection;
    }

    /**
     * @see WizardPanel#getTitleHeader()
     */
    public String getTitleHeader() {
        return currentPanel.getTitleHeader();
    }

    /**
     * @see WizardPanel#getTitleDescription()
     */
    public String getTitleDescription() {
        return currentPanel.getTitleDescription();
    }

    /**
     * @see WizardPanel#initData(com.norridex.common.utils.ui.swing.wizards.WizardManager,java.util.Map)
     */
    public void initData (WizardManager wizardManager, Map data)
    {
        // The mode is read from the same "ImportSet" entry that the chosen panel's own initData
        // reads.
        ImportSet importSet = (ImportSet)data.get("ImportSet");

        // Categories, field import and string-enumeration values each get their own panel type.
        switch(importSet.getMode()) {
            case CATEGORIES:
                currentPanel = new CategoryTreeConfigurationPanel(importerParent, wizardManager);
                break;
            case INTO_FIELDS:
                currentPanel = new FieldsConfigurationPanel(itemCollection, importerParent, wizardManager);
                break;
            case STRING_ENUM_VALUES:
                currentPanel = new StringListConfigurationPanel(importerParent, wizardManager);
                break;
            // Any other mode leaves currentPanel unchanged.
            default:
                break;
        }

        // removeAll drops the panel shown before, so only the newly built one is displayed.
        if(currentPanel != null) {
            removeAll();
            add(currentPanel, BorderLayout.CENTER);
            // The inner panel's initData runs after it has been added, with the same wizard
            // manager and data map.
            currentPanel.initData(wizardManager, data);
        }
    }

    /**
     * @see WizardPanel#getNextButtonLabel()
     */
    public String getNextButtonLabel() {
        return currentPanel.getNextButtonLabel();
    }

    /**
     * @see WizardPanel#getPreviousButtonLabel()
     */
    public String getPreviousButtonLabel() {
        return currentPanel.getPreviousButtonLabel();
    }

    /**
     * @see WizardPanel#getCancelButtonLabel()
     */
    public String getCancelButtonLabel() {
        return currentPanel.getCancelButtonLabel();
    }

    /**
     * @see WizardPanel#store(java.util.Map)
     */
    public void store (Map map)
    {
        // Storing is left entirely to the chosen panel, which writes into the wizard's map.
        currentPanel.store(map);
    }

    /**
     * @see WizardPanel#allowPrevious()
     */
    public boolean allowPrevious() {
        return currentPanel.allowPrevious();
    }

    /**
     * @see WizardPanel#allowNext()
     */
    public boolean allowNext() {
        return currentPanel.allowNext();
    }

    /**
     * @see WizardPanel#allowCancel()
     */
    public boolean allowCancel() {
        return currentPanel.allowCancel();
    }

    /**
     * @see WizardPanel#getCancelAction()
     */
    public Action getCancelAction() {
        return currentPanel.getCancelAction();
    }

    /**
     * @see WizardPanel#getNextAction()
     */
    public Action getNextAction() {
        return currentPanel.getNextAction();
    }

    /**
     * @see WizardPanel#getPreviousAction()
     */
    public Action getPreviousAction() {
        return currentPanel.getPreviousAction();
    }
}
