// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class CategoryItemCollection extends ItemCollection {

    public CategoryItem getCategoryItemByID(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CategoryItem getCategoryTreeCatalogRootCategory() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
