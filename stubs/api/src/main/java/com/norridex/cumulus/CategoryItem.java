// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CategoryType;
import java.util.List;
import java.util.Map;

/** A category of the table "Categories": a node of the catalog's category tree (root: ID 0, named like the catalog). */
public class CategoryItem extends Item {

    private final int parentForNew;

    CategoryItem(Catalog catalog, int id, Map<GUID, Object> values, ItemCollection collection, int parentForNew) {
        super(catalog, CatalogStore.CATEGORIES, id, values, collection);
        this.parentForNew = parentForNew;
    }

    @Override
    int newParent() {
        return parentForNew;
    }

    private CategoryItem load(int categoryID) {
        Map<GUID, Object> categoryValues = catalog.store().values(CatalogStore.CATEGORIES, categoryID);
        if (categoryValues == null) {
            throw new CumulusException("Catalog \"" + catalog.getName() + "\" has no category " + categoryID);
        }
        return new CategoryItem(catalog, categoryID, categoryValues, getItemCollection(), CatalogStore.ROOT);
    }

    /**
     * Creates the categories of a path below this one, those that are missing: "A:B" makes A below
     * this category and B below A; "::" is a ":" inside a name. Each is stored at once.
     */
    public void createCategoryItems(String categoryPath) {
        int current = id;
        for (String name : CatalogStore.splitPath(categoryPath)) {
            if (name.isEmpty()) {
                throw new CumulusException("Empty category name in path \"" + categoryPath + "\"");
            }
            synchronized (catalog.store()) {
                Integer child = catalog.store().childByName(current, name);
                current = child != null ? child : catalog.store().createCategory(current, name);
            }
        }
    }

    /** The first sub-category, null if none. */
    public CategoryItem getFirstChildCategoryItem() {
        List<Integer> children = catalog.store().children(id);
        return children.isEmpty() ? null : load(children.get(0));
    }

    /** The next category with the same parent, null if none. */
    public CategoryItem getNextSiblingCategoryItem() {
        int parent = catalog.store().parent(id);
        if (parent == -1) {
            return null;
        }
        List<Integer> siblings = catalog.store().children(parent);
        int index = siblings.indexOf(id);
        return index >= 0 && index + 1 < siblings.size() ? load(siblings.get(index + 1)) : null;
    }

    /** The parent category, null for the root. */
    public CategoryItem getParentCategoryItem() {
        int parent = catalog.store().parent(id);
        return parent == -1 ? null : load(parent);
    }

    public List<Integer> getSubCategoryIDs() {
        return catalog.store().children(id);
    }

    /** MASTER for the categories right below the root, NORMAL for all others. */
    public CategoryType getType() {
        return catalog.store().parent(id) == CatalogStore.ROOT ? CategoryType.MASTER : CategoryType.NORMAL;
    }

    /** The category name. */
    @Override
    public String toString() {
        Object name = values.get(GUID.UID_CAT_NAME);
        return name instanceof String ? (String) name : "Category " + id;
    }
}
