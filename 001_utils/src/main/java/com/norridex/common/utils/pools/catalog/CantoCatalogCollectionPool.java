/*
 * Keeps one open, shared Cumulus catalog collection per pool and hands out clones of it as the
 * pooled objects. The constructor connects at once through createCoreCollection, and
 * configureProvider supplies the clone limit and the housekeeping flag. Each create call first
 * probes the core collection with checkForServer, rebuilding it if the probe throws, and then
 * clones it. After a configured number of clones the core is closed and reopened. validate,
 * expire, prepareCheckout and prepareCheckin probe, close or reset individual clones, while create
 * and the reconnect path share the coreCollection and cloneCounter fields.
 */
package com.norridex.common.utils.pools.catalog;

import com.norridex.common.utils.exceptions.ConfigurationException;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.pools.ObjectPool;
import com.norridex.common.utils.pools.exceptions.PoolException;
import com.norridex.common.utils.server.CatalogDescriptor;
import com.norridex.common.utils.server.CumulusServerConnector;
import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.ServerCatalog;
import com.norridex.cumulus.exceptions.CumulusExceptionDetails;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * CantoCatalogCollectionPool
 * <p/>
 * <p/>
 * <p/>
 */
public class CantoCatalogCollectionPool extends ObjectPool {

    // ****************************************************************************************************************
    // section constants
    // ****************************************************************************************************************

    public static final String PROPERTY_MAX_CLONE_COUNT = "PROPERTY_MAX_CLONE_COUNT";
    /**
     * Fallback clone limit passed to readConfigItemInt when the configuration has no
     * PROPERTY_MAX_CLONE_COUNT entry.
     */
    private static final int MAX_CLONE_COUNT_DEFAULT = 20;
    /**
     * Set only by configureProvider. create compares the incremented cloneCounter against it to
     * decide when to reopen the core collection.
     */
    private int cloneCounterMax;

    public static final String PROPERTY_MAKE_COLLECTION_HOUSEKEEPING = "PROPERTY_MAKE_COLLECTION_HOUSEKEEPING";
    private static final boolean MAKE_COLLECTION_HOUSEKEEPING_DEFAULT = true;
    /**
     * When true, each collection passing through prepareCheckout or prepareCheckin gets a query
     * run on it. Set only by configureProvider.
     */
    private boolean makeCollectionHouseKeeping;

    private static final Logger log = Logging.getLogger(CantoCatalogCollectionPool.class);

    // ****************************************************************************************************************
    // section variables
    // ****************************************************************************************************************

    private String server;
    /**
     * Connection parameters are kept so that createCoreCollection can reconnect later, from both
     * create and checkForServer.
     */
    private String catalog;
    private String user;
    private String password;
    private boolean writeAccess;
    /**
     * Number of clones taken from the current core collection. Only create resets it to 0, when it
     * reopens the core; a reconnect in checkForServer leaves it unchanged.
     */
    private int cloneCounter = 0;

    /**
     * Master collection that every pooled object is cloned from. It is null until a connect
     * succeeds, and again after shutdownProvider or a failed reopen.
     */
    private CatalogCollection coreCollection = null;


    // ****************************************************************************************************************
    // section init
    // ****************************************************************************************************************

    public CantoCatalogCollectionPool(String name, CatalogDescriptor catalogDescriptor) throws ConfigurationException {
        this(name, catalogDescriptor.getServer(), catalogDescriptor.getCatalog(), catalogDescriptor.getUser(), catalogDescriptor.getPassword(), catalogDescriptor.writeAccess());
    }

    public CantoCatalogCollectionPool(String name, String server, String catalog, String user, String password) throws ConfigurationException {
        // Defaults to read-only by passing false for writeAccess.
        this(name, server, catalog, user, password, false);
    }

    public CantoCatalogCollectionPool(String name, String server, String catalog, String user, String password, boolean writeAccess) throws ConfigurationException {
        super(name);
        this.server = server;
        this.catalog = catalog;
        this.user = user;
        this.password = password;
        this.writeAccess = writeAccess;
        // Connecting here means an unreachable server or a non-shared catalog fails the
        // constructor with a ConfigurationException, so no pool object is returned.
        createCoreCollection();
    }

    // ****************************************************************************************************************
    // section ObjectPool
    // ****************************************************************************************************************

    protected void shutdownProvider() {

        if (log.isDebugEnabled()) {
            log.debug("Shutdown ObjectPool for catalog " + catalog + " @ " + server + " with user " + user);
        }

        // The null check lets shutdown run more than once. Leaving the field null makes the next
        // checkForServer probe throw a NullPointerException, which triggers a reconnect.
        if (coreCollection != null) {
            coreCollection.close();
            coreCollection = null;
        }

        if (log.isDebugEnabled()) {
            log.debug("Shutdown done");
        }
    }

    protected void configureProvider(Map configuration) {
        cloneCounterMax = readConfigItemInt(configuration, PROPERTY_MAX_CLONE_COUNT, MAX_CLONE_COUNT_DEFAULT);
        makeCollectionHouseKeeping = readConfigItemBoolean(configuration, PROPERTY_MAKE_COLLECTION_HOUSEKEEPING, MAKE_COLLECTION_HOUSEKEEPING_DEFAULT);
    }

