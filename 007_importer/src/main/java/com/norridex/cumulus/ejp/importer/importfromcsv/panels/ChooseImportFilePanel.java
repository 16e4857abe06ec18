/*
 * Lets the user pick the import file, its delimiter and its character encoding, and shows a live
 * preview of the parsed file. Each change of file, delimiter or encoding goes through
 * updateDataPreview, which reopens the file in the viewer and, on success, sets the flag that
 * allowNext returns. initData fills the widgets from the ImportSet in the wizard map. For a
 * freshly loaded set whose file exists, it skips straight past this page. store writes the chosen
 * settings back into the set unless the map still marks it as freshly loaded.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ejp.importer.ImporterEJP;
import com.norridex.cumulus.ejp.importer.importfromcsv.DelimiterChooser;
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportFileViewer;
import com.norridex.cumulus.utils.Str;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChooseImportFilePanel extends WizardPanel {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryTreeConfigurationPanel.class.getClassLoader(), "importer");

    private DelimiterChooser delimiterText = new DelimiterChooser();
    private FileChooser fileChooser;
    private ImportFileViewer importFileViewer;
    /**
     * Set after a successful open. Cleared when a delimiter or encoding change fails to reopen the
     * file, so Next is disabled until the file opens again.
     */
    private boolean fileSelected = false;
    private WizardManager wizardManager;

    /**
     * Shared ImportSet taken from the wizard map in initData; store writes into this same object.
     */
    private ImportSet importSet = null;
    private JComboBox characterEncodingSelector;


    public ChooseImportFilePanel(WizardManager wizardManager) {
        this.wizardManager = wizardManager;
        initComponents();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        int row = 0;                // rows in main panel
        int rowPanel = 0;        // rows in panel

        // create import file panel, displays the chosen import file and allows to change file, and choose the delimiter
        JPanel importFilePanel = new JPanel(new GridBagLayout());
        importFilePanel.add(new JLabel(bundleHelper.getStringFromBundle("importer.panel.importfile.label.file")), new GridBagConstraints(0, rowPanel, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        fileChooser = new FileChooser(this, null, false, bundleHelper, ChooseImportFilePanel.class.getName());
        fileChooser.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                try {
                    // A new file is applied through the same refresh as delimiter and encoding
                    // changes, so the preview always uses all three current settings.
                    updateDataPreview();
                } catch (IOException e1) {
                    // File changes report an open failure. Delimiter and encoding changes below
                    // also report it and disable Next.
                    JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("importer.error.dialog.fileopen", new Object[]{importFileViewer.getImportFilePath()}));
                }
            }
        });
        importFilePanel.add(fileChooser, new GridBagConstraints(1, rowPanel++, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 5), 0, 0));

        importFilePanel.add(delimiterText, new GridBagConstraints(0, rowPanel, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0));
        delimiterText.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                try {
                    updateDataPreview();
                } catch (IOException e1) {
                    fileSelected = false;
                    wizardManager.revalidate();
                    JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("importer.error.dialog.fileopen", new Object[]{importFileViewer.getImportFilePath()}));
                }
            }
        });
        importFilePanel.add(new JLabel(bundleHelper.getStringFromBundle("importer.panel.importfile.label.characterencoding")), new GridBagConstraints(2, rowPanel, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 5), 0, 0));
        // The encoding list is read from ImporterEJP once, when the panel is built.
        characterEncodingSelector = new JComboBox(getAvailableCharsets());
        characterEncodingSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires both a DESELECTED and a SELECTED event. Reacting only
                // to SELECTED reopens the file once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    try {
                        updateDataPreview();
                    } catch (IOException e1) {
                        fileSelected = false;
                        wizardManager.revalidate();
                        JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("importer.error.dialog.fileopen", new Object[]{importFileViewer.getImportFilePath()}));
                    }
                }
            }
        });
        importFilePanel.add(characterEncodingSelector, new GridBagConstraints(3, rowPanel++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 5),
                0, 0));

        importFilePanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("importer.panel.importfile.title.importfile")));
        add(importFilePanel, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // create import preview panel, shows the content of the current file and is based on the delimiter choosen above
        importFileViewer = new ImportFileViewer();
        importFileViewer.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("importer.panel.importfile.title.datapreview")));
        // The preview stays disabled until a file has opened successfully.
        importFileViewer.setEnabled(false);
        add(importFileViewer, new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Reopens the chosen file with the current delimiter and encoding. A null, nonexistent or
     * non-regular file is ignored without an exception, leaving fileSelected and the preview as
     * they were. An IOException from openFile reaches the calling listener before the flag is set.
     */
    private void updateDataPreview() throws IOException {
        File importFile = fileChooser.getFile();
        if (importFile != null && importFile.exists() && importFile.isFile()) {
            importFileViewer.openFile(importFile, delimiterText.getText(), (String) characterEncodingSelector.getSelectedItem());
            importFileViewer.setEnabled(true);
            fileSelected = true;
            wizardManager.revalidate();
        }
    }

    /**
     * Converted to an array because this JComboBox constructor takes Object[].
     */
    private Object[] getAvailableCharsets() {
        return ImporterEJP.getAvailableCharSetNames().toArray();
    }

    @Override
    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("importer.panel.importfile.title.header");
    }

    @Override
    public String getTitleDescription() {
        return bundleHelper.getStringFromBundle("importer.panel.importfile.title.description");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData(WizardManager wizardManager, Map map) {
        // The map must carry an ImportSet. NewSet may be absent, which is treated as false.
        importSet = (ImportSet) map.get("ImportSet");
        Boolean isLoadedSet = (Boolean) map.get("NewSet");

        String importFilePath = importSet.getImportFilePath();
        String delimiter = importSet.getDelimiter();
        String characterEncoding = importSet.getCharacterEncoding();
        File importFile = null;
        // Empty stored values leave the widgets at their current contents rather than clearing
        // them. The file is set before the delimiter and the encoding, so a refresh fired by a
        // later change already reads the new file.
        if (!Str.isEmpty(importFilePath)) {
            importFile = new File(importFilePath);
            fileChooser.setFile(importFile);
        }
        if (!Str.isEmpty(delimiter)) {
            delimiterText.setText(delimiter);
        }
        if (!Str.isEmpty(characterEncoding)) {
            // If the selection actually changes, the item listener fires and reopens the preview.
            // A name not in the list leaves the selection as it is, since the combo box is not
            // editable.
            characterEncodingSelector.setSelectedItem(ImporterEJP.getCanonicalCharsetName(characterEncoding));
        }


        // Only a freshly loaded set whose file exists as a regular file skips this page. The skip
        // is queued with invokeLater, so it runs after initData returns.
        if (isLoadedSet != null && isLoadedSet && importFile != null && importFile.exists() && importFile.isFile()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    wizardManager.skip(false);
                }
            });
        } else {
            // In every other case NewSet is cleared, so store copies this page's settings into the
            // set.
            map.put("NewSet", Boolean.FALSE);
        }
    }

    @Override
    public String getNextButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.next");
    }

    @Override
    public String getPreviousButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.previous");
    }

    @Override
    public String getCancelButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
    }

    @Override
    public boolean allowNext() {
        return fileSelected;
    }

    @Override
    public void store(Map map) {
        Boolean isLoadedSet = (Boolean) map.get("NewSet");
        // While NewSet is true, the loaded set's delimiter, path and encoding are kept unchanged.
        // Otherwise the widgets are copied in, with the path read from the viewer rather than from
        // the file chooser.
        if (isLoadedSet == null || !isLoadedSet.booleanValue()) {
            importSet.setDelimiter(delimiterText.getText());
            importSet.setImportFilePath(importFileViewer.getImportFilePath());
            importSet.setCharacterEncoding((String) characterEncodingSelector.getSelectedItem());
        }
        map.put("ImportSet", importSet);
    }
}
