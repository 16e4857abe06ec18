/*
 * Builds a wizard page where the user picks an export format with radio buttons, optional XML
 * auto-ZIP and XSL settings, an optional sub-category switch and a target file to save to. Each
 * radio button maps to its format in `radios`. Radio, auto-ZIP and file chooser events all go to
 * one UpdateFileChooserListener, which rewrites the file's extension to match the current choice
 * and asks the wizard to revalidate. initData preselects a radio from the shared wizard map,
 * allowNext needs a chosen file, and store writes format, ZIP flag, file and XSL file back into
 * the map.
 */
package com.norridex.cumulus.ejp.importer.exportxml.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.importer.ImporterEJP;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.CategoryTreeConfigurationPanel;
import com.norridex.cumulus.utils.MetadataExchange;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel to choose the export settings.
 */
public class ChooseFormatPanel extends WizardPanel
{
    /**
     * One bundle instance, shared by every panel instance, supplies all labels; it is looked up
     * through another panel's class loader under the "importer" name.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryTreeConfigurationPanel.class.getClassLoader(), "importer");
    private WizardManager wizardManager;
    private EnumSet<MetadataExchange.Format> supportedFormats;
    private MultiItemCollection multiItemCollection;
    private final ImporterEJP.ItemIdentifierProvider itemIdentifierProvider;
    /**
     * Each radio button maps to the format it stands for; this is the only link from a selected
     * button back to a format in initData, store and the listener.
     */
    private Map<JRadioButton,MetadataExchange.Format> radios = new HashMap<JRadioButton,MetadataExchange.Format>(4);
    /**
     * Created only when XML is among the supported formats, so it stays null otherwise; every use
     * checks for null.
     */
    private JCheckBox autoZIPCheckbox;
    private FileChooser fileChooser;
    /**
     * Like xslApplyBox below, this exists only when XML is supported; it is touched only on paths
     * where xslApplyBox is non-null.
     */
    private FileChooser xslFileChooser;
    private JCheckBox xslApplyBox;

    public ChooseFormatPanel(WizardManager wizardManager, EnumSet<MetadataExchange.Format> supportedFormats, MultiItemCollection multiItemCollection, ImporterEJP.ItemIdentifierProvider itemIdentifierProvider)
    {
        this.wizardManager = wizardManager;
        this.supportedFormats = supportedFormats;
        this.multiItemCollection = multiItemCollection;
        this.itemIdentifierProvider = itemIdentifierProvider;
        // The whole UI is built here, so supportedFormats must be non-null and is read only once.
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new GridBagLayout());
        // Components stack in column 0; each add takes the next row.
        int row = 0;

