// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** A collection of categories (table "Categories"). */
public class CategoryItemCollection extends ItemCollection {

    CategoryItemCollection(Catalog catalog) {
        super(catalog, CatalogStore.CATEGORIES);
    }

    @Override
    ItemCollection newEmpty() {
        return new CategoryItemCollection(catalog);
    }

    /** A category of the catalog by ID (0 = the root), whether in this collection or not. */
    public CategoryItem getCategoryItemByID(int categoryID) {
        checkOpen();
        Item item = load(categoryID);
        if (item == null) {
            throw new CumulusException("Catalog \"" + catalog.getName() + "\" has no category " + categoryID);
        }
        return (CategoryItem) item;
    }

    /** The root of the catalog's category tree (ID 0). */
    public CategoryItem getCategoryTreeCatalogRootCategory() {
        return getCategoryItemByID(CatalogStore.ROOT);
    }
}
