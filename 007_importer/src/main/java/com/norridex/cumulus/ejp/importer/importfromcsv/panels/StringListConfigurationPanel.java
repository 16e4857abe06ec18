/*
 * Shows a wizard step where the user maps columns of a delimited import file to string-type
 * catalog fields, keeping one ImportRelation per mapping in an action table. initData takes the
 * ImportSet from the wizard's shared map, fills the table from its relation list, opens the import
 * file in the viewer and builds the field editor from the current catalog's layout. The add and
 * remove actions change the table, recompute whether any relation exists and ask the wizard
 * manager to revalidate, which drives allowNext. store and the save button copy the checkbox and
 * table back into the ImportSet, and store also closes the file.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.importengine.datastore.ImportField;
import com.norridex.cumulus.ejp.importengine.datastore.ImportRelation;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ejp.importer.Importer;
import com.norridex.cumulus.ejp.importer.importfromcsv.AddImportFieldDialog;
import com.norridex.cumulus.ejp.importer.importfromcsv.CumulusFieldEditor;
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportFieldPatternEditor;
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportFileViewer;
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportStringListTableModel;
import com.norridex.cumulus.ejp.importer.importfromcsv.SaveSetDialog;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.LanguageManager;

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
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

public class StringListConfigurationPanel extends WizardPanel {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(StringListConfigurationPanel.class.getClassLoader(), "importer");

    /**
     * The quoted braces print as literal braces, so row index 3 formats as {FIELD_3}; the number
     * goes through MessageFormat's default-locale number formatting.
     */
    private static final MessageFormat placeholderFormat = new MessageFormat("'{'FIELD_{0}'}'");

    /**
     * UI Components
     */
    private JCheckBox skipFirstLineCheckBox;

    /**
     * Stays null until initData runs, so the save button and the add action depend on initData
     * having been called first.
     */
    private ImportSet importSet = null;

    private ImportFileViewer importFileViewer;
    private ImportStringListTableModel importStringListTableModel;
    private ActionTable<ImportRelation> importStringListActionTable = null;

    private Importer importerParent = null;

    private WizardManager wizardManager = null;

    /**
     * Mirrors whether the table has at least one row; recomputed after every load, add and remove
     * so allowNext stays in step with the table.
     */
    private boolean isImportRelationConfigured = false;

    /**
     * Created in initData, not initComponents, because the offered fields depend on the table name
     * of the ImportSet being loaded; the add action reads its first entry as the default target
     * field.
     */
    private CumulusFieldEditor cumulusFieldEditor;

    /**
     * These header texts must equal the model's column identifiers, because JTable.getColumn looks
     * columns up by identifier and throws IllegalArgumentException if none matches.
     */
    private static final String TABLE_HEADER_PREVIEW = bundleHelper.getStringFromBundle("importer.panel.table.header.preview");
    private static final String TABLE_HEADER_PATTERN = bundleHelper.getStringFromBundle("importer.panel.table.header.pattern");
    private static final String TABLE_HEADER_CUMULUS_FIELD = bundleHelper.getStringFromBundle("importer.panel.table.header.cumulusfield");



    public StringListConfigurationPanel(Importer importerParent, WizardManager wizardManager) {
        this.importerParent = importerParent;
        this.wizardManager = wizardManager;
        initComponents();
    }

    public void initComponents() {
        // Clears any earlier children so calling this again rebuilds the layout instead of adding
        // a second copy of every widget.
        removeAll();

        setLayout(new GridBagLayout());

        int row = 0;

        importFileViewer = new ImportFileViewer();
        importFileViewer.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        skipFirstLineCheckBox = new JCheckBox(bundleHelper.getStringFromBundle("importer.panel.skip.first.line"));
        add(skipFirstLineCheckBox, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

        importStringListTableModel = new ImportStringListTableModel();
        ArrayList<ActionDescriptor> importStringListActionsList = new ArrayList<ActionDescriptor>(2);
        importStringListActionsList.add(new ActionDescriptor(new RelationCreateAction(), false));
        importStringListActionsList.add(new ActionDescriptor(new RelationRemoveAction(), true));

        // Both the preview renderer and the pattern editor get the file viewer and the table, so
        // pattern cells can be shown and edited against the open file's contents.
        importStringListActionTable = new ActionTable<ImportRelation>(importStringListTableModel, 0, importStringListActionsList, 0, bundleHelper);
        // The table header
        importStringListActionTable.getTable().getColumn(TABLE_HEADER_PREVIEW).setCellRenderer( new ImportFieldPatternEditor(importFileViewer, importStringListActionTable.getTable()));
        importStringListActionTable.getTable().getColumn(TABLE_HEADER_PATTERN).setCellEditor( new ImportFieldPatternEditor(importFileViewer, importStringListActionTable.getTable()));
        add(importStringListActionTable, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 5), 0, 0));

        final JButton saveButtton = new JButton(bundleHelper.getStringFromBundle("importer.button.saveas"));
        saveButtton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SaveSetDialog dlg = new SaveSetDialog(null, true);
                dlg.setTitle(bundleHelper.getStringFromBundle("importer.dialog.title.saveas"));
                // Prefills the dialog with the current set's name and shared flag; this reads
                // importSet, so the button only works once initData has run.
                dlg.setText(importSet.getName());
                dlg.setShared(importSet.isShared());

                dlg.showDialogAndKeepMinimumSize();
                // Values are saved into the ImportSet before handing it to the importer, so the
                // stored set includes the checkbox and table edits the user has not yet confirmed
                // with Next.
                if (dlg.isDoneWithOk()) {
                    // store all the values
                    saveValues();

                    // save the setName
                    importerParent.saveSet(importSet, dlg.getText(), dlg.isShared());
                }
            }
        });
        add(saveButtton, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        add(new JLabel(bundleHelper.getStringFromBundle("importer.panel.label.right.click")), new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));
    }

    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("importer.panel.stringlist.title.header");
    }

    public String getTitleDescription() {
        return bundleHelper.getStringFromBundle("importer.panel.stringlist.title.description");
    }

    /**
     * Expects the map to hold an ImportSet under "ImportSet"; a missing entry leads to a
     * NullPointerException on the first getRelationList call.
     */
    public void initData(WizardManager wizardManager, Map data) {
        // store the importSet
        importSet = (ImportSet) data.get("ImportSet");

        // set the value for the stringlist
        List<ImportRelation> relations = importSet.getRelationList();
        // When the set has no relation list the table keeps whatever rows it held before, and the
        // configured flag is computed from those rows.
        if (relations != null) {
            // remove all elements
            int rowCount = importStringListTableModel.getRowCount();
            // Rows are removed from the last index down so each removal leaves the indices still
            // to be removed unchanged.
            for (int i = rowCount - 1; i >= 0; i--) {
                importStringListTableModel.removeElement(i);
            }
            // add the imported ones
            for (int i = 0; i < relations.size(); i++) {
                importStringListTableModel.addElement(relations.get(i));
            }
        }
        skipFirstLineCheckBox.setSelected(importSet.getSkipFirstLine());

        String importFilePath = importSet.getImportFilePath();
        if (importFilePath != null) {
            try {
                // The file is opened with the set's own delimiter and character encoding, so the
                // preview columns match how the import will split each line.
                importFileViewer.openFile(new File(importFilePath), importSet.getDelimiter(), importSet.getCharacterEncoding());
            }
            catch (IOException e) {
                // The error text takes the path from the viewer rather than from importFilePath,
                // so it shows whatever path the viewer holds after the failed open.
                JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("importer.error.dialog.fileopen", new Object[]{importFileViewer.getImportFilePath()}));
            }
        }

        cumulusFieldEditor = new CumulusFieldEditor(getStringEnumFields());
        importStringListActionTable.getTable().getColumn(TABLE_HEADER_CUMULUS_FIELD).setCellEditor(cumulusFieldEditor);

        isImportRelationConfigured = importStringListTableModel.getRowCount() > 0;
    }

    public String getNextButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.start");
    }

    public String getPreviousButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.previous");
    }

    public String getCancelButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
    }

    /**
     * Shared by store and the save button; it overwrites the set's relation list with the table
     * model's current values.
     */
    private void saveValues() {
        importSet.setSkipFirstLine(skipFirstLineCheckBox.isSelected());

        importSet.setRelationList(importStringListTableModel.getValues());
    }

    public void store(Map map) {
        saveValues();
        map.put("ImportSet", importSet);
        map.put("NewSet", Boolean.FALSE);

        // Closing the file here means the viewer has no open file until initData runs again on the
        // next visit to this panel.
        importFileViewer.closeFile();
    }

    public boolean allowNext() {
        return isImportRelationConfigured;
    }

    private class RelationCreateAction extends AbstractAction {
        public RelationCreateAction() {
            super(bundleHelper.getStringFromBundle("importer.panel.button.add"));
        }

        public void actionPerformed(ActionEvent e) {
            AddImportFieldDialog dlg = new AddImportFieldDialog(null, true, importFileViewer);
            dlg.setTitle(bundleHelper.getStringFromBundle("importer.dialog.title.importfield"));

            dlg.showDialogAndKeepMinimumSize();
            if (dlg.isDoneWithOk()) {
                // A selection index of -1 means nothing was chosen in the dialog, and then nothing
                // is added and the wizard is not revalidated.
                int selectedIndex = dlg.getSelectedIndex();
                if (selectedIndex != -1) {
                    // Relations are built from the rows selected in the file viewer's table, which
                    // allows multiple intervals; with rows 0 and 2 selected, two relations with
                    // patterns {FIELD_0} and {FIELD_2} are added, each using the editor's first
                    // field and REPLACE mode.
                    int[] rows = importFileViewer.getTable().getSelectedRows();
                    if (rows != null && rows.length > 0) {
                        for (int row : rows) {
                            importStringListTableModel.addElement(new ImportRelation(placeholderFormat.format(new Object[]{row}), "", (ImportField) cumulusFieldEditor.getFirstObject(), ImportSet.FillMode.REPLACE));
                        }
                    }
                    // Recomputed even when no rows were selected, so Next stays enabled only if
                    // the table already had relations.
                    isImportRelationConfigured = importStringListTableModel.getRowCount() > 0;
                    wizardManager.revalidate();
                }
            }
        }
    }


    private class RelationRemoveAction extends AbstractAction {
        public RelationRemoveAction() {
            super(bundleHelper.getStringFromBundle("importer.button.remove"));
        }

        public void actionPerformed(ActionEvent e) {
            // Removes the entry currently selected in the action table, then updates the flag so
            // removing the last relation disables Next.
            importStringListTableModel.removeElement(importStringListActionTable.getSelectedEntry());
            isImportRelationConfigured = importStringListTableModel.getRowCount() > 0;
            wizardManager.revalidate();
        }
    }

    /**
     * Retrieve the possible Cumulus fields to import to
     *
     * @return a list of all possible ImportField
     */
    private ArrayList<ImportField> getStringEnumFields() {
        // Collects fields from the first catalog of the current collection window's main record
        // pane, so it depends on a collection window being open with at least one catalog.
        ArrayList<ImportField> stringEnumFields = new ArrayList<ImportField>();

        CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
        MultiItemCollection multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();
        Catalog catalog = multiItemCollection.getItemCollection((Integer) multiItemCollection.getCatalogIDs().get(0)).getCatalog();

        Layout layout;
        // The set's table name picks the layout: "AssetRecords" uses the record layout, and any
        // other name uses the category layout.
        if (importSet.getTableName().equals("AssetRecords")) {
            layout = catalog.getRecordLayout();
        }
        else {
            layout = catalog.getCategoryLayout();
        }

        //get language
        int cumulusLanguageId = LanguageManager.getCumulusLanguageId(Locale.getDefault());

        Set<GUID> guids = layout.getFieldUIDs();
        for (GUID guid : guids) {
            FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
            // Only fields with field type 7 and value interpretation 0 or 7 are offered as import
            // targets; every other field in the layout is skipped.
            if (fieldDefinition.getFieldType() == 7 && (fieldDefinition.getValueInterpretation() == 0 || fieldDefinition.getValueInterpretation() == 7)) {
                stringEnumFields.add(new ImportField(fieldDefinition.getFieldUID(), fieldDefinition.getName(cumulusLanguageId)));
            }
        }
        return stringEnumFields;
    }
}
