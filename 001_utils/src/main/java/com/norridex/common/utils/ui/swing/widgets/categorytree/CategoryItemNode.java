package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.ItemIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree node for one category whose child nodes are built on first access. The private parent field
 * is separate from the tree parent that add() sets: it is null for catalog nodes under RootNode,
 * so state changes stop propagating at the catalog node.
 */
public class CategoryItemNode extends IconNode {
    private String masterCategory;
    private boolean supportTristateForAnySelectedChildren = false;
    private CategoryItemNode parent;
    private CategoryItem categoryItem;
    private TristateCheckBox.State state = TristateCheckBox.State.Unselected;
    private Set<Integer> idSet;
    private boolean inited = false;

    /**
     * Construct a node corresponding to a CategoryItem object. Child nodes are created lazily. If
     * <code>masterCategory</code> is set, only the children of the child category with that name are shown.
     * <code>idSet</code> the set of category IDs of this catalog which are to be shown selected.
     */
    CategoryItemNode(final CategoryItemNode parent, final CategoryItem categoryItem, final String masterCategory,
                     final boolean supportTristateForAnySelectedChildren, final TristateCheckBox.State state,
                     final Set<Integer> idSet) {
        this.masterCategory = masterCategory;
        this.supportTristateForAnySelectedChildren = supportTristateForAnySelectedChildren;
        this.parent = parent;
        this.categoryItem = categoryItem;
        this.state = state;
        this.idSet = idSet;
    }

    private void initChildren() {
        if(inited) {
            return;
        }

        // Set before adding children because DefaultMutableTreeNode.add() calls getChildCount(),
        // which would re-enter this method and recurse without the flag.
        inited = true;

        // Only the first child whose name equals masterCategory is used; if none matches, the node
        // stays without children. Child nodes get a null masterCategory, so the filter applies to
        // one level only.
        if(!Str.isEmpty(masterCategory)) {
            CategoryItem childCategoryItem = categoryItem.getFirstChildCategoryItem();
            while(childCategoryItem != null) {
                if( childCategoryItem.toString().equals(masterCategory) ) {
                    addAllChildren(childCategoryItem);
                    return;
                }
                childCategoryItem = childCategoryItem.getNextSiblingCategoryItem();
            }
        } else {
            addAllChildren(categoryItem);
        }
    }

    /**
     * Every child shares this node's idSet and tristate flag. A child starts Selected only if its
     * own ID is in idSet, so a selected ancestor does not select its descendants.
     */
    private void addAllChildren(final CategoryItem categoryItem) {
        CategoryItem childCategoryItem = categoryItem.getFirstChildCategoryItem();
        while (childCategoryItem != null) {
            this.add( new CategoryItemNode(this, childCategoryItem, null,
                                           this.supportTristateForAnySelectedChildren,
                                           idSet.contains(childCategoryItem.getID()) ? TristateCheckBox.State.Selected
                                                                                     : TristateCheckBox.State.Unselected,
                                           this.idSet) );
            childCategoryItem = childCategoryItem.getNextSiblingCategoryItem();
        }
    }


    /**
     * Called when a particular category is to be shown selected as per in the category tree.
     */
    public void showCategory(final JTree tree, final ArrayList<Integer> idPath) {
        // idPath holds the target ID first and its ancestors after it, so each level consumes the
        // last entry. The caller's list is mutated and must not be empty. Example: [42, 7, 3]
        // makes this node match 3, that child match 7, and the next match 42.
        final int nextID = idPath.remove(idPath.size() - 1).intValue();

        final int count = getChildCount();

        for(int i = 0; i < count; i++) {
            final CategoryItemNode childItemNode = (CategoryItemNode) this.getChildAt(i);
            if(childItemNode.getCategoryItem().getID() == nextID) {
                // Marks ancestors, and the target itself, as Tristate so the path stands out.
                // Nodes that are already Selected are left as they are.
                if(childItemNode.getState() == TristateCheckBox.State.Unselected) {
                    childItemNode.setState(TristateCheckBox.State.Tristate);
                }
                // Expands and descends only while entries remain, so the target's own children
                // stay collapsed.
                if(!idPath.isEmpty()) {
                    tree.expandPath(new TreePath(childItemNode.getPath()));
                    childItemNode.showCategory(tree, idPath);
                }
            }
        }
    }

    /**
     * Get the list of selected categories below this node. Only children that were already created are checked.
     */
    public List<ItemIdentifier> getSelectedCategories() {
        final List<ItemIdentifier> result = new ArrayList<ItemIdentifier>();

        if(inited) {
            final int count = getChildCount();
            for( int i = 0; i < count; i++ ) {
                final CategoryItemNode childItemNode = (CategoryItemNode)this.getChildAt(i);
                if(childItemNode.getState() == TristateCheckBox.State.Selected) {
                    result.add( childItemNode.getItemIdentifier() );
                }
                result.addAll( childItemNode.getSelectedCategories() );
            }
        }
        return result;
    }

