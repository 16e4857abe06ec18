/*
 * Hands out clones of one core record item collection, opened on a shared catalog, as pooled
 * objects. The constructor connects at once and opens the core collection. Each create() call
 * checks that the server still answers, reconnecting if needed, and then returns a clone of the
 * core. After cloneCounterMax clones the core is closed and reopened. validate, prepareCheckout
 * and prepareCheckin run queries on the pooled collections, and expire closes them, with any
 * exception either swallowed or turned into a false result.
 */
package com.norridex.common.utils.pools.catalog;

import com.norridex.common.utils.exceptions.ConfigurationException;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.pools.ObjectPool;
import com.norridex.common.utils.pools.exceptions.PoolException;
import com.norridex.common.utils.server.CatalogDescriptor;
import com.norridex.common.utils.server.CumulusServerConnector;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.CumulusExceptionDetails;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class RecordItemCollectionPool extends ObjectPool {

    /**
     * Configuration key for how many clones create() makes before it reopens the core collection;
     * 20 when the key is absent.
     */
    public static final String PROPERTY_MAX_CLONE_COUNT = "PROPERTY_MAX_CLONE_COUNT";
    private static final int MAX_CLONE_COUNT_DEFAULT = 20;
    /**
     * Set only by configureProvider; while it is still 0, the check in create() passes on every
     * call, so each call reopens the core.
     */
    private int cloneCounterMax;

    /**
     * Configuration key that turns the queries in prepareCheckout and prepareCheckin on or off; on
     * by default.
     */
    public static final String PROPERTY_MAKE_COLLECTION_HOUSEKEEPING = "PROPERTY_MAKE_COLLECTION_HOUSEKEEPING";
    private static final boolean MAKE_COLLECTION_HOUSEKEEPING_DEFAULT = true;
    private boolean makeCollectionHouseKeeping;

    private static final Logger log = Logging.getLogger(RecordItemCollectionPool.class);

    private String server;
    private String catalog;

    private String user;
    private String password;


    /**
     * Passed to the server connector, so every reconnect uses the same access mode.
     */
    private boolean writeAccess;
    /**
     * Clones made since the core collection was last opened by create(); a reconnect in
     * checkForServer does not reset it.
     */
    private int cloneCounter = 0;
    /**
     * Source of every clone; null after shutdownProvider and until the next successful
     * createCoreCollection.
     */
    private RecordItemCollection coreCollection = null;

    public RecordItemCollectionPool(String name, CatalogDescriptor catalogDescriptor) throws ConfigurationException {
        this(name, catalogDescriptor.getServer(), catalogDescriptor.getCatalog(), catalogDescriptor.getUser(), catalogDescriptor.getPassword(), catalogDescriptor.writeAccess());
    }

    public RecordItemCollectionPool(String name, String server, String catalog, String user, String password) throws ConfigurationException {
        this(name, server, catalog, user, password, false);
    }

    /**
     * Connects during construction, so a bad server, login or non-shared catalog fails here with a
     * ConfigurationException rather than on first use.
     */
    public RecordItemCollectionPool(String name, String server, String catalog, String user, String password, boolean writeAccess) throws ConfigurationException {
        super(name);
        this.server = server;
        this.catalog = catalog;
        this.user = user;
        this.password = password;
        this.writeAccess = writeAccess;

        createCoreCollection();
    }

    /**
     * Closes only the core collection; clones already handed out are left to expire().
     */
    protected void shutdownProvider() {
        if (log.isDebugEnabled()) {
            log.debug("Shutdown ObjectPool for catalog " + catalog + " @ " + server + " with user " + user);
        }
        if (coreCollection != null) {
           coreCollection.close();
           coreCollection = null;
        }
        if (log.isDebugEnabled()) {
            log.debug("Shutdown done");
        }

    }

    /**
     * Reads both settings with their defaults, so a map without the keys yields 20 and true.
     */
    protected void configureProvider(Map configuration) {
        this.cloneCounterMax = readConfigItemInt(configuration, PROPERTY_MAX_CLONE_COUNT, MAX_CLONE_COUNT_DEFAULT);
        this.makeCollectionHouseKeeping = readConfigItemBoolean(configuration, PROPERTY_MAKE_COLLECTION_HOUSEKEEPING, MAKE_COLLECTION_HOUSEKEEPING_DEFAULT);
    }

    /**
     * Connects with a new session, resolves the catalog name to an ID, rejects catalogs that are
     * not shared and opens a fresh collection as the new core.
     */
    private void createCoreCollection() throws ConfigurationException {

        long s = System.currentTimeMillis();

        try {

            CumulusSession session = new CumulusSession();
            if (log.isDebugEnabled()) {
                log.debug("Trying connect to server " + server + " catalog " + catalog + " as user " + user);
            }
            Server cserver = CumulusServerConnector.connect(session, writeAccess, server, user, password);
            if (log.isDebugEnabled()) {
                log.debug("Connected");
            }

            int catalogID = cserver.findCatalogID(catalog);

            Server.CatalogInfo catalogInfo = cserver.getCatalogInfo(catalogID);
            // The exception thrown below is caught by the catch block further down and rethrown
            // with the same message, because it is not a CumulusExceptionDetails.
            if (!catalogInfo.isShared()) {
                if (log.isDebugEnabled()) {
                    log.error("Catalog " + catalog + " is not shared!");
                }
                throw new ConfigurationException("Catalog " + catalog + " is not shared");
            }
            coreCollection = cserver.openCatalog(catalogID).newRecordItemCollection(false);

        } catch (Exception err) {

            // Plain exceptions keep their own message; those carrying details get server, catalog,
            // user and source position added.
            String message = err.getMessage();
            if (err instanceof CumulusExceptionDetails) {
                CumulusExceptionDetails e = (CumulusExceptionDetails) err;
                message = "Could not connect to server " + server
                        + " catalog " + catalog
                        + " as user " + user
                        + "(Module:" + e.getModuleName()
                        + " File:" + e.getFileName()
                        + " Line:" + e.getLineNumber()
                        + " Error:" + e.getErrorNumber()
                        + ") due to " + err.getLocalizedMessage();
            }
            log.error(message, err);
            // The cause is only logged; the new exception carries just the message text.
            throw new ConfigurationException(message);
        }
        long e = System.currentTimeMillis();
        log.debug("createCoreCollection took " + (e - s) + " ms");

    }

    /**
     * Synchronized because it reads and replaces the shared core collection and counter.
     */
    protected synchronized Object create() throws PoolException {

        // May close and replace coreCollection, so the null check and clone below use whatever
        // core is current after it.
        checkForServer();

        if (coreCollection != null) {

            ++this.cloneCounter;

            // reopen the catalog after a number of clones
            if (this.cloneCounter >= this.cloneCounterMax) {
                this.coreCollection.close();
                this.coreCollection = null;
                try {
                    createCoreCollection();
                } catch (ConfigurationException e) {
                    // The original ConfigurationException is dropped; only this fixed message
                    // reaches the caller.
                    throw new PoolException("Can not reopen catalog.");
                }
                this.cloneCounter = 0;
            }

            long s = System.currentTimeMillis();
            RecordItemCollection clonedCollection = this.coreCollection.clone();
            long e = System.currentTimeMillis();
            log.debug("cloneRecordItemCollection (" + this.cloneCounter + ") took " + (e-s) + " ms");
            return clonedCollection;
        }
        throw new PoolException("Pool not initialized.");

    }

    /**
     * Any exception, from the server check or from the query, marks the object invalid instead of
     * propagating.
     */
    protected boolean validate(Object collection) {

        try {
            checkForServer();
            ((RecordItemCollection) collection).find("", EnumSet.noneOf(FindFlag.class), CombineMode.FIND_NEW, Locale.getDefault());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Close failures are ignored so that removing one object cannot abort the pool's own
     * bookkeeping.
     */
    protected void expire(Object collection) {
        try {
            ((RecordItemCollection) collection).close();
        } catch (Exception e) {
        }
    }

    /**
     * Runs findAll before the collection is handed out, when housekeeping is on; failures are
     * ignored and the object is still checked out.
     */
    protected void prepareCheckout(Object object) {
        if (makeCollectionHouseKeeping && object instanceof RecordItemCollection) {
            RecordItemCollection recordItemCollection = (RecordItemCollection) object;

            try {
                recordItemCollection.findAll();
            }
            catch (Exception ex) {

            }
        }
    }

    /**
     * Runs the same empty-query find as validate before the collection goes back into the pool;
     * only CumulusException is swallowed here.
     */
    protected void prepareCheckin(Object object) {
        if (makeCollectionHouseKeeping && object instanceof RecordItemCollection) {
            RecordItemCollection recordItemCollection = (RecordItemCollection) object;

            try {
                recordItemCollection.find("", EnumSet.noneOf(FindFlag.class), CombineMode.FIND_NEW, Locale.getDefault());
            } catch (CumulusException e) {
            }
        }
    }


    /**
     * The isAlive result is not checked; only a thrown exception, including one from a null
     * coreCollection, starts the reconnect. A successful reconnect leaves a new core in place and
     * returns normally.
     */
    private void checkForServer() throws PoolException {
        try {
            coreCollection.getCatalog().getServer().isAlive();
            this.coreCollection.find("", EnumSet.noneOf(FindFlag.class), CombineMode.FIND_NEW, Locale.getDefault());
        } catch (Exception e) {
            log.warn("Lost server connection. Reconnecting...");
            shutdownProvider();
            try {
                createCoreCollection();
                log.info("Reconnect successful.");
            } catch (ConfigurationException e1) {
                throw new PoolException("Couldn't reconnect to server.");
            }
        }
    }
}
