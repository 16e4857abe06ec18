package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Root of the category tree, with one child per catalog of the collection. showCategories needs
 * setTree to have been called first.
 */
public class RootNode extends IconNode {
    private MultiCategoryItemCollection multiCategoryItemCollection;
    private JTree tree;

    /**
     * Root node corresponding to a MultiCategoryItemCollection, with one child node per catalog.
     * <code>multiCategoryItemCollection</code> the item collection we use to get the categories.
     * <code>categoryName</code> the name of the category whose children are shown, if set. <code>categories</code>
     * the map having catalog ID and the Set of selected category IDs. <code>supportTristateForAnySelectedChildren</code>
     * a flag telling whether the tristate is desired for the categories which have selected child categories.
     */
    RootNode(final boolean supportTristateForAnySelectedChildren,
             final MultiCategoryItemCollection multiCategoryItemCollection, final String categoryName,
             final Map<Integer, Set<Integer>> categories) {
        this.multiCategoryItemCollection = multiCategoryItemCollection;

        final List<Integer> catalogIDs = multiCategoryItemCollection.getCatalogIDs();

        for(Integer catalogID : catalogIDs) {
            Set<Integer> idSet = categories.get(catalogID);

            // A catalog without an entry in the map gets an empty set, so all of its nodes start
            // Unselected.
            if(idSet == null) {
                idSet = new HashSet<Integer>();
            }

            // ID 0 is the catalog's top category. The null parent keeps state changes from
            // propagating above this node.
            this.add(new CategoryItemNode(null, multiCategoryItemCollection.getCategoryItemByID(catalogID, 0),
                                          categoryName, supportTristateForAnySelectedChildren,
                                          idSet.contains(0) ? TristateCheckBox.State.Selected
                                                            : TristateCheckBox.State.Unselected,
                                          idSet));
        }

    }

    /**
     * Set the tree on this root node
     */
    void setTree(final JTree tree) {
        this.tree = tree;
    }


    /**
     * Get the list of selected categories.
     */
    public List<ItemIdentifier> getSelectedCategories() {
        final List<ItemIdentifier> result = new ArrayList<ItemIdentifier>();

        final int count = getChildCount();

        for( int i = 0; i < count; i++ ) {
            final CategoryItemNode childItemNode = (CategoryItemNode)this.getChildAt(i);
            if(childItemNode.getState() == TristateCheckBox.State.Selected) {
                result.add( childItemNode.getItemIdentifier() );
            }
            result.addAll( childItemNode.getSelectedCategories() );
        }
        return result;
    }

    /**
     * Show the category selected in category tree.
     */
    public void showCategories(final Map<Integer, Set<Integer>> _categoryIDMap) {
        final Map<Integer, Set<Integer>> categoriesToShow = new HashMap<Integer, Set<Integer>>(_categoryIDMap);

        final int count = getChildCount();

        for( int i = 0; i < count; i++ ) {
            final CategoryItemNode childItemNode = (CategoryItemNode)this.getChildAt(i);
            final int catalogID = childItemNode.getCategoryItem().getCatalogID();

            final Set<Integer> categoriesOfCatalogToShow = categoriesToShow.get(catalogID);
            // Every catalog node is expanded, even one with nothing to show.
            tree.expandPath( new TreePath(childItemNode.getPath()) );
            if(categoriesOfCatalogToShow != null) {

                for(final Integer integer : categoriesOfCatalogToShow) {
                    //get the selected categoryitem for this selected category ID
                    CategoryItem categoryItem = multiCategoryItemCollection.getCategoryItemByID(catalogID, integer);

                    //get the parent chain for the node to show (skipping the ALL category)
                    final ArrayList<Integer> idPath = new ArrayList<Integer>();
                    // Holds the target first, then its ancestors going upward, which is the order
                    // showCategory consumes from the end.
                    idPath.add(integer);
                    for( categoryItem = categoryItem.getParentCategoryItem(); categoryItem != null;
                         categoryItem = categoryItem.getParentCategoryItem() ) {
                        int foundID = categoryItem.getID();
                        // ID 0 is the catalog node itself, where showCategory starts, so it is
                        // left out. Example: 42 under 7 under 0 gives [42, 7].
                        if(foundID != 0) {
                            idPath.add(foundID);
                        }
                    }

                    //expand the tree under it
                    if(childItemNode.getState() == TristateCheckBox.State.Unselected) {
                        childItemNode.setState(TristateCheckBox.State.Tristate);
                    }
                    childItemNode.showCategory(tree, idPath);
                }
            }
        }
    }
}
