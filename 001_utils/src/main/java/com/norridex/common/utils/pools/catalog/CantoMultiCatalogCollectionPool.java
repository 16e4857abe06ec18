/*
 * Pools clones of one MultiCatalogCollection that spans several shared Cumulus catalogs, selected
 * either by name or by numeric ID. Construction connects at once:
 * connectAndCreateMultiCatalogCollection opens every listed catalog into a new multi collection,
 * and createCoreCollection stores the result in coreCollection or turns a failure into a
 * ConfigurationException. create probes the core through checkForServer, rebuilds it if the probe
 * throws, reopens it after a configured number of clones and returns a fresh clone. The remaining
 * hooks probe, close or reset individual clones. getCatalogsString builds a cached label of the
 * catalogs for log and error messages.
 */
package com.norridex.common.utils.pools.catalog;

import com.norridex.common.utils.exceptions.ConfigurationException;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.pools.ObjectPool;
import com.norridex.common.utils.pools.exceptions.PoolException;
import com.norridex.common.utils.server.CatalogsDescriptor;
import com.norridex.common.utils.server.CumulusServerConnector;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.ServerCatalog;
import com.norridex.cumulus.ServerCatalogs;
import com.norridex.cumulus.exceptions.CumulusExceptionDetails;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * CantoMultiCatalogCollectionPool
 * <p/>
 * <p/>
 * <p/>
 */
public class CantoMultiCatalogCollectionPool extends ObjectPool {

    // ****************************************************************************************************************
    // section constants
    // ****************************************************************************************************************

    public static final String PROPERTY_MAX_CLONE_COUNT = "PROPERTY_MAX_CLONE_COUNT";
    /**
     * Fallback clone limit used when the configuration has no PROPERTY_MAX_CLONE_COUNT entry.
     */
    private static final int MAX_CLONE_COUNT_DEFAULT = 20;
    /**
     * Filled only by configureProvider and compared against the incremented cloneCounter in
     * create.
     */
    private int cloneCounterMax;

    public static final String PROPERTY_MAKE_COLLECTION_HOUSEKEEPING = "PROPERTY_MAKE_COLLECTION_HOUSEKEEPING";
    private static final boolean MAKE_COLLECTION_HOUSEKEEPING_DEFAULT = true;
    /**
     * When true, each collection gets a findAll in prepareCheckout and a find("",0) in
     * prepareCheckin.
     */
    private boolean makeCollectionHouseKeeping;

    private static final Logger log = Logging.getLogger(CantoMultiCatalogCollectionPool.class);

    // ****************************************************************************************************************
    // section variables
    // ****************************************************************************************************************

    private String server;
    /**
     * Catalog names, set only by the String[] constructors. Whichever of catalogs and catalogIDs a
     * constructor does not set stays null.
     */
    private String[] catalogs = null;
    /**
     * Built lazily by getCatalogsString and then kept for the life of the pool.
     */
    private String catalogsString = null;
    private String user;
    private String password;
    private boolean writeAccess;
    /**
     * Number of clones taken from the current core. Only create resets it, when it reopens the
     * core; a reconnect in checkForServer does not.
     */
    private int cloneCounter = 0;

    /**
     * Master collection that every pooled object is cloned from. It is null until a connect
     * succeeds, and again after shutdownProvider or a failed reopen.
     */
    private MultiCatalogCollection coreCollection = null;
    /**
     * Catalog IDs, set only by the int[] constructor.
     */
    private int[] catalogIDs = null;


    // ****************************************************************************************************************
    // section init
    // ****************************************************************************************************************

    public CantoMultiCatalogCollectionPool(String name, CatalogsDescriptor catalogsDescriptor) throws ConfigurationException {
        // Uses the descriptor's catalog names rather than IDs, together with its write-access
        // flag.
        this(name, catalogsDescriptor.getServer(), catalogsDescriptor.getCatalogNames(), catalogsDescriptor.getUser(), catalogsDescriptor.getPassword(), catalogsDescriptor.writeAccess());
    }

    public CantoMultiCatalogCollectionPool(String name, String server, String[] catalogs, String user, String password) throws ConfigurationException {
        // Defaults to read-only.
        this(name, server, catalogs, user, password, false);
    }

    /**
     * ID variant: catalogs stays null, so only getServerCatalogByID lookups run.
     */
    public CantoMultiCatalogCollectionPool(String name, String server, int[] catalogs, String user, String password, boolean writeAccess) throws ConfigurationException {
        super(name);
        this.server = server;
        this.catalogIDs = catalogs;
        this.user = user;
        this.password = password;
        this.writeAccess = writeAccess;
        // Connecting here means an unreachable server, or any catalog that cannot be opened, fails
        // the constructor with a ConfigurationException.
        createCoreCollection();
    }

    public CantoMultiCatalogCollectionPool(String name, String server, String[] catalogs, String user, String password, boolean writeAccess) throws ConfigurationException {
        super(name);
        this.server = server;
        this.catalogs = catalogs;
        this.user = user;
        this.password = password;
        this.writeAccess = writeAccess;
        createCoreCollection();
    }