    /**
     * Opens a new session, connects, looks the catalog up by name and opens it into
     * coreCollection. Any exception, including the not-shared case, is logged and rethrown as a
     * ConfigurationException.
     */
    private void createCoreCollection() throws ConfigurationException {
        long s = System.currentTimeMillis();
        try {

            //connect to server
            CumulusSession session = new CumulusSession();
            if (log.isDebugEnabled()) {
                log.debug("Trying connect to server " + server + " catalog " + catalog + " as user " + user);
            }
            Server cserver = CumulusServerConnector.connect(session, writeAccess, server, user, password);
            if (log.isDebugEnabled()) {
                log.debug("Connected");
            }

            ServerCatalog serverCatalog = cserver.getServerCatalogs().getServerCatalog(catalog);
            // Only shared catalogs are accepted. The ConfigurationException thrown here is caught
            // by the outer catch below, which rethrows it with the same message.
            if (!serverCatalog.getIsShared()) {
                if (log.isDebugEnabled()) {
                    log.error("Catalog " + catalog + " is not shared!");
                }
                throw new ConfigurationException("Catalog " + catalog + " is not shared");
            } else {
                coreCollection = serverCatalog.open();
                try {
                    // Runs the same find("",0) call that validate, prepareCheckin and
                    // checkForServer use. A CumulusException from it is ignored, so a freshly
                    // opened catalog still counts as connected.
                    coreCollection.find("",0);
                } catch (CumulusException e) {
                }
            }
        } catch (Exception err) {

            String message = err.getMessage();
            // A Cumulus detail exception gets a message naming the server, catalog and user plus
            // the module, file, line and error number it reports. Any other exception keeps its
            // own message, which may be null.
            if (err instanceof CumulusExceptionDetails) {
                CumulusExceptionDetails e = (CumulusExceptionDetails) err;
                message = "Could not connect to server " + server + " catalog " + catalog + " as user " + user + "(Module:" + e.getModuleName() + " File:" + e.getFileName() + " Line:" + e.getLineNumber() + " Error:" + e.getErrorNumber() + ") due to " +
                        err.getLocalizedMessage();
            }
            log.error(message, err);
            // The cause is only logged; it is not attached to the new exception.
            throw new ConfigurationException(message);
        }
        long e = System.currentTimeMillis();
        log.debug("createCoreCollection took " + (e - s) + " ms");
    }

    /**
     * Synchronized, so the counter check, the reopen and the clone happen as one step per caller.
     * Example with the default limit of 20: calls 1 to 19 clone with cloneCounter at 1 to 19. Call
     * 20 raises it to 20, closes and reopens the core, resets it to 0 and clones from the new
     * core.
     */
    protected synchronized Object create() throws PoolException {
        checkForServer();

        if (coreCollection != null) {
            // The pre-increment raises the counter before the comparison, so the reopen happens on
            // the call that reaches the limit.
            if (++cloneCounter >= cloneCounterMax) {

                coreCollection.close();
                coreCollection = null;
                try {
                    createCoreCollection();
                } catch (ConfigurationException e) {
                    // The message of the ConfigurationException is not carried over.
                    // coreCollection stays null, so the next checkForServer probe reconnects.
                    throw new PoolException("Can not reopen catalog.");
                }
                cloneCounter = 0;
            }
            long s = System.currentTimeMillis();
            CatalogCollection catalogCollection = coreCollection.cloneCatalogCollection();
            long e = System.currentTimeMillis();
            // Logs the counter after any reset, so a clone taken from a just-reopened core shows
            // 0.
            log.debug("cloneCatalogCollection (" + cloneCounter + ") took " + (e - s) + " ms");
            return catalogCollection;
        } else {
            throw new PoolException("Pool not initialized.");
        }
    }

    /**
     * Returns false on any exception, including a ClassCastException for an object that is not a
     * CatalogCollection. It first probes the core and rebuilds it if needed, then runs findAll, a
     * record count and find("",0) on the pooled collection itself.
     */
    protected boolean validate(Object collection) {

        try {
            checkForServer();
            ((CatalogCollection) collection).findAll();
            ((CatalogCollection) collection).getRecords().countRecords();
            ((CatalogCollection) collection).find("",0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected void expire(Object collection) {

        // Errors from close are swallowed, so a broken collection can still be discarded.
        try {
            ((CatalogCollection) collection).close();
        } catch (Exception e) {
        }
    }

    protected void prepareCheckout(Object object) {
        // The instanceof test also skips null objects.
        if (makeCollectionHouseKeeping && object instanceof CatalogCollection){
            CatalogCollection catalogCollection = (CatalogCollection) object;
            try {
                // Failures are ignored; the collection is handed out whether or not findAll
                // succeeds.
                catalogCollection.findAll();
            } catch (Exception e) {
            }
        }
    }

    protected void prepareCheckin(Object object) {
        if (makeCollectionHouseKeeping && object instanceof CatalogCollection){
            CatalogCollection catalogCollection = (CatalogCollection) object;
            try {
                // Only a CumulusException is swallowed here; other exceptions propagate.
                catalogCollection.find("",0);
            } catch (CumulusException e) {
            }
        }
    }

    // ****************************************************************************************************************
    // section Helper
    // ****************************************************************************************************************

    private void checkForServer() throws PoolException {
        // Probes the core with findAll, a record count and find. Any exception, including a
        // NullPointerException when coreCollection is null, triggers shutdownProvider and a fresh
        // createCoreCollection.
        try {
            coreCollection.findAll();
            coreCollection.getRecords().countRecords();
            coreCollection.find("",0);
        } catch (Exception e) {
            log.warn("Lost server connection. Reconnecting...");
            this.shutdownProvider();
            try {
                createCoreCollection();
                log.info("Reconnect successful.");
            } catch (ConfigurationException e1) {
                // After a failed reconnect coreCollection is left null by shutdownProvider. create
                // and validate then fail until a later probe manages to reconnect.
                throw new PoolException("Couldn't reconnect to server.");
            }
        }
    }
}
