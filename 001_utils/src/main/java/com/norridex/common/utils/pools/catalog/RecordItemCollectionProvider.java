/*
 * Keeps one process-wide RecordItemCollectionPool per server, catalog, user and write-access
 * combination. Pools are built and started lazily on first request, using a configuration map
 * registered for the same key or else the shared defaults. A startup/shutdown listener registered
 * in the private constructor shuts all pools down before the library stops. Configuration is
 * applied only when a pool is started, so it must be registered before the first getConnectionPool
 * for that descriptor.
 */
package com.norridex.common.utils.pools.catalog;

import com.norridex.common.utils.exceptions.ConfigurationException;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.pools.ObjectPool;
import com.norridex.common.utils.pools.exceptions.PoolException;
import com.norridex.common.utils.server.CatalogDescriptor;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.StartStopListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RecordItemCollectionProvider {

    private static final Logger log = Logging.getLogger(RecordItemCollectionProvider.class);
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static RecordItemCollectionProvider ourInstance;

    private Map<String, RecordItemCollectionPool> instances = null;
    /**
     * Pool configurations keyed by buildKey; read only when a pool is first created.
     */
    private Map<String, Map> configurations = new HashMap<String, Map>();

    /**
     * Defaults: 2 minimum and 10 maximum objects, expiry after 20 uses, and a wait time of 30 *
     * 1000 = 30000.
     */
    private static Map<String, Object> DEFAULT_POOL_CONFIGURATION = new HashMap<>();
    static {
        DEFAULT_POOL_CONFIGURATION.put("PROPERTY_MIN_OBJECTS", 2);
        DEFAULT_POOL_CONFIGURATION.put("PROPERTY_MAX_OBJECTS", 10);
        DEFAULT_POOL_CONFIGURATION.put("PROPERTY_OBJECT_USES_EXPIRATION_COUNT", 20);
        DEFAULT_POOL_CONFIGURATION.put("PROPERTY_WAIT_TIME", 30 * 1000);
    }

    private static final String CONST_KEY_SEPARATOR = "#/\\#";


    /**
     * Private so that getInstance is the only way in; the listener ties pool shutdown to the
     * library's beforeShutdown event.
     */
    private RecordItemCollectionProvider() {
        this.instances = new HashMap<String, RecordItemCollectionPool>();
        Cumulus.addStartStopListener(new StartStopListener() {

            public void beforeStartup(boolean bFirstStartup) {
            }

            public void afterStartup() {
            }

            public void beforeShutdown() {
                shutdownInstances();
            }

            public void afterShutdown() {
            }

        });
    }

    /**
     * Shuts down every pool and then empties the map, so later getConnectionPool calls build new
     * pools.
     */
    private synchronized void shutdownInstances() {
        if (log.isDebugEnabled()) {
            log.debug("Shutdown of CatalogProvider");
        }
        for (RecordItemCollectionPool collectionPool : instances.values()) {
            collectionPool.shutdown();
        }
        instances.clear();
        if (log.isDebugEnabled()) {
            log.debug("Shutdown complete");
        }
    }

    public static synchronized RecordItemCollectionProvider getInstance() {
        if (ourInstance == null) {
            ourInstance = new RecordItemCollectionProvider();
        }
        return ourInstance;
    }

    /**
     * Unknown descriptors are ignored; a later request for the same key creates a fresh pool.
     */
    public synchronized void shutdown(CatalogDescriptor catalogDescriptor) {
        String instanceKey = buildKey(catalogDescriptor);
        RecordItemCollectionPool connectionPool = instances.get(instanceKey);
        if (connectionPool != null) {
            connectionPool.shutdown();
            instances.remove(instanceKey);
        }

    }


    /**
     * A pool is stored only after it has been constructed and started without throwing, so a
     * failed connect leaves no entry behind.
     */
    public synchronized ObjectPool getConnectionPool(CatalogDescriptor catalogDescriptor) throws PoolException {
        String instanceKey = buildKey(catalogDescriptor);
        RecordItemCollectionPool connectionPool = instances.get(instanceKey);
        if (connectionPool == null) {
            try {
                connectionPool = new RecordItemCollectionPool(instanceKey, catalogDescriptor.getServer(), catalogDescriptor.getCatalog(), catalogDescriptor.getUser(), catalogDescriptor.getPassword(), catalogDescriptor.writeAccess());
                connectionPool.start(getConfiguration(instanceKey));
                instances.put(instanceKey, connectionPool);
            } catch (ConfigurationException e) {
                throw new PoolException("Error creating new pool: " + e.getMessage(), e);
            }
        }
        return connectionPool;
    }

    /**
     * Returns the shared default map itself, not a copy, so changing the returned map affects
     * every pool that uses the defaults.
     */
    private Map getConfiguration(String key) {
        Map config = configurations.get(key);
        if (config == null) {
            config = DEFAULT_POOL_CONFIGURATION;
        }
        return config;
    }

    /**
     * Replaces any earlier map for the key; pools already running keep their old settings.
     */
    public synchronized void registerPoolConfiguration(CatalogDescriptor catalogDescriptor, Map config) {
        this.configurations.put(buildKey(catalogDescriptor), config);
    }

    /**
     * Example: server "srv", catalog "Cat", user "u1" with write access gives
     * "srv#/\#Cat#/\#u1true". The access flag follows the user name directly, with no separator.
     */
    private String buildKey(CatalogDescriptor catalogDescriptor) {
        StringBuffer sb = new StringBuffer(catalogDescriptor.getServer());
        sb.append(CONST_KEY_SEPARATOR);
        sb.append(catalogDescriptor.getCatalog());
        sb.append(CONST_KEY_SEPARATOR);
        sb.append(catalogDescriptor.getUser());
        sb.append(catalogDescriptor.writeAccess());
        return sb.toString();
    }
}
