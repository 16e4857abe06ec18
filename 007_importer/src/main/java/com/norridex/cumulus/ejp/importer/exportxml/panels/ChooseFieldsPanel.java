/*
 * Builds the wizard step where the user ticks which catalog fields to export, shown as a checkbox
 * tree. Top-level nodes are the distinct fields of every catalog's layout, and a field of type 10
 * expands into the fields of its value table, recursively. Each node holds a three-valued state
 * that starts Selected. A toggle pushes the new state down through the subtree and recomputes the
 * ancestors as Selected, Unselected or Tristate. On leaving the step, the checked nodes are
 * gathered into a map from table name to field set, which is stored only for the XML format.
 */
package com.norridex.cumulus.ejp.importer.exportxml.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.importer.exportxml.ExportXML;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.CategoryTreeConfigurationPanel;
import com.norridex.cumulus.utils.MetadataExchange;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ChooseFieldsPanel extends WizardPanel
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryTreeConfigurationPanel.class.getClassLoader(), "importer");

    private WizardManager wizardManager;
    private MultiItemCollection multiItemCollection;
    /**
     * Built once in initComponents, so the tree reflects the collection's layouts at construction
     * time; allowNext guards against it still being null.
     */
    private RootNode rootNode;

    public ChooseFieldsPanel(WizardManager wizardManager, MultiItemCollection multiItemCollection) {
        this.wizardManager = wizardManager;
        this.multiItemCollection = multiItemCollection;

        initComponents();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        int row = 0;

        rootNode = new RootNode(multiItemCollection);

        // The model wraps rootNode directly, so state changes on the nodes show up once the model
        // is told a node changed.
        JTree tree = new JTree(new DefaultTreeModel(rootNode));
        tree.setCellRenderer(new FieldTreeCellRenderer());
        tree.addMouseListener(new FieldMouseListener());
        tree.addKeyListener(new SpaceToggleKeyAdapter(tree));
        // The root only groups the fields, so it is hidden; root handles keep the top-level
        // value-table fields expandable.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        JScrollPane treeScrollPane = new JScrollPane(tree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Tiny minimum and preferred sizes leave the GridBag weights to decide the size, so a long
        // field list scrolls instead of enlarging the panel.
        treeScrollPane.setMinimumSize(new Dimension(20, 20));
        treeScrollPane.setPreferredSize(new Dimension(20, 20));
        add(treeScrollPane, new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("exporter.xml.panel.fields.title.header");
    }

    public String getTitleDescription() {
        return bundleHelper.getStringFromBundle("exporter.xml.panel.fields.title.description");
    }

    /**
     * The format was stored by the earlier format step. Formats without field filtering pass over
     * this panel; invokeLater delays the skip until initData has returned.
     */
    public void initData(final WizardManager wizardManager, Map map) {
        MetadataExchange.Format format = (MetadataExchange.Format) map.get(ExportXML.KEY_IMPORT_EXPORT_FORMAT);
        if (!format.supportsFieldFilter()) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    wizardManager.skip();
                }
            });
        }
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
     * Next is enabled while at least one top-level field is not Unselected, and a Tristate field
     * counts. Because every node starts Selected, a non-empty layout enables Next right away.
     */
    public boolean allowNext() {
        return (rootNode != null) && (!rootNode.getSelectedChildren().isEmpty());
    }

    /**
     * Only XML gets a field list. For other formats, any list stored on an earlier pass through
     * this step is removed so the export step does not see a stale selection.
     */
    public void store(Map map) {
        MetadataExchange.Format format = (MetadataExchange.Format) map.get(ExportXML.KEY_IMPORT_EXPORT_FORMAT);
        if (format == MetadataExchange.Format.XML) {
            map.put(ExportXML.KEY_EXPORT_FIELD_LIST, rootNode.getSelectedChildren());
        }
        else {
            map.remove(ExportXML.KEY_EXPORT_FIELD_LIST);
        }
    }

    /**
     * Children are merged across catalogs through a TreeSet ordered by TableFirstComparator, which
     * also removes duplicates. Two definitions that compare equal (same name under the collator,
     * and both or neither of type 10) keep only the first one found, which comes from the earliest
     * catalog ID in the list.
     */
    private static class RootNode extends IconNode {
        private RootNode(MultiItemCollection multiItemCollection) {
            Set<FieldDefinition> foundChildren = new TreeSet<FieldDefinition>(new TableFirstComparator());
            List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
            for (Integer catalogID : catalogIDs) {
                Layout layout = multiItemCollection.getItemCollection(catalogID).getLayout();
                for (FieldDefinition fieldDefinition : layout) {
                    foundChildren.add(fieldDefinition);
                }
            }

            for (FieldDefinition fieldDefinition : foundChildren) {
                add(new FieldDefinitionNode(null, fieldDefinition));
            }
        }

        /**
         * Each top-level field that is not Unselected goes under its own layout's table name, then
         * the node adds its chosen value-table fields. Example: Caption in table T is Selected,
         * and V, of type 10, is Tristate with only sub-field S selected; the result is T mapped to
         * {Caption, V} and V's value table mapped to {S}.
         */
        public Map<String,Set<FieldDefinition>> getSelectedChildren() {
            Map<String,Set<FieldDefinition>> result = new HashMap<String,Set<FieldDefinition>>();

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                FieldDefinitionNode fieldDefinitionNode = (FieldDefinitionNode) getChildAt(i);
                if (fieldDefinitionNode.getState() != TristateCheckBox.State.Unselected) {
                    String tableName = fieldDefinitionNode.fieldDefinition.getLayout().getTableName();
                    Set<FieldDefinition> fieldDefinitions = result.get(tableName);
                    if (fieldDefinitions == null) {
                        fieldDefinitions = new HashSet<FieldDefinition>();
                        result.put(tableName, fieldDefinitions);
                    }
                    fieldDefinitions.add(fieldDefinitionNode.fieldDefinition);
                    fieldDefinitionNode.getSelectedChildren(result);
                }
            }
            return result;
        }
    }

    private static class FieldDefinitionNode extends IconNode {
        /**
         * Kept apart from the tree node's own parent link and null for top-level nodes, so a
         * toggle on a top-level field never triggers an upward recompute.
         */
        private FieldDefinitionNode parent;
        private FieldDefinition fieldDefinition;
        private TristateCheckBox.State state = TristateCheckBox.State.Selected;

        private FieldDefinitionNode(FieldDefinitionNode parent, FieldDefinition fieldDefinition) {
            this.parent = parent;
            this.fieldDefinition = fieldDefinition;
            // field type 10 refers to a value table whose fields become child nodes
            if (fieldDefinition.getFieldType() == 10) {
                String valueTableName = fieldDefinition.getValueTableName();
                // The value table's layout is looked up in the same catalog as the referring
                // field.
                Layout layout = fieldDefinition.getLayout().getCatalog().getLayout(valueTableName);
                // Sub-fields are sorted and deduplicated with the same comparator as the top
                // level.
                Set<FieldDefinition> foundChildren = new TreeSet<FieldDefinition>(new TableFirstComparator());
                for (FieldDefinition fieldDefinitionFound : layout) {
                    foundChildren.add(fieldDefinitionFound);
                }

                for (FieldDefinition definition : foundChildren) {
                    add(new FieldDefinitionNode(this, definition));
                }
            }
        }

        public String toString() {
            return fieldDefinition.getName();
        }

        public TristateCheckBox.State getState() {
            return state;
        }

        /**
         * Unselected becomes Selected, while both Selected and Tristate become Unselected, so
         * clicking a partly checked parent clears its whole subtree. Passing false makes the
         * ancestors recompute.
         */
        public void nextState() {
            setState(state == TristateCheckBox.State.Unselected ? TristateCheckBox.State.Selected : state == TristateCheckBox.State.Selected ? TristateCheckBox.State.Unselected : TristateCheckBox.State.Unselected, false);
        }

        /**
         * Children are set with inheritedFromParent true, so descendants skip the upward
         * recompute. Only the node the user toggled asks its parent to validate, once, after its
         * whole subtree is updated.
         */
        protected void setState(TristateCheckBox.State state, boolean inheritedFromParent) {
            this.state = state;

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                FieldDefinitionNode childNode = (FieldDefinitionNode) getChildAt(i);
                if (childNode != null) {
                    childNode.setState(state, true);
                }
            }

            if (parent != null && !inheritedFromParent) {
                parent.validateState();
            }
        }

        /**
         * A node takes the common state of its children, or Tristate as soon as two differ. For
         * example, children Selected, Selected, Unselected give Tristate, and the loop stops at
         * the third child. The recompute then climbs to the top-level node.
         */
        private void validateState() {
            TristateCheckBox.State resultingState = null;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                FieldDefinitionNode childNode = (FieldDefinitionNode) getChildAt(i);
                TristateCheckBox.State childstate = childNode.getState();
                if (resultingState == null) {
                    resultingState = childstate;
                }
                else if (resultingState != childstate) {
                    resultingState = TristateCheckBox.State.Tristate;
                    break;
                }
            }

            state = resultingState;

            if (parent != null) {
                parent.validateState();
            }
        }

        /**
         * Unlike the root, entries here are keyed by this node's value table name, since its
         * children come from that table. Tristate children are included and recurse further.
         */
        public void getSelectedChildren(Map<String,Set<FieldDefinition>> result) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                FieldDefinitionNode fieldDefinitionNode = (FieldDefinitionNode) getChildAt(i);
                if (fieldDefinitionNode.getState() != TristateCheckBox.State.Unselected) {
                    Set<FieldDefinition> fieldDefinitions = result.get(fieldDefinition.getValueTableName());
                    if (fieldDefinitions == null) {
                        fieldDefinitions = new HashSet<FieldDefinition>();
                        result.put(fieldDefinition.getValueTableName(), fieldDefinitions);
                    }
                    fieldDefinitions.add(fieldDefinitionNode.fieldDefinition);
                    fieldDefinitionNode.getSelectedChildren(result);
                }
            }
        }
    }

    /**
     * Type-10 fields sort before all others, and each group is sorted by name with the
     * default-locale Collator. For example, a plain field Author and a type-10 field Keywords
     * order as Keywords, Author. Returning 0 for equal names makes a TreeSet drop the later
     * definition.
     */
    private static class TableFirstComparator implements Comparator<FieldDefinition> {
        Collator coll;

        TableFirstComparator() {
            coll = Collator.getInstance();
        }

        public int compare(FieldDefinition o1, FieldDefinition o2) {
            int ft1 = o1.getFieldType();
            int ft2 = o2.getFieldType();
            if (ft1 == 10 || ft2 == 10) {
                if (ft1 != ft2) {
                    if (ft1 == 10) {
                        return -1;
                    }
                    else {
                        return 1;
                    }
                }
                return coll.compare(o1.getName(), o2.getName());
            }

            return coll.compare(o1.getName(), o2.getName());
        }
    }

    private class FieldTreeCellRenderer extends TristateCheckBox.TristateTreeCellRenderer {
        protected void updateTristate(TristateCheckBox tristateCheckBox, Object value) {
            // Non-field values, such as the hidden root, render as an empty unchecked box.
            if (value instanceof FieldDefinitionNode) {
                FieldDefinitionNode fieldNode = (FieldDefinitionNode) value;
                tristateCheckBox.setText(value.toString());
                tristateCheckBox.setState(fieldNode.getState());
            }
            else {
                tristateCheckBox.setText("");
                tristateCheckBox.setState(TristateCheckBox.State.Unselected);
            }
        }
    }

    private class FieldMouseListener extends MouseAdapter {
        /**
         * Acts on the tree's current selection rather than on the node under the pointer, and only
         * when the click point lies inside that row's bounds; other clicks leave states unchanged.
         */
        public void mouseClicked(MouseEvent e) {
            Component component = e.getComponent();
            if (component != null && component instanceof JTree) {
                JTree tree = (JTree) component;
                TreePath path = tree.getSelectionPath();
                if (path != null) {
                    Rectangle bounds = tree.getRowBounds(tree.getRowForPath(path));
                    Object pathComp = path.getLastPathComponent();
                    if (bounds.contains(e.getPoint())) {
                        if (pathComp instanceof FieldDefinitionNode) {
                            FieldDefinitionNode iconNode = (FieldDefinitionNode) pathComp;
                            iconNode.nextState();
                            ((DefaultTreeModel) tree.getModel()).nodeChanged(iconNode);
                            tree.revalidate();
                            tree.repaint();
                            // The wizard manager is revalidated after each toggle because
                            // allowNext depends on the states just changed.
                            wizardManager.revalidate();
                        }
                    }
                }
            }
        }
    }

    private class SpaceToggleKeyAdapter extends KeyAdapter {
        private final JTree tree;

        public SpaceToggleKeyAdapter(JTree tree) {
            this.tree = tree;
        }

        /**
         * Any typed whitespace character, not only space, toggles every selected field node
         * through nextState. The wizard is revalidated once after the loop, even if nothing was
         * toggled.
         */
        public void keyTyped(KeyEvent e) {
            if (Character.isWhitespace(e.getKeyChar())) {
                TreePath[] treePaths = tree.getSelectionPaths();
                if (treePaths != null) {
                    for (TreePath path : treePaths) {
                        if (path != null) {
                            Object pathComp = path.getLastPathComponent();
                            if (pathComp instanceof FieldDefinitionNode) {
                                FieldDefinitionNode iconNode = (FieldDefinitionNode) pathComp;
                                iconNode.nextState();
                                ((DefaultTreeModel) tree.getModel()).nodeChanged(iconNode);
                                tree.revalidate();
                                tree.repaint();
                            }
                        }
                    }
                }
                wizardManager.revalidate();
            }
        }
    }
}
