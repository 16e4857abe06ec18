// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import java.util.List;

public class CategoriesPane {

    public MultiCategoryItemCollection getMultiCategoryItemCollection(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getSelectedCategoryCount(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getSelectedMasterCategoryTab() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public List<ItemIdentifier> getSelection(int tab, int i, int i2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
