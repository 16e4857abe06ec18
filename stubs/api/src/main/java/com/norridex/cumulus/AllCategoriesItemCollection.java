// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

public class AllCategoriesItemCollection extends CategoryItemCollection {

    public int getCategoryTreeItemIDByPath(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
