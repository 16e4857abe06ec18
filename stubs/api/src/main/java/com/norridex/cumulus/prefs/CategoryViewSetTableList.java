// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public class CategoryViewSetTableList {

    public CategoryViewSetTable createCategoryViewSetTable(String string, String string2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
