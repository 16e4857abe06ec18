package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.categorytree.CategoryTreePanel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.prefs.QueryConditionCategories;
import com.norridex.cumulus.prefs.QueryConditionCategories.MatchMode;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Editor panel for the record categories field: has a value, has no value, or contains / doesn't
 * contain any of the categories checked in the category tree of the collection window's master
 * category tab. Every change is written straight into the given QueryConditionCategories.
 */
public class CategoriesPanel extends BasePanel {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoriesPanel.class.getClassLoader(), "queryeditor");

    private FieldDefinition fieldDefinition;
    private MultiCategoryItemCollection multiCategoryItemCollection;
    private QueryConditionCategories queryConditionCategories;

    public CategoriesPanel(FieldDefinition fieldDefinition, MultiCategoryItemCollection multiCategoryItemCollection,
                           QueryConditionCategories queryConditionCategories) {
        this.fieldDefinition = fieldDefinition;
        this.multiCategoryItemCollection = multiCategoryItemCollection;
        this.queryConditionCategories = queryConditionCategories;
        initComponents();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        int row = 0;

        final MatchMode matchMode = queryConditionCategories.getMatchMode();

        final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
                matchMode == MatchMode.HAS_VALUE);
        add(radioHasValue, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        final JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
                matchMode == MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // The radio, the combo and the label share one row; the combo and label are its caption.
        final JRadioButton radioMatchValue = new JRadioButton("", matchMode == MatchMode.CONTAINS || matchMode == MatchMode.DOESNT_CONTAIN);
        add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // Index 0 means CONTAINS and index 1 means DOESNT_CONTAIN, here and in the listener below.
        final JComboBox matchModeComboBox = new JComboBox(new Object[]{
                bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.contains"),
                bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.doesnottcontain")
        });
        matchModeComboBox.setSelectedIndex(matchMode == MatchMode.DOESNT_CONTAIN ? 1 : 0);
        add(matchModeComboBox, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        final JLabel comboLabel = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.categories.matchmode.label"));
        add(comboLabel, new GridBagConstraints(2, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));

        //--- category tree, checked as stored in the condition ---//
        // The stored categories, per catalog ID. Categories of catalogs that are not in the
        // collection, or that no longer exist, are left out: the tree cannot show them, and the
        // next change in the tree drops them from the condition.
        final Map<Integer, Set<Integer>> selectedCategoryIDs = new HashMap<Integer, Set<Integer>>();
        final List<Integer> catalogIDs = multiCategoryItemCollection.getCatalogIDs();
        for (ItemIdentifier itemIdentifier : queryConditionCategories.getCategoryListValues()) {
            final Integer catalogID = itemIdentifier.getCatalogID();
            if (catalogIDs.contains(catalogID) && categoryExists(catalogID, itemIdentifier.getItemID())) {
                Set<Integer> ids = selectedCategoryIDs.get(catalogID);
                if (ids == null) {
                    ids = new HashSet<Integer>();
                    selectedCategoryIDs.put(catalogID, ids);
                }
                ids.add(itemIdentifier.getItemID());
            }
        }

        // No master category name: the whole tree of each catalog is shown. Parents of checked
        // categories show as tristate.
        final CategoryTreePanel categoryTreePanel = new CategoryTreePanel(true, multiCategoryItemCollection, null, selectedCategoryIDs);
        // Expands the paths to the stored categories. Their nodes are built on the way, which
        // getSelectedCategories needs to find them (it reads built nodes only).
        categoryTreePanel.getRootNode().showCategories(selectedCategoryIDs);
        categoryTreePanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                queryConditionCategories.setCategoryListValues(categoryTreePanel.getSelectedCategories());
            }
        });
        add(categoryTreePanel, new GridBagConstraints(0, row++, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(5, 25, 0, 5), 0, 0));

        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioMatchValue);

        final ItemListener listener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    queryConditionCategories.setMatchMode(radioHasValue.isSelected() ? MatchMode.HAS_VALUE :
                            radioHasNoValue.isSelected() ? MatchMode.HAS_NO_VALUE :
                                    matchModeComboBox.getSelectedIndex() == 1 ? MatchMode.DOESNT_CONTAIN : MatchMode.CONTAINS);

                    // The tree only matters when matching categories.
                    ComponentHelper.setEnabledRecursive(categoryTreePanel, radioMatchValue.isSelected());
                }
            }
        };
        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        matchModeComboBox.addItemListener(listener);

        // Clicking the combo's label acts like clicking its radio.
        comboLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e))
                    radioMatchValue.setSelected(true);
            }
        });

        // Opening the combo selects its radio, so a pick in the combo always takes effect.
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                radioMatchValue.setSelected(true);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.categories.subtitle")));

        // The listener only runs on changes, so the first state is set here.
        ComponentHelper.setEnabledRecursive(categoryTreePanel, radioMatchValue.isSelected());
    }

    /**
     * Whether the catalog still has the category. The host may answer a missing ID with null or
     * with an exception.
     */
    private boolean categoryExists(Integer catalogID, int categoryID) {
        try {
            return multiCategoryItemCollection.getCategoryItemByID(catalogID, categoryID) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void checkConfiguration() throws InvalidStateException {
        queryConditionCategories.checkConfiguration(null);
    }
}
