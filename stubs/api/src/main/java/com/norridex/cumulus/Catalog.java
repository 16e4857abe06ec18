// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.prefs.CatalogSettingsRoot;

public class Catalog {

    private Layout categoryLayout;
    private CumulusSession cumulusSession;
    private int iD;
    private boolean isRemoteCatalog;
    private String name;
    private CatalogSettingsRoot properties;
    private Layout recordLayout;
    private Server server;

    public AllCategoriesItemCollection getAllCategoriesItemCollection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Layout getCategoryLayout() {
        return categoryLayout;
    }

    public CumulusSession getCumulusSession() {
        return cumulusSession;
    }

    public String getDisplayName(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getID() {
        return iD;
    }

    public boolean getIsRemoteCatalog() {
        return isRemoteCatalog;
    }

    public Layout getLayout(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getName() {
        return name;
    }

    public CatalogSettingsRoot getProperties() {
        return properties;
    }

    public Layout getRecordLayout() {
        return recordLayout;
    }

    public Server getServer() {
        return server;
    }

    public CategoryItemCollection newCategoryItemCollection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public RecordItemCollection newRecordItemCollection(boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
