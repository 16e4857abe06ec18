/*
 * Lets the user map columns of the import file to parent categories, building a list of category
 * relations shown in an editable action table. initData copies the ImportSet from the wizard map
 * into the table, the delimiter field and the skip-first-line box. It also opens the set's import
 * file in a viewer, which the pattern editors and the add dialog read from. Add and Remove edit
 * the table and recompute the flag that allowNext returns. saveValues writes the widgets back into
 * the same ImportSet, both for store, which also closes the viewer, and for the Save As button.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.ejp.importengine.datastore.ImportCategoryRelation;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ejp.importer.Importer;
import com.norridex.cumulus.ejp.importer.importfromcsv.AddImportFieldAndParentCategoryDialog;
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportCategoryTreeTableModel;
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportFieldPatternEditor;
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportFileViewer;
import com.norridex.cumulus.ejp.importer.importfromcsv.SaveSetDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CategoryTreeConfigurationPanel extends WizardPanel {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryTreeConfigurationPanel.class.getClassLoader(), "importer");
    /**
     * Single quotes escape the outer braces, so only {0} is substituted: selected column index 3
     * becomes the pattern {FIELD_3}.
     */
    private static final MessageFormat placeholderFormat = new MessageFormat("'{'FIELD_{0}'}'");

    private JTextField delimiterCategoriesText;
    private JCheckBox skipFirstLineCheckBox;

    private ImportSet importSet = null;
    private ImportCategoryTreeTableModel importCategoryTreeTableModel;
    private ImportFileViewer fileViewer;
    private ActionTable<ImportCategoryRelation> importCategoryTreeActionTable = null;
    private Importer importerParent = null;
    private WizardManager wizardManager = null;

    /**
     * True when the table has at least one row. It is the only thing allowNext checks, so it is
     * recomputed after every add, remove or reload.
     */
    private boolean isImportRelationConfigured = false;

    private static final String TABLE_HEADER_PREVIEW = bundleHelper.getStringFromBundle("importer.panel.table.header.preview");
    private static final String TABLE_HEADER_PATTERN = bundleHelper.getStringFromBundle("importer.panel.table.header.pattern");


    public CategoryTreeConfigurationPanel(Importer parentImporter, WizardManager wizardManager) {
        importerParent = parentImporter;
        this.wizardManager = wizardManager;
        initComponents();
    }

    public void initComponents() {
        // removeAll clears earlier widgets, so calling initComponents again rebuilds the panel
        // instead of adding a second copy.
        removeAll();
        setLayout(new GridBagLayout());
        int row = 0;

        // The viewer exists before the table because both pattern editors and the add dialog read
        // columns from it. It stays empty until initData opens a file.
        fileViewer = new ImportFileViewer();

        delimiterCategoriesText = new JTextField(40);
        add(new JLabel(bundleHelper.getStringFromBundle("importer.panel.label.category.delimiter")), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        delimiterCategoriesText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importCategoryTreeTableModel.setCategoryDelimiter(delimiterCategoriesText.getText());
            }
        });
        add(delimiterCategoriesText, new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));

        skipFirstLineCheckBox = new JCheckBox(bundleHelper.getStringFromBundle("importer.panel.skip.first.line"));
        add(skipFirstLineCheckBox, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

        // The model is built from the field's text at this moment, before initData fills the
        // field. Later values reach it through initData and the Enter listener above.
        importCategoryTreeTableModel = new ImportCategoryTreeTableModel(delimiterCategoriesText.getText());
        ActionDescriptor createActionDescriptor = new ActionDescriptor(new AddAction(), false);
        ArrayList<ActionDescriptor> importCategoryTreeActionsList = new ArrayList<ActionDescriptor>(2);
        importCategoryTreeActionsList.add(createActionDescriptor);
        importCategoryTreeActionsList.add(new ActionDescriptor(new RemoveAction(), true));

        importCategoryTreeActionTable = new ActionTable<ImportCategoryRelation>(importCategoryTreeTableModel, 0, importCategoryTreeActionsList, 0, bundleHelper);
        // Columns are looked up by their localized header text, so these bundle strings must equal
        // the column names the table model reports, or JTable.getColumn throws
        // IllegalArgumentException. The same editor class renders the preview column and edits the
        // pattern column.
        importCategoryTreeActionTable.getTable().getColumn(TABLE_HEADER_PREVIEW).setCellRenderer(new ImportFieldPatternEditor(fileViewer, importCategoryTreeActionTable.getTable()));
        importCategoryTreeActionTable.getTable().getColumn(TABLE_HEADER_PATTERN).setCellEditor(new ImportFieldPatternEditor(fileViewer, importCategoryTreeActionTable.getTable()));

        add(importCategoryTreeActionTable, new GridBagConstraints(0, row++, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 5), 0, 0));

        JButton saveButtton = new JButton(bundleHelper.getStringFromBundle("importer.button.saveas"));
        saveButtton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Save As shows a modal dialog prefilled with the set's current name and shared
                // flag. Cancelling leaves the set and the widgets untouched.
                SaveSetDialog dlg = new SaveSetDialog(null, true);
                dlg.setTitle(bundleHelper.getStringFromBundle("importer.dialog.title.saveas"));
                dlg.setText(importSet.getName());
                dlg.setShared(importSet.isShared());
                dlg.showDialogAndKeepMinimumSize();
                if (dlg.isDoneWithOk()) {
                    // saveValues runs before saveSet so the saved set carries the rows, delimiter
                    // and checkbox as they are edited now, not as last stored.
                    saveValues();
                    importerParent.saveSet(importSet, dlg.getText(), dlg.isShared());
                }
            }
        });
        add(saveButtton, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        add(new JLabel(bundleHelper.getStringFromBundle("importer.panel.label.right.click")), new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));
    }

    @Override
    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("importer.panel.categorytree.title.header");
    }

    @Override
    public String getTitleDescription() {
        return bundleHelper.getStringFromBundle("importer.panel.categorytree.title.description");
    }

    @Override
    public void initData(WizardManager wizardManager, Map data) {
        // The map must hold an ImportSet under this key. Edits on this panel go into that same
        // object.
        importSet = (ImportSet) data.get("ImportSet");
        List<ImportCategoryRelation> relations = importSet.getCategoryRelationList();
        // A null list keeps whatever rows the table already has; otherwise the rows are replaced.
        // Removal runs from the last index down so each index stays valid as rows shift.
        if (relations != null) {// remove all current relations
            for (int i = importCategoryTreeTableModel.getRowCount() - 1; i >= 0; i--) {
                importCategoryTreeTableModel.removeElement(i);
            }
            for (int i = 0; i < relations.size(); i++) {
                importCategoryTreeTableModel.addElement(relations.get(i));
            }
        }
        // setText does not fire the field's ActionListener, which reacts only to Enter, so the
        // delimiter is pushed to the model explicitly on the next line.
        delimiterCategoriesText.setText(importSet.getCategoryDelimiter());
        importCategoryTreeTableModel.setCategoryDelimiter(delimiterCategoriesText.getText());
        skipFirstLineCheckBox.setSelected(importSet.getSkipFirstLine());

        String importFilePath = importSet.getImportFilePath();
        if (importFilePath != null) {
            try {
                fileViewer.openFile(new File(importFilePath), importSet.getDelimiter(), importSet.getCharacterEncoding());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("importer.error.dialog.fileopen", new Object[]{fileViewer.getImportFilePath()}));
            }
        }
        isImportRelationConfigured = importCategoryTreeTableModel.getRowCount() > 0;
    }

    @Override
    public String getNextButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.start");
    }

    @Override
    public String getPreviousButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.previous");
    }

    @Override
    public String getCancelButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
    }

    /**
     * Copies widget state into importSet, which initData must already have set.
     */
    private void saveValues() {
        importSet.setCategoryRelationList(importCategoryTreeTableModel.getValues());
        importSet.setCategoryDelimiter(delimiterCategoriesText.getText());
        importSet.setSkipFirstLine(skipFirstLineCheckBox.isSelected());
    }

    @Override
    public void store(Map map) {
        saveValues();
        map.put("ImportSet", importSet);
        // Clearing NewSet matters because ChooseImportFilePanel.initData skips its page only when
        // this entry is true.
        map.put("NewSet", Boolean.FALSE);
        // The viewer's file is closed when leaving the panel. initData reopens it from the set's
        // path when the panel is shown again.
        fileViewer.closeFile();
    }

    @Override
    public boolean allowNext() {
        return isImportRelationConfigured;
    }

    private class AddAction extends AbstractAction {

        public AddAction() {
            super(bundleHelper.getStringFromBundle("importer.panel.button.add"));
        }

        public void actionPerformed(ActionEvent e) {
            // The dialog gets the viewer, the delimiter as currently typed, even if Enter was
            // never pressed, and the category selected in the parent Importer.
            AddImportFieldAndParentCategoryDialog dlg = new AddImportFieldAndParentCategoryDialog(null, true, fileViewer, delimiterCategoriesText.getText(), importerParent.getSelectedCategory());
            dlg.setTitle(bundleHelper.getStringFromBundle("importer.dialog.categorytree.title"));
            dlg.showDialogAndKeepMinimumSize();
            if (dlg.isDoneWithOk()) {
                int[] selectedIndices = dlg.getSelectedIndices();
                if (selectedIndices != null) {
                    // Each selected column index yields one relation with the same parent
                    // category. Selecting columns 0 and 2 adds two rows with patterns {FIELD_0}
                    // and {FIELD_2}.
                    for (int selectedIndex : selectedIndices) {
                        importCategoryTreeTableModel
                                .addElement(new ImportCategoryRelation(dlg.getParentCategoryPath(), dlg.getParentCategoryId(), placeholderFormat.format(new Object[]{selectedIndex})));
                        isImportRelationConfigured = importCategoryTreeTableModel.getRowCount() > 0;
                        wizardManager.revalidate();
                    }
                }
            }
        }
    }

    private class RemoveAction extends AbstractAction {

        public RemoveAction() {
            super(bundleHelper.getStringFromBundle("importer.button.remove"));
        }

        public void actionPerformed(ActionEvent e) {
            // After the selected entry is removed the flag is recomputed, so deleting the last row
            // disables Next.
            importCategoryTreeTableModel.removeElement(importCategoryTreeActionTable.getSelectedEntry());
            isImportRelationConfigured = importCategoryTreeTableModel.getRowCount() > 0;
            wizardManager.revalidate();
        }
    }
}
