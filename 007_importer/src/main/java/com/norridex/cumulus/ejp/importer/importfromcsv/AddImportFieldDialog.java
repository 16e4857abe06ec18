/*
 * Shows a dialog in which the user picks one row from a shared import file viewer; OK is enabled
 * only while the viewer reports a selection. The selection listener is attached in initComponents.
 * It is attached again whenever the dialog gets its native peer in addNotify, and removed in
 * removeNotify, so it reacts only while the dialog is displayable. Callers read getSelectedIndex
 * after the dialog closes.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class AddImportFieldDialog extends AbstractDialog {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(AddImportFieldDialog.class.getClassLoader(), "importer");

    /**
     * Supplied by the caller and moved into this content pane, so it leaves any container it was
     * in before.
     */
    private ImportFileViewer fileViewer;
    private JButton okButton;
    private ListSelectionListener selectionListener;

    public AddImportFieldDialog(Frame parent, boolean modal, ImportFileViewer fileViewer) {
        super(parent, modal);
        this.fileViewer = fileViewer;
        initComponents();
        installDefaultClosingActions();
        // The close box disposes too, so the listener on the shared viewer is removed.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * -1 when no row is selected, the same test that drives the OK button.
     */
    public int getSelectedIndex() {
        return fileViewer.getSelectedIndex();
    }

    public ImportFileViewer getFileViewer() {
        return fileViewer;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The guard skips calls that arrive before initComponents has created the listener and the
        // button.
        if (selectionListener != null) {
            // EventListenerList keeps duplicates, so removing first leaves exactly one
            // registration even though initComponents already added it.
            fileViewer.getTable().getSelectionModel().removeListSelectionListener(selectionListener);
            fileViewer.getTable().getSelectionModel().addListSelectionListener(selectionListener);
            // The selection may have changed while the listener was detached, so the button is
            // resynced.
            okButton.setEnabled(fileViewer.getSelectedIndex() != -1);
        }
    }

    @Override
    public void removeNotify() {
        // Runs on dispose as well, so a closed dialog no longer reacts to the viewer.
        if (selectionListener != null) {
            fileViewer.getTable().getSelectionModel().removeListSelectionListener(selectionListener);
        }
        super.removeNotify();
    }

    private void initComponents() {
        int row = 0;

        Container root = getContentPane();
        root.setLayout(new GridBagLayout());

        // field panel

        fileViewer.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("importer.dialog.border.title.field")));
        selectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (fileViewer.getSelectedIndex() != -1) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        };
        fileViewer.getTable().getSelectionModel().addListSelectionListener(selectionListener);
        root.add(fileViewer, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // buttons panel

        okButton = new JButton(EXECUTE_ENTER_ACTION);
        okButton.setText(bundleHelper.getStringFromBundle("importer.button.ok"));
        okButton.setEnabled(false);
        JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
        cancelButton.setText(bundleHelper.getStringFromBundle("importer.button.cancel"));

        root.add(ComponentHelper.createButtonGroup(new JButton[] { okButton, cancelButton } ),
                new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Initial sync for a row already selected, since the listener only sees later changes.
        if (fileViewer.getSelectedIndex() != -1) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }
}