    // ****************************************************************************************************************
    // section ObjectPool
    // ****************************************************************************************************************

    protected void shutdownProvider() {

        if (log.isDebugEnabled()) {
            log.debug("Shutdown ObjectPool for catalogs " + getCatalogsString() + " @ " + server + " with user " + user);
        }

        // The null check lets shutdown run more than once. The null left behind makes the next
        // checkForServer probe fail and reconnect.
        if (coreCollection != null) {
            coreCollection.close();
            coreCollection = null;
        }

        if (log.isDebugEnabled()) {
            log.debug("Shutdown done");
        }
    }

    protected void configureProvider(Map configuration) {
        // Both settings are read with the defaults above as fallbacks.
        cloneCounterMax = readConfigItemInt(configuration, PROPERTY_MAX_CLONE_COUNT, MAX_CLONE_COUNT_DEFAULT);
        makeCollectionHouseKeeping = readConfigItemBoolean(configuration, PROPERTY_MAKE_COLLECTION_HOUSEKEEPING, MAKE_COLLECTION_HOUSEKEEPING_DEFAULT);
    }

    /**
     * Wraps connectAndCreateMultiCatalogCollection, turning any exception into a
     * ConfigurationException and logging the elapsed time at debug level.
     */
    private void createCoreCollection() throws ConfigurationException {
        long s = System.currentTimeMillis();
        // The field is assigned only when the whole build succeeds. On failure it keeps its
        // previous value, which every calling path has already set to null.
        try {

            //connect to server
            coreCollection = connectAndCreateMultiCatalogCollection();

        } catch (Exception err) {

            String message = err.getMessage();
            // A Cumulus detail exception gets a message with the module, file, line and error
            // number it reports. Any other exception keeps its own message, which may be null.
            if (err instanceof CumulusExceptionDetails) {
                CumulusExceptionDetails e = (CumulusExceptionDetails) err;
                message = "Could not connect to server " + server + " catalog " + getCatalogsString() + " as user " + user + "(Module:" + e.getModuleName() + " File:" + e.getFileName() + " Line:" + e.getLineNumber() + " Error:" + e.getErrorNumber() + ") due to " +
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
     * Connects through the connector overload that takes no session and creates an empty multi
     * collection. It then adds every named catalog followed by every ID catalog, stopping at the
     * first failure.
     */
    private MultiCatalogCollection connectAndCreateMultiCatalogCollection() throws CumulusException, ConfigurationException, ServerNotFoundException, LoginFailedException, PasswordExpiredException {
        Server cserver = CumulusServerConnector.connect(writeAccess, server, user, password);
        if (log.isDebugEnabled()) {
            log.debug("Connected to " + server + ",  Catalogs: " + getCatalogsString() + ", User: " + user);
        }

        // This local variable shadows the field, so the field stays untouched until
        // createCoreCollection assigns the return value.
        MultiCatalogCollection coreCollection = cserver.newMultiCatalogCollection();
        ServerCatalogs serverCatalogs = cserver.getServerCatalogs();
        // add catalog names
        if (catalogs != null) {
            // A null or empty array adds nothing. If both arrays are null or empty, the result
            // holds no catalogs at all.
            for (int i = 0; i < catalogs.length; i++) {
                try {
                    ServerCatalog catalog = serverCatalogs.getServerCatalog(catalogs[i]);
                    // Non-shared catalogs are rejected. The exception thrown here is caught just
                    // below and replaced by the generic "Failed to open" message.
                    if (catalog.getIsShared()) {
                        coreCollection.addCatalogCollection(catalog.open());
                    } else {
                        throw new ConfigurationException("Catalog " + catalogs[i] + " is not shared");
                    }
                } catch (Exception e) {
                    // Closes the partly built collection before failing. Neither the message nor
                    // the cause of the original exception is kept.
                    coreCollection.close();
                    throw new ConfigurationException("Failed to open catalog by name=" + catalogs[i]);
                }
            }
        }
        // add catalog ids
        if (catalogIDs != null) {
            for (int i = 0; i < catalogIDs.length; i++) {
                try {
                    // Follows the same rules as the name loop, but looks each catalog up by ID.
                    ServerCatalog catalog = serverCatalogs.getServerCatalogByID(catalogIDs[i]);
                    if (catalog.getIsShared()) {
                        coreCollection.addCatalogCollection(catalog.open());
                    } else {
                        throw new ConfigurationException("Catalog " + catalogIDs[i] + " is not shared");
                    }
                } catch (Exception e) {
                    coreCollection.close();
                    throw new ConfigurationException("Failed to open catalog by id=" + catalogIDs[i]);
                }
            }
        }

        try {
            // Runs the same find("",0) call used by validate, checkForServer and prepareCheckin. A
            // CumulusException from it is ignored, so the collection is still returned.
            coreCollection.find("",0);
        } catch (CumulusException e) {
        }

        return coreCollection;
    }

    /**
     * Joins names, then IDs, with commas. For example, names {"A","B"} with IDs {7, 9} give
     * "A,B,7,9", and null names with IDs {7} give "7". The result is cached after the first call,
     * and both array fields are assigned only in the constructors.
     */
    private String getCatalogsString() {
        if (catalogsString == null) {
            StringBuffer stringBuffer = new StringBuffer();
            if (catalogs != null) {
                for (int i = 0; i < catalogs.length; i++) {
                    String catalog = catalogs[i];
                    stringBuffer.append(catalog);
                    if (i < catalogs.length - 1) {
                        stringBuffer.append(",");
                    }
                }
            }
            if (catalogIDs != null) {
                // The comma between the two parts is written only if at least one name was
                // appended, so the label never starts with a comma.
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(",");
                }
                for (int i = 0; i<catalogIDs.length; i++) {
                    int catalog = catalogIDs[i];
                    stringBuffer.append(catalog);
                    if (i < catalogIDs.length-1) {
                        stringBuffer.append(",");
                    }
                }
            }
            this.catalogsString = stringBuffer.toString();
        }
        return catalogsString;
    }

    /**
     * Synchronized, so the counter check, the reopen and the clone happen as one step per caller.
     * Example with the default limit of 20: calls 1 to 19 clone with cloneCounter at 1 to 19. Call
     * 20 raises it to 20, reopens the core, resets it to 0 and clones from the new core.
     */
    protected synchronized Object create() throws PoolException {
        checkForServer();

        if (coreCollection != null) {
            // The pre-increment means the reopen happens on the call that reaches the limit.
            if (++cloneCounter >= cloneCounterMax) {

                coreCollection.close();
                coreCollection = null;
                try {
                    createCoreCollection();
                } catch (ConfigurationException e) {
                    // The reason for the failure is dropped. coreCollection stays null, so the
                    // next checkForServer probe tries to reconnect.
                    throw new PoolException("Can not reopen catalogs.");
                }
                cloneCounter = 0;
            }
            long s = System.currentTimeMillis();
            MultiCatalogCollection multiCatalogCollection;
            try {
                multiCatalogCollection = coreCollection.cloneMultiCatalogCollection();
            } catch (Exception e) {
                throw new PoolException(e.getMessage(), e);
            }
            long e = System.currentTimeMillis();
            log.debug("create (" + cloneCounter + ") took " + (e - s) + " ms");
            return multiCatalogCollection;
        } else {
            throw new PoolException("Pool not initialized.");
        }
    }

    /**
     * Returns false on any exception, including a ClassCastException for an object of the wrong
     * type. It first probes the core and rebuilds it if needed, then exercises the pooled
     * collection with findAll, a record count and find("",0).
     */
    protected boolean validate(Object collection) {

        try {
            checkForServer();
            ((MultiCatalogCollection) collection).findAll();
            ((MultiCatalogCollection) collection).countRecords();
            ((MultiCatalogCollection) collection).find("",0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected void expire(Object collection) {

        // Errors from close are swallowed, so a broken collection can still be discarded.
        try {
            ((MultiCatalogCollection) collection).close();
        } catch (Exception e) {
        }
    }

    protected void prepareCheckout(Object object) {
        // The instanceof test also skips null objects.
        if (makeCollectionHouseKeeping && object instanceof MultiCatalogCollection){
            MultiCatalogCollection multiCatalogCollection = (MultiCatalogCollection) object;
            // Unlike prepareCheckin, nothing is caught here, so an exception from findAll reaches
            // whatever invoked this hook.
            multiCatalogCollection.findAll();
        }
    }

    protected void prepareCheckin(Object object) {
        if (makeCollectionHouseKeeping && object instanceof MultiCatalogCollection){
            MultiCatalogCollection multiCatalogCollection = (MultiCatalogCollection) object;
            try {
                // Only a CumulusException is swallowed; other exceptions propagate.
                multiCatalogCollection.find("",0);
            } catch (CumulusException e) {
            }
        }
    }

    // ****************************************************************************************************************
    // section Helper
    // ****************************************************************************************************************

    private void checkForServer() throws PoolException {
        // Probes the core with findAll, countRecords and find. Any exception, including a
        // NullPointerException when coreCollection is null, triggers shutdownProvider and a
        // rebuild.
        try {
            coreCollection.findAll();
            coreCollection.countRecords();
            coreCollection.find("",0);
        } catch (Exception e) {
            log.warn("Lost server connection. Reconnecting...");
            this.shutdownProvider();
            try {
                createCoreCollection();
                log.info("Reconnect successful.");
            } catch (ConfigurationException e1) {
                // After a failed reconnect coreCollection stays null. create and validate keep
                // failing until a later probe manages to reconnect.
                throw new PoolException("Couldn't reconnect to server.");
            }
        }
    }

}
