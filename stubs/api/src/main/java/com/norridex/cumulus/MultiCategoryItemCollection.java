// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** Category collections of several catalogs. */
public class MultiCategoryItemCollection extends MultiItemCollection {

    MultiCategoryItemCollection(Server server, CumulusSession session) {
        super(server, session, CatalogStore.CATEGORIES);
    }

    /** Adds a collection of table "Categories". */
    public void addItemCollection(ItemCollection itemCollection) {
        add(itemCollection);
    }

    public CategoryItem getCategoryItemByID(ItemIdentifier itemIdentifier) {
        return getCategoryItemByID(itemIdentifier.getCatalogID(), itemIdentifier.getItemID());
    }

    /** (catalog ID, category ID); category 0 is the catalog's root. */
    public CategoryItem getCategoryItemByID(Integer catalogID, int categoryID) {
        return getCategoryItemCollection(catalogID).getCategoryItemByID(categoryID);
    }

    public CategoryItemCollection getCategoryItemCollection(int catalogID) {
        return (CategoryItemCollection) getItemCollection(catalogID);
    }
}
