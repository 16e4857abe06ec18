// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public class CategoryViewSet {

    private CategoryFieldList categoryFieldList;
    private CategoryViewSetTableList categoryViewSetTableList;

    public CategoryFieldList getCategoryFieldList() {
        return categoryFieldList;
    }

    public CategoryViewSetTableList getCategoryViewSetTableList() {
        return categoryViewSetTableList;
    }
}
