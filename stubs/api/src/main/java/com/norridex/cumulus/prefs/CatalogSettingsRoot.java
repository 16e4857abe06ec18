// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

public class CatalogSettingsRoot {

    private CatalogFieldList catalogCategoryFieldList;
    private CatalogFieldList catalogRecordFieldList;

    public CatalogFieldList getCatalogCategoryFieldList() {
        return catalogCategoryFieldList;
    }

    public CatalogFieldList getCatalogRecordFieldList() {
        return catalogRecordFieldList;
    }

    public void save() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