        UpdateFileChooserListener updateFileChooserListener = new UpdateFileChooserListener();
        ButtonGroup buttonGroup = new ButtonGroup();
        // EnumSet iterates in enum declaration order, which fixes the top-to-bottom order of the
        // radio buttons.
        for (final MetadataExchange.Format supportedFormat : supportedFormats)
        {
            String label;
            try
            {
                label = bundleHelper.getStringFromBundle("exporter.xml.panel.format.chooser." + supportedFormat.name());
            }
            catch (Exception e)
            {
                // A missing or failing bundle entry falls back to the format's own text instead of
                // stopping the panel from being built.
                label = supportedFormat.toString();
            }
            // Every button is created selected, but ButtonGroup.add clears the selection of a
            // button added after one is already selected, so only the first format in the set ends
            // up selected.
            final JRadioButton radioFormat = new JRadioButton(label, true);
            radios.put(radioFormat, supportedFormat);
            buttonGroup.add(radioFormat);
            add(radioFormat, new GridBagConstraints(0, row++, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            if (supportedFormat == MetadataExchange.Format.XML)
            {
                // Ticked by default and indented under the XML radio; toggling it reruns the
                // suffix rewrite, so "export.xml" becomes "export.zxml" and back.
                autoZIPCheckbox = new JCheckBox(bundleHelper.getStringFromBundle("exporter.xml.panel.format.chooser.XML.autozip"), true);
                autoZIPCheckbox.addItemListener(new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        updateFileChooserListener.itemStateChanged(e);
                    }
                });
                add(autoZIPCheckbox, new GridBagConstraints(0, row++, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

                JPanel xslPanel = new JPanel(new GridBagLayout());
                xslApplyBox = new JCheckBox(bundleHelper.getStringFromBundle("exporter.xml.panel.format.chooser.XML.apply.xsl.transformation"), false);
                xslPanel.add(xslApplyBox, new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                // Has no bundle and uses its own key, separate from the main chooser; it starts
                // disabled because the apply box starts unticked.
                xslFileChooser = new FileChooser(this, null, false, null, ChooseFormatPanel.class.getName() + "xsl");
                xslFileChooser.setEnabled(false);
                xslPanel.add(xslFileChooser, new GridBagConstraints(1, 0, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));

                // Runs on both select and deselect of the XML radio, so leaving XML disables the
                // XSL controls and coming back restores them.
                radioFormat.addItemListener(new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        boolean selected = radioFormat.isSelected();
                        xslApplyBox.setEnabled(selected);
                        xslFileChooser.setEnabled(selected && xslApplyBox.isSelected());
                    }
                });

                xslApplyBox.addItemListener(new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        // Both checks are needed: a box that is still ticked but disabled because
                        // another format is selected must keep the chooser disabled.
                        xslFileChooser.setEnabled(xslApplyBox.isSelected() && xslApplyBox.isEnabled());
                    }
                });

                add(xslPanel, new GridBagConstraints(0, row++, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));
            }
        }
        // Registered in a second pass so it covers every radio, including the XML one that already
        // has its XSL listener.
        for (JRadioButton jRadioButton : radios.keySet())
        {
            jRadioButton.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // A switch fires a DESELECTED event on the old button and a SELECTED event on
                    // the new one; reacting only to SELECTED runs the rewrite once per switch.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        MetadataExchange.Format format = radios.get(jRadioButton);
                        if (autoZIPCheckbox != null)
                        {
                            // Auto-ZIP applies only to XML and XMP; choosing a Cumulus 5 format
                            // greys the box out but keeps its tick.
                            autoZIPCheckbox.setEnabled(format == MetadataExchange.Format.XML || format == MetadataExchange.Format.XMP);
                        }
                        updateFileChooserListener.itemStateChanged(e);
                    }
                }
            });
        }

        // Shown only for a provider on the "Categories" table; the provider is told nothing until
        // the box is first toggled, and the box starts unticked.
        if (itemIdentifierProvider != null && multiItemCollection.getTableName().equals("Categories"))
        {
            final JCheckBox includeSubCategories = new JCheckBox(bundleHelper.getStringFromBundle("exporter.xml.panel.format.chooser.include.subcategories"));
            includeSubCategories.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    itemIdentifierProvider.setIncludeSubCategories(includeSubCategories.isSelected());
                }
            });
            add(includeSubCategories, new GridBagConstraints(0, row++, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }
        add(new JLabel(bundleHelper.getStringFromBundle("exporter.xml.panel.format.chooser.filename")), new GridBagConstraints(0, row++, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        fileChooser = new FileChooser(this, null, false, bundleHelper, ChooseFormatPanel.class.getName());
        fileChooser.setMode(FileChooser.Mode.SAVE);
        // The main chooser feeds the same rewrite listener, so a newly picked file gets its
        // extension adjusted straight away.
        fileChooser.addChangeListener(updateFileChooserListener);

        add(fileChooser, new GridBagConstraints(0, row++, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 0, 0));
        // The glue takes all spare vertical space so the controls stay packed at the top.
        add(Box.createGlue(), new GridBagConstraints(0, row++, 1, 1, 1d, 1d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    @Override
    public String getTitleHeader()
    {
        return bundleHelper.getStringFromBundle("exporter.xml.panel.format.title.header");
    }

    @Override
    public String getTitleDescription()
    {
        return bundleHelper.getStringFromBundle("exporter.xml.panel.format.title.description");
    }

    @Override
    public void initData(WizardManager wizardManager, Map map)
    {
        // If the map has no format, or one without a radio here, the default selection stays.
        // Selecting a radio fires the item listeners, so the XSL state and the suffix follow.
        MetadataExchange.Format format = (MetadataExchange.Format)map.get("KEY_EXPORT_FORMAT");
        if (format != null)
        {
            for (Map.Entry<JRadioButton, MetadataExchange.Format> radioButtonFormatEntry : radios.entrySet())
            {
                if (radioButtonFormatEntry.getValue() == format)
                {
                    radioButtonFormatEntry.getKey().setSelected(true);
                    break;
                }
            }
        }
    }

    @Override
    public String getNextButtonLabel()
    {
        return bundleHelper.getStringFromBundle("importer.panel.button.next");
    }

    @Override
    public String getPreviousButtonLabel()
    {
        return bundleHelper.getStringFromBundle("importer.panel.button.previous");
    }

    @Override
    public String getCancelButtonLabel()
    {
        return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
    }

    @Override
    public boolean allowPrevious()
    {
        // This panel never allows going back.
        return false;
    }

    @Override
    public boolean allowNext()
    {
        // Next stays disabled until a target file is chosen; the listener's revalidate makes the
        // wizard ask again after each change.
        return fileChooser.getFile() != null;
    }

    @Override
    public void store(Map map)
    {
        // XML is the fallback when no radio is selected, for example when no formats were
        // supplied.
        MetadataExchange.Format format = MetadataExchange.Format.XML;
        for (Map.Entry<JRadioButton, MetadataExchange.Format> radioButtonFormatEntry : radios.entrySet())
        {
            if (radioButtonFormatEntry.getKey().isSelected())
            {
                format = radioButtonFormatEntry.getValue();
                break;
            }
        }

        map.put("KEY_EXPORT_FORMAT", format);
        // Stored as true only when the checkbox exists and is ticked.
        map.put("KEY_ZIP_EXPORT", autoZIPCheckbox != null && autoZIPCheckbox.isSelected());
        map.put("KEY_EXPORT_FILE", fileChooser.getFile());
        // The XSL file is put only while XML is selected, the apply box is ticked and the file
        // exists on disk; otherwise no transformation key is written.
        if (xslApplyBox != null && xslApplyBox.isEnabled() && xslApplyBox.isSelected())
        {
            File file = xslFileChooser.getFile();
            if (file != null && file.exists())
            {
                map.put("KEY_EXPORT_XSL_TRANSFORMATION_FILE", file);
            }
        }
    }

    /**
     * Keeps the target file's extension in line with the chosen format and ZIP setting, and
     * triggers wizard revalidation after each change.
     */
    private class UpdateFileChooserListener implements ChangeListener, ItemListener
    {
        // Indicator if we're currently changing (to prevent repetitive calls)
        boolean changing = false;

        public void stateChanged(ChangeEvent changeEvent)
        {
            // if we're not yet changing, get started
            if (!changing)
            {
                // setFile below can notify this same listener again; while the flag is set, such a
                // nested call returns at once instead of rewriting the path again.
                changing = true;
                File file = fileChooser.getFile();
                // if there actually is a file set, cut off the suffix
                if (file != null)
                {
                    String absolutePath = file.getAbsolutePath();

                    // Everything from the last dot of the file name is dropped and later
                    // replaced, e.g. "/tmp/export.xml" with XML and auto-ZIP ticked becomes
                    // "/tmp/export.zxml".
                    int endIndex = absolutePath.lastIndexOf('.');
                    String originalSuffix = "";
                    // A dot counts as a suffix only if it comes after the last path separator:
                    // "/tmp/my.dir/export" keeps its full name, while "/tmp/export.xml" loses
                    // ".xml".
                    if (endIndex > absolutePath.lastIndexOf(File.separatorChar))
                    {
                        originalSuffix = absolutePath.substring(endIndex);
                        absolutePath = absolutePath.substring(0, endIndex);
                    }
                    // now, find out which format is selected - we depend on the file suffices
                    MetadataExchange.Format selectedFormat = null;
                    for (Map.Entry<JRadioButton, MetadataExchange.Format> radioButtonFormatEntry : radios.entrySet())
                    {
                        if (radioButtonFormatEntry.getKey().isSelected())
                        {
                            selectedFormat = radioButtonFormatEntry.getValue();
                            break;
                        }
                    }
                    // if an export format is selected, change the extension - we do that unconditionally
                    // (i.e. we just append originalSuffix again if no part of the switch/case matched)
                    if (selectedFormat != null)
                    {
                        // Formats without a case keep the original suffix. For example,
                        // "/tmp/export.xml" with CUMULUS_5_UTF8 on a non-Categories table becomes
                        // "/tmp/export.cre".
                        switch (selectedFormat)
                        {
                            case XML :
                                originalSuffix = (autoZIPCheckbox != null && autoZIPCheckbox.isSelected()) ? ".zxml" : ".xml";
                                break;

                            case CUMULUS_5_LOCAL_ENCODING :
                            case CUMULUS_5_UTF8 :

                                originalSuffix = multiItemCollection.getTableName().equals("Categories") ? ".cce" : ".cre";
                                break;

                            case XMP:
                                originalSuffix = (autoZIPCheckbox != null && autoZIPCheckbox.isSelected()) ? ".zxmp" : ".xmp";
                                break;
                        }
                    }
                    absolutePath = absolutePath + originalSuffix;
                    // Writing the rebuilt path back to the chooser is what can re-enter
                    // stateChanged, which the changing flag absorbs.
                    fileChooser.setFile(new File(absolutePath));
                }
                // Runs even when no file is set, so the Next button state is refreshed on every
                // radio or checkbox change.
                wizardManager.revalidate();
                changing = false;
            }
        }

        public void itemStateChanged(ItemEvent e)
        {
            // Item events reuse the change logic; stateChanged never reads its event, so passing
            // null is enough.
            stateChanged(null);
        }
    }
}
