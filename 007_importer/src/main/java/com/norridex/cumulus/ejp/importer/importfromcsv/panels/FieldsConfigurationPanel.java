/*
 * Lets the user map columns of a delimited import file onto catalog fields, as one page of a
 * wizard. The constructor builds the widgets once. initData then copies an ImportSet taken from
 * the wizard's data map into the relations table, the category delimiter field and the
 * skip-first-line checkbox, opens the import file in the shared viewer, and builds the field
 * editor from the current catalog's layout. store and the Save-as button copy the widgets back
 * into that same ImportSet through saveValues. The add and remove actions edit the table model,
 * recompute the flag that allowNext returns, and ask the wizard manager to revalidate. initData
 * must run before saving, adding or storing, because it sets importSet and cumulusFieldEditor.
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
import com.norridex.cumulus.ItemCollection;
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
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportRelationTableModel;
import com.norridex.cumulus.ejp.importer.importfromcsv.SaveSetDialog;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Import panel for fields configuration
 */
public class FieldsConfigurationPanel extends WizardPanel
{
    // All translatable text is defined here.
    private static final BundleHelper bundleHelper =
                                      BundleHelper.getInstance(FieldsConfigurationPanel.class.getClassLoader(),
                                                               "importer");

    // placeholder pattern referring to a column of the import file
    public static final MessageFormat placeholderFormat = new MessageFormat("'{'FIELD_{0}'}'");

    // the column headers of the import fields table
    private static final String TABLE_HEADER_PREVIEW = bundleHelper.getStringFromBundle("importer.panel.table.header.preview");
    /**
     * These header strings serve as the column identifiers when initComponents and initData look
     * columns up with JTable.getColumn, which throws IllegalArgumentException when no column
     * matches, so they must match the names that ImportRelationTableModel reports.
     */
    private static final String TABLE_HEADER_PATTERN = bundleHelper.getStringFromBundle("importer.panel.table.header.pattern");
    private static final String TABLE_HEADER_RELATION = bundleHelper.getStringFromBundle("importer.panel.table.header.relation");
    private static final String TABLE_HEADER_FILLMODE = bundleHelper.getStringFromBundle("importer.panel.table.header.fillmode");
    private static final String TABLE_HEADER_CUMULUS_FIELD = bundleHelper.getStringFromBundle("importer.panel.table.header.cumulusfield");

    /**
     * Labels for the three fill modes, used both as the combo box entries and as the rendered cell
     * text in FillModeEditor.
     */
    private static final String FILL_MODE_INSERT_BEFORE = bundleHelper.getStringFromBundle("importer.fill.mode.insert.before");
    private static final String FILL_MODE_REPLACE = bundleHelper.getStringFromBundle("importer.fill.mode.replace");
    private static final String FILL_MODE_INSERT_AFTER = bundleHelper.getStringFromBundle("importer.fill.mode.insert.after");

    // the panel UI
    private JTextField       delimiterCategoriesText = new JTextField(5);
    /**
     * Created in initComponents; initData sets it from the ImportSet and saveValues reads it back.
     */
    private JCheckBox        skipFirstLineCheckBox;
    /**
     * One viewer instance is shared by the preview renderer, the pattern editor and the
     * add-relation dialog; initData opens the file in it and store closes it.
     */
    private ImportFileViewer fileViewer;

    // the importset corresponding to the import definition dialog
    private ImportSet importSet = null;

    // the table of all fields
    private ActionTable<ImportRelation> importRelationActionTable = null;
    /**
     * Holds the ImportRelation rows shown in the table; saveValues writes its getValues result
     * back into the ImportSet.
     */
    private ImportRelationTableModel    importRelationTableModel;

    // a parent reference
    private Importer importerParent = null;

    // the wizard
    private WizardManager wizardManager = null;

    // indicate if the import relation table is correctly configured
    private boolean isImportRelationConfigured = false;

    // the objects to generate the table cell editors
    private CumulusFieldEditor    cumulusFieldEditor;

