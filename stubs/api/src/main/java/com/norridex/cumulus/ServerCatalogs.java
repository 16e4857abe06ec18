// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

/** The catalogs of a server connection, by name or ID. */
public class ServerCatalogs {

    private final Server server;

    ServerCatalogs(Server server) {
        this.server = server;
    }

    public ServerCatalog getServerCatalog(String catalogName) {
        return new ServerCatalog(server.openCatalog(server.findCatalogID(catalogName)));
    }

    public ServerCatalog getServerCatalogByID(int catalogID) {
        return new ServerCatalog(server.openCatalog(catalogID));
    }
}
