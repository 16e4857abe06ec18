/*
 * Provides the first wizard step, where the user picks the target catalog, the file to import, its
 * format and, when the session supports record and category permissions, a permission template.
 * The controls write each choice into a field as the user changes it. allowNext gates the wizard
 * on the chosen file, and store copies the fields into the map that the import step reads. The
 * catalog list comes from either the selected category tab or the main record pane, depending on
 * forCategories.
 */
package com.norridex.cumulus.ejp.importer.importxml.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.CategoryTreeConfigurationPanel;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.MetadataExchange;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChooseFormatPanel extends WizardPanel {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryTreeConfigurationPanel.class.getClassLoader(), "importer");
    private WizardManager wizardManager;

    /**
     * Formats to offer as radio buttons, one each, in EnumSet order, which is the enum's
     * declaration order.
     */
    private EnumSet<MetadataExchange.Format> supportedFormats;
    private CollectionWindow collectionWindow;
    private boolean forCategories;

    // Components
    private Map<JRadioButton, MetadataExchange.Format> radios = new HashMap<JRadioButton, MetadataExchange.Format>(4);
    private FileChooser fileChooser;
    /**
     * Catalog the import writes into. It is set during construction to the only or first catalog
     * and replaced whenever the user picks another in the combo box.
     */
    private ItemCollection selectedItemCollection;
    /**
     * Name of the chosen permission template. It stays null when the feature is missing or no
     * template names exist, and null is then stored.
     */
    private String permissionTemplate = null;


    public ChooseFormatPanel(WizardManager wizardManager, EnumSet<MetadataExchange.Format> supportedFormats, CollectionWindow collectionWindow, boolean forCategories)
    {
        this.wizardManager = wizardManager;
        this.supportedFormats = supportedFormats;
        this.collectionWindow = collectionWindow;
        this.forCategories = forCategories;
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new GridBagLayout());
        int row = 0;

        // Catalog choosing

        CategoriesPane categoriesPane = (CategoriesPane)collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
        // With forCategories the catalogs come from the categories pane's selected master category
        // tab; otherwise they come from the main record pane.
        MultiItemCollection multiItemCollection = forCategories ?
                categoriesPane.getMultiCategoryItemCollection(categoriesPane.getSelectedMasterCategoryTab()) :
                collectionWindow.getMainRecordPane().getMultiItemCollection();

        List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
        // With exactly one catalog no selector is added, so the file label lands on row 0.
        if(catalogIDs.size() == 1) {
            // Accept the single collection and do not ask the customer about this obvious selection
            selectedItemCollection = multiItemCollection.getItemCollection(catalogIDs.get(0));
        }
        else {
            // The user has a choice and has got to select a catalog
            CatalogWrapper[] catalogs = new CatalogWrapper[catalogIDs.size()];
            for(int i = 0; i < catalogIDs.size(); i++)
            {
                Integer catalogID = catalogIDs.get(i);
                ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
                catalogs[i] = new CatalogWrapper(itemCollection);
                // The first catalog is preselected, matching the combo box's index 0 below, so the
                // field holds a catalog even if the user never touches the selector.
                if(i == 0)
                    selectedItemCollection = itemCollection;
            }
            final JComboBox catalogSelector = new JComboBox(catalogs);
            catalogSelector.setSelectedIndex(0);

            // Add it all
            add(new JLabel(bundleHelper.getStringFromBundle("importer.xml.panel.format.chooser.catalog")), new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            add(catalogSelector, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
            // Only SELECTED events update the field. Each change also fires a DESELECTED event for
            // the previous item, which is ignored.
            catalogSelector.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if(e.getStateChange() == ItemEvent.SELECTED)
                    {
                        CatalogWrapper catalogWrapper = (CatalogWrapper)catalogSelector.getSelectedItem();
                        if(catalogWrapper != null)
                            selectedItemCollection = catalogWrapper.getItemCollection();
                    }
                }
            });
        }

        // Configure file

        add(new JLabel(bundleHelper.getStringFromBundle("importer.xml.panel.format.chooser.filename")), new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        fileChooser = new FileChooser(this, null, false, bundleHelper, ChooseFormatPanel.class.getName());
        // Every file change asks the wizard to revalidate, so allowNext is checked again and Next
        // is enabled or disabled.
        fileChooser.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                wizardManager.revalidate();
            }
        });
        add(fileChooser, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 0), 0, 0));

        // Add the radio buttons for the possible formats

        ButtonGroup buttonGroup = new ButtonGroup();
        for(MetadataExchange.Format supportedFormat : supportedFormats)
        {
            String label;
            try {
                // Looks up a label per format name, such as the key ending in XML. If the lookup
                // throws, the label falls back to the enum's toString.
                label = bundleHelper.getStringFromBundle("importer.xml.panel.format.chooser." + supportedFormat.name());
            } catch(Exception e) {
                // There is no localized text; the standard toString is acceptable
                label = supportedFormat.toString();
            }
            // Every button is created selected, but ButtonGroup.add deselects a selected button
            // when the group already has a selection. So only the first format added stays
            // selected by default.
            JRadioButton radioFormat = new JRadioButton(label, true);
            radios.put(radioFormat, supportedFormat);
            buttonGroup.add(radioFormat);
            add(radioFormat, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        }

        // Does the collection support permission template ?

        CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
        Preferences preferences = cumulusSession.getPreferences();
        // The template choice appears only when the session has the record and category
        // permissions feature and at least one template name exists.
        if(cumulusSession.getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS))
        {
            // TreeSet sorts the names in natural string order and drops duplicates.
            Set<String> sortedSets = new TreeSet<String>(preferences.getPermissionTemplateNames());
            if(!sortedSets.isEmpty())
            {
                add(new JLabel(bundleHelper.getStringFromBundle("importer.xml.panel.format.chooser.permissiontemplate")), new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
                final JComboBox permissionTemplateSelector = new JComboBox(sortedSets.toArray());
                permissionTemplateSelector.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if(e.getStateChange() == ItemEvent.SELECTED)
                        {
                            permissionTemplate = (String)permissionTemplateSelector.getSelectedItem();
                        }
                    }
                });
                // A filled combo box already has index 0 selected, so this call may fire no event.
                // The next line therefore sets the field directly.
                permissionTemplateSelector.setSelectedIndex(0);
                permissionTemplate = (String)permissionTemplateSelector.getSelectedItem();
                add(permissionTemplateSelector, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
            }
        }

        // Filler
        add(Box.createGlue(), new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("importer.xml.panel.format.title.header");
    }

    public String getTitleDescription() {
        return bundleHelper.getStringFromBundle("importer.xml.panel.format.title.description");
    }

    /**
     * Reselects the radio button whose format is already in the map under KEY_EXPORT_FORMAT. With
     * no stored format, the default selection stays.
     */
    public void initData(WizardManager wizardManager, Map map)
    {
        MetadataExchange.Format format = (MetadataExchange.Format)map.get("KEY_EXPORT_FORMAT");
        if(format != null)
        {
            for(Map.Entry<JRadioButton, MetadataExchange.Format> radioButtonFormatEntry : radios.entrySet())
            {
                // Enum constants are singletons, so identity comparison is exact here.
                if(radioButtonFormatEntry.getValue() == format)
                {
                    radioButtonFormatEntry.getKey().setSelected(true);
                    break;
                }
            }
        }
    }

    public String getNextButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.next");
    }

    public String getPreviousButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.previous");
    }

    public String getCancelButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
    }

    /**
     * This is the first step, so there is nothing to go back to.
     */
    public boolean allowPrevious() {
        return false;
    }

    /**
     * Next needs a path that exists and is a regular file. A null file, a missing path or a
     * directory keeps it disabled.
     */
    public boolean allowNext() {
        File file = fileChooser.getFile();
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Writes the four values the import step reads. The keys must match the literals that
     * DoImportPanel.initData uses.
     */
    public void store(Map map)
    {
        // XML is the fallback if no radio is selected, which the ButtonGroup default selection
        // normally prevents.
        MetadataExchange.Format format = MetadataExchange.Format.XML;
        for(Map.Entry<JRadioButton, MetadataExchange.Format> radioButtonFormatEntry : radios.entrySet())
        {
            if(radioButtonFormatEntry.getKey().isSelected()) {
                format = radioButtonFormatEntry.getValue();
                break;
            }
        }
        map.put("KEY_EXPORT_FORMAT", format);
        map.put("KEY_EXPORT_FILE", fileChooser.getFile());
        map.put("KEY_TARGET_COLLECTION", selectedItemCollection);
        map.put("KEY_IMPORT_PERMISSION_TEMPLATE", permissionTemplate);
    }

    /**
     * Wraps a catalog's collection so the combo box shows the catalog name through toString. The
     * name is taken once, at construction.
     */
    private static class CatalogWrapper {
        private ItemCollection itemCollection;
        private String name;

        private CatalogWrapper(ItemCollection itemCollection) {
            this.itemCollection = itemCollection;
            this.name = itemCollection.getCatalog().getName();
        }

        public ItemCollection getItemCollection() {
            return itemCollection;
        }

        public String toString() {
            return name;
        }
    }
}
