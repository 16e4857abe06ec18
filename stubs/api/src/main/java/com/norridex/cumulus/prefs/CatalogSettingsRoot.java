// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import java.util.function.Consumer;

/** A catalog's settings (Catalog.getProperties()): the field definitions of its record and category tables. */
public class CatalogSettingsRoot {

    private final CatalogFieldList catalogCategoryFieldList;
    private final CatalogFieldList catalogRecordFieldList;
    private final Consumer<CatalogSettingsRoot> saver;

    /** Made by the stand-in's Catalog; the saver stores the settings into the catalog and its file. */
    public CatalogSettingsRoot(CatalogFieldList catalogRecordFieldList, CatalogFieldList catalogCategoryFieldList,
                               Consumer<CatalogSettingsRoot> saver) {
        this.catalogRecordFieldList = catalogRecordFieldList;
        this.catalogCategoryFieldList = catalogCategoryFieldList;
        this.saver = saver;
    }

    public CatalogFieldList getCatalogCategoryFieldList() {
        return catalogCategoryFieldList;
    }

    public CatalogFieldList getCatalogRecordFieldList() {
        return catalogRecordFieldList;
    }

    /** Stores the string-list entries of all fields into the catalog and writes the catalog file. */
    public void save() {
        saver.accept(this);
    }
}
