/*
 * Runs a dialog for editing a set of crop-size strings with a text field, a list,
 * Add/Replace/Delete buttons and OK/Cancel. The entries live in a CropSizesListModel, which keeps
 * them sorted by Collator and drops duplicates on every add. A document listener and a
 * list-selection listener both toggle the buttons: Add needs text in the field, Replace needs text
 * and a selected row, and Delete needs a selection. Selecting a row copies its value into the
 * field so it can be edited and then replaced. Callers read the result through getEntries.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.cropsizes;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CropSizesEditor
    extends
    AbstractDialog {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(
        CropSizesEditor.class.getClassLoader(), "imagecouch");

    private JButton cancelButton;
    private JButton okButton;
    /**
     * Used only to seed the list model; the model copies it into its own list, so edits never
     * touch this set.
     */
    private Set<String> entries;
    private CropSizesListModel listModel;

    public CropSizesEditor(Dialog parent, String title, boolean modal,
        Set<String> entries) {
        super(parent, modal);
        setTitle(title);
        // Must be assigned before initComponents, which builds the list model from it.
        this.entries = entries;
        initComponents();
        installDefaultClosingActions();
    }

    private void initComponents() {
        Container root = getContentPane();
        root.setLayout(new BorderLayout());

        JPanel panel = new JPanel(new GridBagLayout());
        final JTextField editField = new JTextField();
        panel.add(editField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 0, 0), 0, 0));

        // The model holds the working copy; getEntries reads back from here, not from entries.
        listModel = new CropSizesListModel(entries);
        final JList list = new JList(listModel);
        JScrollPane scrollPane = new JScrollPane(list,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(100, 100));
        panel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
            GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(
                5, 5, 0, 0), 0, 0));

        final JButton add = new JButton(bundleHelper
            .getStringFromBundle("imagecouch.actions.crop.sizeseditor.action.add"));
        // The field starts empty and nothing is selected, so all three buttons start disabled
        // until the listeners enable them.
        add.setEnabled(false);
        Insets bInsets = new Insets(1, 5, 1, 5);
        add.setMargin(bInsets);
        final JButton replace = new JButton(bundleHelper
            .getStringFromBundle("imagecouch.actions.crop.sizeseditor.action.replace"));
        replace.setEnabled(false);
        replace.setMargin(bInsets);
        final JButton delete = new JButton(bundleHelper
            .getStringFromBundle("imagecouch.actions.crop.sizeseditor.action.delete"));
        delete.setMargin(bInsets);
        delete.setEnabled(false);

        // Shared by the Add button and Enter in the field; empty text is ignored. setSelectedValue
        // fires the selection listener, which copies the value back into the field, so the field
        // is cleared after selecting. Adding "b" when "b" is already listed adds nothing and just
        // selects the existing row.
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String newValue = editField.getText();
                if (!Str.isEmpty(newValue)) {
                    listModel.addElement(newValue);
                    list.setSelectedValue(newValue, true);
                    editField.setText("");
                    editField.requestFocus();
                }
            }
        };
        add.addActionListener(actionListener);
        editField.addActionListener(actionListener);
        // Enabled only with a selection and non-empty text. It removes the selected value, then
        // adds the field text, which the model puts at its sorted position. Replacing "a" with "z"
        // in [a, b] gives [b, z] with "z" selected.
        replace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String selected = (String) list.getSelectedValue();
                listModel.remove(selected);
                String newValue = editField.getText();
                listModel.addElement(newValue);
                list.setSelectedValue(newValue, true);
                editField.setText("");
            }
        });
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removal goes by value; the model looks up each index again, so the positions
                // that shift after earlier removals don't matter.
                Object[] selections = list.getSelectedValues();
                for (Object selection : selections) {
                    listModel.remove(selection);
                }
                // Clearing the selection fires the selection listener, which disables Delete and
                // Replace again.
                list.setSelectedIndex(-1);
            }
        });
        editField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                check(e, add, replace);
            }

            public void removeUpdate(DocumentEvent e) {
                check(e, add, replace);
            }

            public void changedUpdate(DocumentEvent e) {
                check(e, add, replace);
            }

            // Document length is read from the event, since this can run during the field's own
            // setText calls from the other listeners.
            private void check(DocumentEvent e, JButton add, JButton replace) {
                boolean isNotEmpty = e.getDocument().getLength() > 0;
                add.setEnabled(isNotEmpty);
                int idx = list.getSelectedIndex();
                boolean isSelected = idx != -1;
                replace.setEnabled(isNotEmpty && isSelected);
            }
        });
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                String value = (String) list.getSelectedValue();
                boolean isSelected = (value != null);
                delete.setEnabled(isSelected);
                // Replace tests the field text as it is before the copy below, so it is enabled
                // only if the field already held text.
                replace.setEnabled((editField.getText().length() > 0)
                    && isSelected);
                // A null value means the selection was cleared; the field is then left as it is.
                if (value != null) {
                    editField.setText(value);
                    editField.setCaretPosition(0);
                    editField.requestFocus();
                }
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(add);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(replace);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(delete);
        ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);
        // The button column spans rows 0 and 1, so it sits beside both the field and the list.
        panel.add(buttonPanel, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(
                5, 5, 0, 5), 0, 0));

        createOkButton();
        createCancelButton();
        // The OK/Cancel row spans both columns and is aligned to the right.
        panel.add(ComponentHelper.createButtonGroup(new JButton[] { okButton,
            cancelButton }), new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0,
                5, 5), 0, 0));

        root.add(panel, BorderLayout.CENTER);
    }

    protected void createOkButton() {
        okButton = new JButton(EXECUTE_ENTER_ACTION);
        okButton.setText(bundleHelper.getStringFromBundle("imagecouch.generic.ok"));
    }

    protected void createCancelButton() {
        cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
        cancelButton.setText(bundleHelper
            .getStringFromBundle("imagecouch.generic.cancel"));
    }

    public Set<String> getEntries() {
        // Builds a new Collator-ordered set, so changes to the returned set don't reach the model.
        // Strings the default-locale Collator treats as equal are merged into one entry.
        TreeSet<String> ts = new TreeSet<String>(Collator.getInstance());
        ts.addAll(listModel.getElements());
        return ts;
    }
}
