// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;
import java.util.Map;
import java.util.Set;

public class Server {

    public int findCatalogID(String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Map<String,String> getBaseWebURLs() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Set<Integer> getCatalogIDs(boolean b, boolean b2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Server.CatalogInfo getCatalogInfo(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CumulusSession getCumulusSession() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getServerAddress() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public ServerCatalogs getServerCatalogs() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean isAlive() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public MultiCatalogCollection newMultiCatalogCollection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public MultiCategoryItemCollection newMultiCategoryItemCollection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public MultiRecordItemCollection newMultiRecordItemCollection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Catalog openCatalog(int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static Server openConnection(boolean b, String string, String string2, String string3) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static Server openConnection(String string, boolean b, String string2, String string3, String string4) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public JPack sendServerModuleMessage(String string, Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static class CatalogInfo {

        private String catalogName;
        private boolean shared;

        public String getCatalogName() {
            return catalogName;
        }

        public boolean isShared() {
            return shared;
        }
    }
}