    /**
     * Constructs the <code>FieldsConfigurationPanel</code>.
     *
     * @param wizardManager wizardManager -- the Wizard manager
     */
    public FieldsConfigurationPanel (ItemCollection catalogCollection, Importer importer, WizardManager wizardManager)
    {
        // Only references are stored here; the ImportSet itself is not known until initData.
        this.importerParent = importer;
        this.wizardManager = wizardManager;

        // init all UI components
        initComponents (catalogCollection);
    }

    /**
     * Inits the panel components.
     */
    public void initComponents (ItemCollection catalogCollection)
    {
        // remove all stuff from this panel
        removeAll();

        // Components go into a grid. The row counter below gives each line its own grid row,
        // except that the delimiter label and its text field share one.
        setLayout(new GridBagLayout());

        // Incremented after each component that ends a row, so the checkbox lands in row 0, the
        // table in row 1, the delimiter line in row 2, the button in row 3 and the hint label in
        // row 4.
        int row = 0;

        // Created before the table so that the preview renderer and the pattern editor built below
        // can hold this instance.
        fileViewer = new ImportFileViewer();

        // checkbox to skip the first line while importing records
        skipFirstLineCheckBox = new JCheckBox(bundleHelper.getStringFromBundle("importer.panel.skip.first.line"));
        // The checkbox sits at the left with no stretch; its state is filled in later by initData.
        this.add(skipFirstLineCheckBox, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                               GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

        // table model
        importRelationTableModel = new ImportRelationTableModel(catalogCollection);

        // the actions
        ArrayList<ActionDescriptor> importRelationActionsList = new ArrayList<ActionDescriptor>(2);
        // The add and remove actions are handed to the ActionTable, which offers them to the user.
        // Both work on importRelationTableModel and update the configured flag.
        importRelationActionsList.add(new ActionDescriptor(new RelationCreateAction(), false));
        importRelationActionsList.add(new ActionDescriptor(new RelationRemoveAction(), true));
        // The table wraps the model, so rows added to or removed from importRelationTableModel
        // appear in this table.
        importRelationActionTable = new ActionTable<ImportRelation>(importRelationTableModel, 0, importRelationActionsList, 0, bundleHelper);

        // The preview column uses an ImportFieldPatternEditor only as a renderer, and the pattern
        // column uses a second instance as an editor. Both read the import file through
        // fileViewer.
        importRelationActionTable.getTable().getColumn(TABLE_HEADER_PREVIEW).setCellRenderer(new ImportFieldPatternEditor(fileViewer, importRelationActionTable.getTable()));
        importRelationActionTable.getTable().getColumn(TABLE_HEADER_PATTERN).setCellEditor(new ImportFieldPatternEditor(fileViewer, importRelationActionTable.getTable()));
        // The relation column can only be set to one of the two relation strings offered by
        // ImportRelationEditor.
        importRelationActionTable.getTable().getColumn(TABLE_HEADER_RELATION).setCellEditor(new ImportRelationEditor());
        // Separate FillModeEditor instances edit and render the column. The editor stores a combo
        // index as an Integer, and the renderer turns an Integer back into a label.
        importRelationActionTable.getTable().getColumn(TABLE_HEADER_FILLMODE).setCellEditor(new FillModeEditor());
        importRelationActionTable.getTable().getColumn(TABLE_HEADER_FILLMODE).setCellRenderer(new FillModeEditor());

        // The table spans two grid columns and has weight 1 on both axes, so it takes all the
        // extra space when the panel grows.
        this.add(importRelationActionTable,
                 new GridBagConstraints(0, row++, 2, 1, 1, 1,
                                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets(5, 10, 0, 5), 0, 0));

        // category separator
        this.add(new JLabel(bundleHelper.getStringFromBundle("importer.panel.fields.label.category.delimiter")),
                 new GridBagConstraints(0, row, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                                        new Insets(10, 10, 0, 0), 0, 0));

        // text field for the category delimiter
        this.add(delimiterCategoriesText,
                 new GridBagConstraints(1, row++, 3, 1, 1, 0,
                                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                        new Insets(10, 10, 0, 5), 0, 0));

        // Save as button
        JButton saveButtton = new JButton(bundleHelper.getStringFromBundle("importer.button.saveas"));
        // Save-as opens a modal name dialog prefilled with the current set's name and shared flag.
        // It relies on initData having set importSet.
        saveButtton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SaveSetDialog dlg = new SaveSetDialog(null, true);
                    dlg.setTitle(bundleHelper.getStringFromBundle("importer.dialog.title.saveas"));
                    dlg.setText(importSet.getName());
                    dlg.setShared(importSet.isShared());
                    dlg.showDialogAndKeepMinimumSize();

                    // Only an OK closes with a save. saveValues runs first so that the saved set
                    // includes table and delimiter edits not yet stored.
                    if (dlg.isDoneWithOk()) {
                        // store the current values
                        saveValues();
                        // save the set with the given name
                        importerParent.saveSet(importSet, dlg.getText(), dlg.isShared());
                    }
                }
            });
        // The button is anchored at the left of its own row with no stretch.
        this.add(saveButtton,
                 new GridBagConstraints(0, row++, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                                        new Insets(10, 10, 10, 10), 0, 0));

        // A hint label beneath the button, spanning both grid columns.
        this.add(new JLabel(bundleHelper.getStringFromBundle("importer.panel.label.right.click")),
                 new GridBagConstraints(0, row++, 2, 1, 0, 0,
                                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                                        new Insets(5, 10, 10, 10), 0, 0));
    }

    /**
     * @see WizardPanel#getTitleHeader()
     */
    public String getTitleHeader() {
        // Header text of this wizard page, taken from the "importer" bundle.
        return bundleHelper.getStringFromBundle("importer.panel.fields.title.header");
    }

    /**
     * @see WizardPanel#getTitleDescription()
     */
    public String getTitleDescription() {
        // Description text of this wizard page, taken from the same bundle.
        return bundleHelper.getStringFromBundle("importer.panel.fields.title.description");
    }

    /**
     * @see WizardPanel#initData(com.norridex.common.utils.ui.swing.wizards.WizardManager,java.util.Map)
     */
    public void initData (WizardManager wizardManagerArg, Map data)
    {
        // get the import set and fill the UI components
        importSet = (ImportSet)data.get("ImportSet");
        // the import fields table
        List<ImportRelation> relations = importSet.getRelationList();
        // When the set has no relation list (null), the rows already in the model are kept as they
        // are.
        if(relations != null) {
            // Rows are removed from the last index down to 0, so each removal leaves the indexes
            // still to be removed unchanged; for 3 rows the order is 2, 1, 0.
            int rowCount = importRelationTableModel.getRowCount();
            for(int i = rowCount - 1; i >= 0; --i)
                importRelationTableModel.removeElement(i);

            // The set's relations are appended in list order, so the table shows them in the same
            // order.
            for(int i = 0; i < relations.size(); ++i)
                importRelationTableModel.addElement(relations.get(i));
        }
        // the delimiters for categories and the skipFirstLine checkbox
        delimiterCategoriesText.setText(importSet.getCategoryDelimiter());
        // Restores the skip-first-line choice saved in the set.
        skipFirstLineCheckBox.setSelected(importSet.getSkipFirstLine());

        // the file viewer
        String importFilePath = importSet.getImportFilePath();
        // With no file path the viewer is not opened, and the preview and add dialog work with
        // whatever the viewer holds.
        if (importFilePath != null) {
            try {
                // The file is read with the set's own column delimiter and character encoding.
                fileViewer.openFile(new File(importFilePath), importSet.getDelimiter(), importSet.getCharacterEncoding());
            }
            catch (IOException e) {
                // An open failure is only reported in a message box, and initData goes on to build
                // the field editor.
                JOptionPane.showMessageDialog(null,
                                              bundleHelper.getStringFromBundle("importer.error.dialog.fileopen",
                                                                               new Object[]{fileViewer.getImportFilePath()}));
            }
        }

        // Rebuilt on every initData, because the available fields depend on the set's table name,
        // which can differ between sets.
        cumulusFieldEditor = new CumulusFieldEditor(getCumulusFields());
        importRelationActionTable.getTable().getColumn(TABLE_HEADER_CUMULUS_FIELD).setCellEditor(cumulusFieldEditor);

        // The page counts as configured as soon as the loaded set gives the table at least one
        // row.
        isImportRelationConfigured = importRelationTableModel.getRowCount() > 0;
    }

    /**
     * @see WizardPanel#getNextButtonLabel()
     */
    public String getNextButtonLabel() {
        // The Next button of this page is labelled as the start action.
        return bundleHelper.getStringFromBundle("importer.panel.button.start");
    }

    /**
     * @see WizardPanel#getPreviousButtonLabel()
     */
    public String getPreviousButtonLabel() {
        // Label for the wizard's Previous button on this page.
        return bundleHelper.getStringFromBundle("importer.panel.button.previous");
    }

    /**
     * @see WizardPanel#getCancelButtonLabel()
     */
    public String getCancelButtonLabel() {
        // Label for the wizard's Cancel button on this page.
        return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
    }

    /**
     * Save the current values of the UI in the object importSet.
     */
    private void saveValues () {
        // store the current UI values to the ImportSet
        importSet.setRelationList(importRelationTableModel.getValues());
        // The delimiter text is stored as typed, including an empty string.
        importSet.setCategoryDelimiter(delimiterCategoriesText.getText());
        // The checkbox state goes straight into the set's skip-first-line flag.
        importSet.setSkipFirstLine(skipFirstLineCheckBox.isSelected());
    }

    /**
     * @see WizardPanel#store(java.util.Map)
     */
    public void store (Map map)
    {
        // Copies the UI into importSet first, so the map receives the current edits.
        saveValues();
        // update the data model
        map.put("ImportSet", importSet);

        // mark the set as not new
        map.put("NewSet", false);
        // The viewer's file is closed on leaving the page; the next initData opens it again.
        fileViewer.closeFile();
    }

    /**
     * @see WizardPanel#allowNext()
     */
    public boolean allowNext() {
        // Next is enabled only while the table has at least one relation, as recomputed after
        // initData, add and remove.
        return isImportRelationConfigured;
    }

    /**
     * Action for adding a new import relation to the set.
     */
    private class RelationCreateAction extends AbstractAction {
        /**
         * Constructs the <code>RelationCreateAction</code>.
         */
        public RelationCreateAction () {
            // The action's name, taken from the bundle, is what the user sees for it.
            super(bundleHelper.getStringFromBundle("importer.panel.button.add"));
        }

        /**
         * Adds one relation per row selected in the dialog's file viewer. Each new relation gets
         * the default relation INTO, the first field offered by the field editor and the fill mode
         * REPLACE.
         */
        public void actionPerformed (ActionEvent e)
        {
            // show the add import field dialog
            AddImportFieldDialog dlg = new AddImportFieldDialog(null, true, fileViewer);
            // The dialog is modal, so the lines after showDialogAndKeepMinimumSize run only once
            // it is closed.
            dlg.setTitle(bundleHelper.getStringFromBundle("importer.dialog.title.importfield"));
            dlg.showDialogAndKeepMinimumSize();

            // Cancelling the dialog adds nothing and leaves the configured flag unchanged.
            if (dlg.isDoneWithOk()) {
                // add a new relation to the table from within the add import relation dialog
                int selectedIndex = dlg.getSelectedIndex();
                // A selected index of -1 means nothing was chosen in the dialog, so nothing is
                // added.
                if (selectedIndex != -1) {
                    // Each selected row index of the dialog's viewer table becomes a placeholder:
                    // row 2 gives "{FIELD_2}", since the quoted braces in placeholderFormat are
                    // written out literally.
                    int [] rows = dlg.getFileViewer().getTable().getSelectedRows();
                    if(rows != null && rows.length > 0) {
                        for(int row : rows)
                            importRelationTableModel.addElement(
                                new ImportRelation(
                                    placeholderFormat.format(new Object[]{row}),
                                  Importer.RELATION_INTO,
                                  (ImportField)cumulusFieldEditor.getFirstObject(),
                                  ImportSet.FillMode.REPLACE));
                    }
                    // The flag is recomputed even when no rows were selected, and revalidate makes
                    // the wizard query allowNext again.
                    isImportRelationConfigured = importRelationTableModel.getRowCount() > 0;
                    wizardManager.revalidate();
                }
            }
        }
    }

    /**
     * Action for removing a relation from the relations table.
     */
    private class RelationRemoveAction extends AbstractAction {
        /**
         * Constructs the <code>RelationRemoveAction</code>.
         */
        public RelationRemoveAction () {
            // The action's name, taken from the bundle, is what the user sees for it.
            super(bundleHelper.getStringFromBundle("importer.button.remove"));
        }

        /**
         * Removes the entry currently selected in the ActionTable, then updates the configured
         * flag and has the wizard re-check Next.
         */
        public void actionPerformed (ActionEvent e) {
            // remove the links
            importRelationTableModel.removeElement(importRelationActionTable.getSelectedEntry());
            isImportRelationConfigured = importRelationTableModel.getRowCount() > 0;
            wizardManager.revalidate();
        }
    }

    /**
     * Implements table cell editor that let's the user choose the relation.<br>
     */
    private class ImportRelationEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor
    {
        /**
         * A single combo box serves both for editing and for rendering every cell of the relation
         * column.
         */
        private JComboBox editorComponent;

        /**
         * Constructs a <code>ImportRelationEditor</code>
         */
        public ImportRelationEditor() {
            // Only two relation values can be picked: RELATION_EQUALS and RELATION_INTO.
            editorComponent = new JComboBox(new String[]{Importer.RELATION_EQUALS, Importer.RELATION_INTO});
        }

        public Object getCellEditorValue()
        {
            // The chosen relation string is what gets written back into the model.
            return editorComponent.getSelectedItem();
        }

        /** Called to configure this cell editor */
        public Component getTableCellEditorComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row,
                                                     final int column)
        {
            // The combo box is set to the cell's current relation string before it is shown.
            editorComponent.setSelectedItem(value);

            return editorComponent;
        }

        /** Called to configure this cell renderer */
        public Component getTableCellRendererComponent(final JTable table,
                                                       final Object value,
                                                       final boolean isSelected,
                                                       final boolean hasFocus,
                                                       final int row,
                                                       final int column)
        {
            // Rendering reuses the editor's combo box, so every cell in the column is drawn as a
            // combo box showing its value.
            return getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    /**
     * Implements table cell editor that let's the user choose the fill mode.<br>
     */
    private class FillModeEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor
    {
        private JComboBox editorComponent;
        private JLabel    displayComponent;

        /**
         * Constructs a <code>FillModeEditor</code>
         */
        public FillModeEditor() {
            // getCellEditorValue returns the position in this array, and
            // getTableCellEditorComponent selects by the same position, so the array order fixes
            // the Integer that is stored for each mode.
            editorComponent = new JComboBox(new String[]{FILL_MODE_INSERT_BEFORE, FILL_MODE_REPLACE, FILL_MODE_INSERT_AFTER});
            displayComponent = new JLabel();
        }

        public Object getCellEditorValue()
        {
            // Returns -1 when nothing is selected.
            return Integer.valueOf(editorComponent.getSelectedIndex());
        }

        /** Called to configure this cell editor */
        public Component getTableCellEditorComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row,
                                                     final int column)
        {
            // An Integer value selects that combo position; any other value clears the selection
            // with -1.
            if(value instanceof Integer) {
                Integer integer = (Integer)value;
                editorComponent.setSelectedIndex(integer.intValue());
            }
            else
                editorComponent.setSelectedIndex(-1);

            return editorComponent;
        }

        /** Called to configure this cell renderer */
        public Component getTableCellRendererComponent(final JTable table,
                                                       final Object value,
                                                       final boolean isSelected,
                                                       final boolean hasFocus,
                                                       final int row,
                                                       final int column)
        {
            // Cells that are not editable always render as empty text.
            if(table.isCellEditable(row, column)) {
                displayComponent.setText((value == null) ? "" : value.toString());
                if(value instanceof Integer) {
                    Integer integer = (Integer)value;
                    int i = integer.intValue();
                    // The Integer is compared against the FillMode ids. For example, a value equal
                    // to REPLACE.getId() shows the FILL_MODE_REPLACE label, and an id that matches
                    // none of the three modes shows empty text.
                    if(i == ImportSet.FillMode.REPLACE.getId())
                        displayComponent.setText(FILL_MODE_REPLACE);
                    else if(i == ImportSet.FillMode.INSERT_BEFORE.getId())
                        displayComponent.setText(FILL_MODE_INSERT_BEFORE);
                    else if(i == ImportSet.FillMode.INSERT_AFTER.getId())
                        displayComponent.setText(FILL_MODE_INSERT_AFTER);
                    else
                        displayComponent.setText("");
                }
                else
                    displayComponent.setText("");
            }
            else
                displayComponent.setText("");

            // The table's selection colours are copied so that the label looks like the other
            // cells in a selected row.
            if (isSelected) {
                displayComponent.setBackground(table.getSelectionBackground());
                displayComponent.setForeground(table.getSelectionForeground());
            }
            else {
                displayComponent.setBackground(table.getBackground());
                displayComponent.setForeground(table.getForeground());
            }
            displayComponent.setEnabled(table.isEnabled());
            // The label is made opaque so the background colour set above is actually painted.
            displayComponent.setOpaque(true);

            return displayComponent;
        }
    }

    /**
     * Get all fields from the <CODE>CollectionWindow</CODE>.
     *
     * @return A <CODE>ArrayList</CODE> with records fields
     */
    private ArrayList<ImportField> getCumulusFields()
    {
        // Collects one ImportField per field of the chosen layout, and is used to build the field
        // editor's choices.
        ArrayList<ImportField> recordFields = new ArrayList<ImportField>();

        // get the layout based on if we import to asset fields or to category fields
        CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
        // The fields come from the application's current collection window, not from the
        // collection passed to the constructor.
        MultiItemCollection multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();

        // Only the first catalog ID of the multi-collection is used, so only that catalog's layout
        // supplies fields.
        Catalog catalog = multiItemCollection.getItemCollection((Integer)multiItemCollection.getCatalogIDs().get(0)).getCatalog();
        Layout layout = null;
        // A table name of "AssetRecords" selects the record layout; any other table name selects
        // the category layout.
        if (importSet.getTableName().equals("AssetRecords"))
            layout = catalog.getRecordLayout();
        else
            layout = catalog.getCategoryLayout();

        Set<GUID> fieldUIDs = layout.getFieldUIDs();
        // Field names are shown in the language mapped from the JVM's default locale.
        int cumulusLanguageId = LanguageManager.getCumulusLanguageId(Locale.getDefault());
        for (GUID fieldUID : fieldUIDs) {
            FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
            // Each field UID in the layout yields one ImportField carrying that UID and its
            // localized name.
            recordFields.add(new ImportField(fieldDefinition.getFieldUID(), fieldDefinition.getName(cumulusLanguageId)));
        }

        // show list in a sorted fashion
        Collections.sort(recordFields);
        // The list is sorted by ImportField's natural order, which also decides what
        // getFirstObject in the field editor returns.
        return recordFields;
    }
}
