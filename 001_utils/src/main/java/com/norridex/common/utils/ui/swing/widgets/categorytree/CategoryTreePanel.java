package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * A scrollable tree of the categories of every catalog in a collection, each shown as a tristate
 * check box. A click on the selected row or a whitespace key advances the state of the selected
 * categories, and every such change is reported to the change listeners.
 */
public class CategoryTreePanel extends JPanel {

    private JScrollPane treeScrollPane;
    private JTree tree;
    private RootNode rootNode;

    protected transient ChangeEvent changeEvent;

    /**
     * @param supportTristateForAnySelectedChildren whether a category with selected sub categories
     *            is shown as tristate
     * @param multiCategoryItemCollection the collection whose catalogs are shown
     * @param masterCategoryName if set, only the children of the top-level category of that name
     * @param categories catalog ID to the Set of IDs of the categories that start selected
     *            (Map&lt;Integer, Set&lt;Integer&gt;&gt;). Taken raw so that an empty map of any
     *            value type can be passed; a catalog without entry starts with nothing selected.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CategoryTreePanel(boolean supportTristateForAnySelectedChildren,
                             MultiCategoryItemCollection multiCategoryItemCollection,
                             String masterCategoryName, Map categories) {
        setLayout(new GridBagLayout());

        rootNode = new RootNode(supportTristateForAnySelectedChildren, multiCategoryItemCollection, masterCategoryName,
                                (Map<Integer, Set<Integer>>) categories);

        tree = new JTree(new DefaultTreeModel(rootNode));
        rootNode.setTree(tree);
        tree.setCellRenderer(new CategoryTreeCellRenderer());
        tree.addMouseListener(new CategoryTreeMouseListener(this));
        tree.addKeyListener(new SpaceToggleKeyAdapter(this, tree));
        // The root has no category of its own, so the catalog nodes are the top level.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        treeScrollPane = new JScrollPane(tree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // A small preferred size keeps a large tree from dictating the panel size; the GridBag
        // fill lets the container size it.
        treeScrollPane.setMinimumSize(new Dimension(20, 20));
        treeScrollPane.setPreferredSize(new Dimension(250, 300));

        add(treeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public RootNode getRootNode() {
        return rootNode;
    }

    /**
     * The categories whose state is Selected. Tristate ones are not included.
     */
    public List<ItemIdentifier> getSelectedCategories() {
        return rootNode.getSelectedCategories();
    }

    public void addChangeListener(ChangeListener changeListener) {
        listenerList.add(ChangeListener.class, changeListener);
    }

    /**
     * Tells the change listeners, most recently added first, that a category state changed.
     */
    public void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }
}