    public ItemIdentifier getItemIdentifier() {
        return new ItemIdentifier(categoryItem.getCatalogID(), categoryItem.getID());
    }

    /**
     * Every child accessor builds the children first, so JTree and the inherited traversal methods
     * always see the real children.
     */
    @Override
    public TreeNode getChildAt(final int i) {
        initChildren();
        return super.getChildAt(i);
    }

    @Override
    public int getChildCount() {
        initChildren();
        return super.getChildCount();
    }

    @Override
    public Enumeration children() {
        initChildren();
        return super.children();
    }

    @Override
    public int getLeafCount() {
        initChildren();
        return super.getLeafCount();
    }

    @Override
    public boolean isLeaf() {
        initChildren();
        return super.isLeaf();
    }

    @Override
    public DefaultMutableTreeNode getFirstLeaf() {
        initChildren();
        return super.getFirstLeaf();
    }

    @Override
    public DefaultMutableTreeNode getLastLeaf() {
        initChildren();
        return super.getLastLeaf();
    }

    @Override
    public DefaultMutableTreeNode getNextLeaf() {
        initChildren();
        return super.getNextLeaf();
    }

    @Override
    public DefaultMutableTreeNode getPreviousLeaf() {
        initChildren();
        return super.getPreviousLeaf();
    }

    /**
     * Returns the category item.
     */
    public CategoryItem getCategoryItem() {
        return categoryItem;
    }

    /**
     * Returns the name of the category
     */
    @Override
    public String toString() {
        return categoryItem.toString();
    }

    /**
     * Return the state of the category item.
     */
    public TristateCheckBox.State getState() {
        return state;
    }

    /**
     * Sets the state of the category item. Also, validates the state of its parent if it exists.
     *
     * @param state the state to be set to the corresponding item.
     */
    protected void setState(final TristateCheckBox.State state) {
        // Only the parent chain is revalidated. This node's own children are not touched.
        this.state = state;
        if(this.parent != null) {
            this.parent.validateState();
        }
    }

    /**
     * Validation of the state of the item. Done only when the item is not selected and
     * <code>supportTristateForAnySelectedChildren</code> is true. Checks the direct children to determine whether the
     * item is unselected or tristate, then validates the parent.
     */
    private void validateState() {
        // A Selected node keeps its state whatever its children are. When the flag is false, the
        // state is left unchanged, so a Tristate set by showCategory remains.
        if(this.state != TristateCheckBox.State.Selected) {
            if(this.supportTristateForAnySelectedChildren) {
                boolean foundNonUnselected = false;
                // getChildCount() builds the children, so validating can create nodes.
                final int count = this.getChildCount();
                for(int i = 0; i < count; i++) {
                    final CategoryItemNode childNode = (CategoryItemNode) this.getChildAt(i);
                    final TristateCheckBox.State childstate = childNode.getState();

                    if(childstate != TristateCheckBox.State.Unselected) {
                        foundNonUnselected = true;
                    }
                }
                // Assigns the field directly instead of calling setState, so the recursion up the
                // chain happens only through the explicit call below.
                this.state = foundNonUnselected ? TristateCheckBox.State.Tristate : TristateCheckBox.State.Unselected;
                if(this.parent != null) {
                    this.parent.validateState();
                }
            }
        }
    }

    /**
     * Advance state one more step. When SELECTED, set to UNSELECTED OR TRISTATE. When TRISTATE, set to SELECTED. When
     * UNSELECTED, set to SELECTED. A SELECTED node becomes TRISTATE only if <code>supportTristateForAnySelectedChildren</code>
     * is true and there are selected nodes in its hierarchy.
     */
    public void nextState() {

        if(state == TristateCheckBox.State.Unselected) {
            this.setState(TristateCheckBox.State.Selected);
        } else if(state == TristateCheckBox.State.Selected) {
            //check whether tristate is supported and there are selected children
            if(this.supportTristateForAnySelectedChildren) {
                // Only counts descendants that have already been built.
                if(!this.getSelectedCategories().isEmpty()) {
                    this.setState(TristateCheckBox.State.Tristate);
                } else {
                    this.setState(TristateCheckBox.State.Unselected);
                }
            } else {
                this.setState(TristateCheckBox.State.Unselected);
            }
        } else {
            // Tristate always advances to Selected.
            this.setState(TristateCheckBox.State.Selected);
        }
    }
}
