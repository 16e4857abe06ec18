// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** All categories of a catalog (Catalog.getAllCategoriesItemCollection()). */
public class AllCategoriesItemCollection extends CategoryItemCollection {

    AllCategoriesItemCollection(Catalog catalog) {
        super(catalog);
    }

    @Override
    ItemCollection newEmpty() {
        return new AllCategoriesItemCollection(catalog);
    }

    /** The ID of the category with this path below the root ("A:B", "::" = ":" in a name). */
    public int getCategoryTreeItemIDByPath(String categoryPath) {
        if (categoryPath == null || categoryPath.isEmpty()) {
            throw new CumulusException("Empty category path");
        }
        int current = CatalogStore.ROOT;
        for (String name : CatalogStore.splitPath(categoryPath)) {
            Integer child = catalog.store().childByName(current, name);
            if (child == null) {
                throw new CumulusException("Catalog \"" + catalog.getName() + "\" has no category \"" + categoryPath + "\"");
            }
            current = child;
        }
        return current;
    }
}
