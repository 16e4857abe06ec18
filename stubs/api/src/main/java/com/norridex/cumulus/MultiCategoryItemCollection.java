// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class MultiCategoryItemCollection extends MultiItemCollection {

    public void addItemCollection(ItemCollection itemCollection) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CategoryItem getCategoryItemByID(ItemIdentifier itemIdentifier) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CategoryItem getCategoryItemByID(Integer integer, int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CategoryItemCollection getCategoryItemCollection(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
