// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CategoryType;
import java.util.List;

public class CategoryItem extends Item {

    public void createCategoryItems(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CategoryItem getFirstChildCategoryItem() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CategoryItem getNextSiblingCategoryItem() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CategoryItem getParentCategoryItem() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<Integer> getSubCategoryIDs() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CategoryType getType() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
