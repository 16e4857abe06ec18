/*
 * Wires a host menu command to a bulk recalculation of formula fields on the items of the current
 * collection window's main record pane. When the command fires, a modal options dialog asks
 * whether record modification dates should change too. On OK, a progress splash runs a worker that
 * walks the pane's items, updating each one until the iterator ends or the user cancels. The
 * nested dialog owns the checkbox, and its state is read only after the dialog closes.
 * Registration with the permission helper enables the command only while something is selected.
 */
package com.norridex.cumulus.ejp.updateformulafields;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuBar;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class UpdateFormulaFieldsEJP extends AbstractEJP {
    /**
     * Static so that the nested static dialog class can share it with the outer class; strings
     * come from the "updateformulafields" bundle through this class's loader.
     */
    private static BundleHelper bundleHelper = BundleHelper.getInstance(UpdateFormulaFieldsEJP.class.getClassLoader(),
            "updateformulafields");

    public void initialize(EJPContext context) {
        super.initialize(context);

        // Give a handler to the "Update Formula Fields" menu item
        final Application application = Application.getInstance();
        MenuBar menuBar = application.getMenuBar();
        MenuItem updateFormulaFieldItem = menuBar.findMenuItem(2042);
        // If the host has no menu item with this id, no handler is installed and no enablement
        // rule is registered.
        if (updateFormulaFieldItem != null) {
            updateFormulaFieldItem.setActionHandler(new ActionHandler() {
                public void handleAction(ActionEvent event) {
                    CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
                    final MultiItemPane multiItemPane = collectionWindow.getMainRecordPane();

                    // Ask the user whether the record modification date should be updated too
                    final ConfigureUpdateFormulaFields configureUpdateFormulaFields = new ConfigureUpdateFormulaFields();
                    configureUpdateFormulaFields.showDialogAndKeepMinimumSize();
                    // Cancel or closing the dialog leaves every item untouched.
                    if (configureUpdateFormulaFields.isDoneWithOk()) {
                        // Copied into a final local so the anonymous worker can capture it; later
                        // changes to the dialog cannot affect a running update.
                        final boolean updateRecordModificationDate = configureUpdateFormulaFields.isUpdateRecordModificationDate();

                        // Launch the update in a progression dialog
                        final SmartProgressSplash smartProgressSplash = new SmartProgressSplash(
                            null,
                            true,
                            0,
                            multiItemPane.getSelectedItemCount(),
                            bundleHelper.getStringFromBundle("progress.message"),
                            bundleHelper.getStringFromBundle("progress.title"),
                            true,
                            bundleHelper.getStringFromBundle("label.cancel"));
                        // A zero delay makes the splash appear at once instead of after a wait.
                        smartProgressSplash.setMillisToPopup(0L);
                        final Runnable worker = new Runnable() {
                            public void run() {
                                try {
                                    Iterator iterator = multiItemPane.iterator();
                                    // Cancellation is checked only between items, so the item
                                    // being updated always finishes before the loop stops.
                                    while (iterator.hasNext() && !smartProgressSplash.isCanceled()) {
                                        Item item = (Item)(iterator.next());
                                        smartProgressSplash.setLabel(bundleHelper.getStringFromBundle("progress.message", new Object[]{item.toString()}));
                                        item.updateFormulaFields(null, updateRecordModificationDate);
                                        smartProgressSplash.next();
                                    }
                                }
                                finally {
                                    // Runs even if an item update throws, so the splash is always
                                    // marked done and does not stay open.
                                    smartProgressSplash.setDone(true);
                                }
                            }
                        };
                        // The worker must be attached before start(), because start() has nothing
                        // else to run.
                        smartProgressSplash.setWorker(worker);
                        smartProgressSplash.start();
                    }
                }
            });
            // The update formula command is enabled only when there is a selected item
            PermissionHelper.getInstance().registerMenuItem(updateFormulaFieldItem, PermissionHelper.SelectionMode.SomeSelection);
        }
    }


    public String getName() {
        return "UpdateFormulaFieldsEJP";
    }

    private static class ConfigureUpdateFormulaFields extends AbstractDialog {
        /**
         * An unchecked JCheckBox starts unselected, so modification dates stay unchanged unless
         * the user ticks it.
         */
        private JCheckBox updateRecordModificationDateCheckbox;

        public ConfigureUpdateFormulaFields() {
            // No owner frame is given; the handler reads isDoneWithOk straight after showing, so
            // it relies on the call returning only once the dialog is closed.
            super((Frame)null, true);
            setTitle(bundleHelper.getStringFromBundle("configuration.dialog.title"));
            initComponents();
        }

        private void initComponents() {
            Container container = getContentPane();
            container.setLayout(new GridBagLayout());

            JPanel layout = new JPanel(new GridBagLayout());
            int row = 0;
            updateRecordModificationDateCheckbox = new JCheckBox();
            updateRecordModificationDateCheckbox.setText(bundleHelper.getStringFromBundle("configuration.updaterecordmodificationdate.title"));
            // Only one row is used, so row ends at 1 and the counter serves only as a placeholder
            // for more options.
            layout.add(updateRecordModificationDateCheckbox, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0 ,0));
            container.add(layout, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0 ,0));
            layout.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("configuration.border.title")));

            // The buttons are built from the dialog's enter and escape actions, so Enter and OK
            // behave alike, as do Escape and Cancel; this is what decides isDoneWithOk.
            JButton okButton = new JButton(EXECUTE_ENTER_ACTION), cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
            okButton.setText(bundleHelper.getStringFromBundle("label.ok"));
            cancelButton.setText(bundleHelper.getStringFromBundle("label.cancel"));
            JPanel buttonPanel = ComponentHelper.createButtonGroup(new JButton[]{okButton, cancelButton} );
            container.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),0 ,0));

            // Installed last, after the buttons exist, so that closing the window acts like
            // Cancel.
            installDefaultClosingActions();
        }

        public boolean isUpdateRecordModificationDate() {
            // Valid only after initComponents has built the checkbox, which the constructor always
            // does.
            return updateRecordModificationDateCheckbox.isSelected();
        }
    }
}
