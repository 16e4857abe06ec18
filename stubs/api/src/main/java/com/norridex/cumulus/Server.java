// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.utils.JPack;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A connection to the stand-in server (see the data folder contract in ServerStore): the host name is
 * the "name" of server.properties, the users and passwords its "user.&lt;login&gt;" entries. No serial
 * key is made or checked; the write-access flag is not enforced.
 */
public class Server {

    private final ServerStore store;
    private final String login;
    private final CumulusSession session;
    private final Map<Integer, Catalog> openCatalogs = new HashMap<>();

    private Server(ServerStore store, String login) {
        this.store = store;
        this.login = login;
        this.session = new CumulusSession(this);
    }

    ServerStore store() {
        return store;
    }

    String login() {
        return login;
    }

    public int findCatalogID(String catalogName) {
        for (CatalogStore catalog : store.catalogs.values()) {
            if (catalog.name.equals(catalogName)) {
                return catalog.id;
            }
        }
        for (CatalogStore catalog : store.catalogs.values()) {
            if (catalog.name.equalsIgnoreCase(catalogName)) {
                return catalog.id;
            }
        }
        throw new CumulusException("No catalog \"" + catalogName + "\" on server " + store.hostName);
    }

    /** Label -> base web URL, from the "baseWebURL.&lt;label&gt;" entries of server.properties. */
    public Map<String,String> getBaseWebURLs() {
        return store.baseWebURLs();
    }

    /** The IDs of all catalogs of the server (the flags do not restrict the stand-in's list). */
    public Set<Integer> getCatalogIDs(boolean unused1, boolean unused2) {
        return new LinkedHashSet<>(store.catalogs.keySet());
    }

    public Server.CatalogInfo getCatalogInfo(int catalogID) {
        return new CatalogInfo(catalogStore(catalogID).name, true);
    }

    public CumulusSession getCumulusSession() {
        return session;
    }

    /** The server's host name. */
    public String getServerAddress() {
        return store.hostName;
    }

    public ServerCatalogs getServerCatalogs() {
        return new ServerCatalogs(this);
    }

    /** Whether the server's data folder is still there. */
    public boolean isAlive() {
        return store.folder.isDirectory();
    }

    public MultiCatalogCollection newMultiCatalogCollection() {
        return new MultiCatalogCollection();
    }

    public MultiCategoryItemCollection newMultiCategoryItemCollection() {
        return new MultiCategoryItemCollection(this, session);
    }

    public MultiRecordItemCollection newMultiRecordItemCollection() {
        return new MultiRecordItemCollection(this, session);
    }

    /** The catalog with this ID (the same object for each call on this connection). */
    public synchronized Catalog openCatalog(int catalogID) {
        Catalog catalog = openCatalogs.get(catalogID);
        if (catalog == null) {
            catalog = new Catalog(this, catalogStore(catalogID));
            openCatalogs.put(catalogID, catalog);
        }
        return catalog;
    }

    CatalogStore catalogStore(int id) {
        CatalogStore catalog = store.catalogs.get(id);
        if (catalog == null) {
            throw new CumulusException("No catalog with ID " + id + " on server " + store.hostName);
        }
        return catalog;
    }

    /** (write access, host, user, password) */
    public static Server openConnection(boolean writeAccess, String serverName, String user, String password) {
        ServerStore store = ServerStore.current();
        if (serverName == null || !store.hostName.equalsIgnoreCase(serverName.trim())) {
            throw new ServerNotFoundException("Server \"" + serverName + "\" not found");
        }
        String storedPassword = store.password(user);
        if (storedPassword == null || !storedPassword.equals(password == null ? "" : password)) {
            throw new LoginFailedException("Login of \"" + user + "\" on server \"" + serverName + "\" failed");
        }
        return new Server(store, user);
    }

    /** (serial key, write access, host, user, password); the serial key is not used. */
    public static Server openConnection(String serialKey, boolean writeAccess, String serverName, String user, String password) {
        return openConnection(writeAccess, serverName, user, password);
    }

    /** The stand-in server runs no server modules: it takes the message and has no answer. */
    public JPack sendServerModuleMessage(String moduleUID, Object message) {
        return null;
    }

    public static class CatalogInfo {

        private final String catalogName;
        private final boolean shared;

        CatalogInfo(String catalogName, boolean shared) {
            this.catalogName = catalogName;
            this.shared = shared;
        }

        public String getCatalogName() {
            return catalogName;
        }

        public boolean isShared() {
            return shared;
        }
    }
}
