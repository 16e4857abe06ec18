/*
 * Process-wide registry that creates, caches and shuts down CantoCatalogCollectionPool instances,
 * one for each combination of server, catalog, user and write access. getConnectionPool builds a
 * key from the descriptor. On the first request it creates and starts a pool using a registered or
 * default configuration, and on later requests it returns the cached pool. A registered
 * configuration is read only when a pool is created, so registerPoolConfiguration must come before
 * the first getConnectionPool for that descriptor. A listener registered with Cumulus shuts every
 * cached pool down before Cumulus shuts down.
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
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * CatalogProvider
 * <p/>
 * <p/>
 * <p/>
 */
public class CatalogProvider {

    private static final Logger log = Logging.getLogger(CatalogProvider.class);

    // ****************************************************************************************************************
    // section singleton
    // ****************************************************************************************************************

    private static CatalogProvider ourInstance;

    /**
     * Pools keyed by buildKey. Only CantoCatalogCollectionPool values are stored here, which the
     * cast in shutdownInstances relies on.
     */
    private Map instances = null;
    /**
     * Per-key pool configurations added by registerPoolConfiguration.
     */
    private Map configurations = new HashMap();


    /**
     * Fallback configuration. The same map instance is handed to every pool that has no registered
     * configuration.
     */
    private static Map DEFAULT_POOL_CONFIGURATION = new HashMap();

    static {
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_MIN_OBJECTS", new Integer(2));
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_MAX_OBJECTS", new Integer(10));
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_OBJECT_USES_EXPIRATION_COUNT", new Integer(20));
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_WAIT_TIME", new Integer(30000));
    }

    /**
     * Reached only through getInstance, so the shutdown listener is added once per singleton.
     */
    private CatalogProvider() {
        instances = new HashMap();
        Cumulus.addStartStopListener(new StartStopListener() {
            public void beforeStartup(boolean firstStartup) {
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
     * Shuts every pool down and empties the map, so later getConnectionPool calls build new pools.
     */
    private synchronized void shutdownInstances() {

        if (log.isDebugEnabled()){
            log.debug("Shutdown of CatalogProvider");
        }

        Iterator iterator = instances.values().iterator();
        while (iterator.hasNext()) {
            CantoCatalogCollectionPool collectionPool = (CantoCatalogCollectionPool) iterator.next();
            collectionPool.shutdown();
        }
        instances.clear();

        if (log.isDebugEnabled()){
            log.debug("Shutdown complete");
        }

    }

    /**
     * Lazy singleton. Synchronizing on the class keeps two threads from each creating an instance.
     */
    public static synchronized CatalogProvider getInstance() {
        if (ourInstance == null) {
            ourInstance = new CatalogProvider();
        }
        return ourInstance;
    }


    // ****************************************************************************************************************
    // section implementation
    // ****************************************************************************************************************

    public synchronized void shutdown(CatalogDescriptor catalogDescriptor) {
        String instanceKey = buildKey(catalogDescriptor);
        CantoCatalogCollectionPool connectionPool = (CantoCatalogCollectionPool) instances.get(instanceKey);
        // A descriptor with no cached pool is ignored.
        if (connectionPool != null) {
            connectionPool.shutdown();
            instances.remove(instanceKey);
        }
    }

    /**
     * A pool is stored only after both its construction and start succeed. A
     * ConfigurationException therefore leaves no entry, and the next call tries again.
     */
    public synchronized ObjectPool getConnectionPool(CatalogDescriptor catalogDescriptor) throws PoolException {
        String instanceKey = buildKey(catalogDescriptor);
        CantoCatalogCollectionPool connectionPool = (CantoCatalogCollectionPool) instances.get(instanceKey);
        // Not yet created? => create one
        if (connectionPool == null) {
            try {
                connectionPool = new CantoCatalogCollectionPool(instanceKey, catalogDescriptor.getServer(), catalogDescriptor.getCatalog(), catalogDescriptor.getUser(), catalogDescriptor.getPassword(), catalogDescriptor.writeAccess());
                // get pool configuration for this catalog
				Map config = getConfiguration(instanceKey);
                connectionPool.start(config);
                instances.put(instanceKey, connectionPool);
            } catch (ConfigurationException e) {
                throw new PoolException("Error creating new pool: " + e.getMessage(), e);
            }
        }
        return connectionPool;
    }

	private Map getConfiguration(String key){
		Map config = (Map) configurations.get(key);
		if (config == null) {
			config = DEFAULT_POOL_CONFIGURATION;
		}
		return (config);
	}

    public synchronized void registerPoolConfiguration(CatalogDescriptor catalogDescriptor, Map config) {
        configurations.put(buildKey(catalogDescriptor), config);
    }

    private static final String CONST_KEY_SEPERATOR = "#/\\#";

    /**
     * Concatenates server, catalog, user and the write flag, with no separator before the flag.
     * For example, server "srv", catalog "cat", user "u1" and writeAccess false give
     * "srv#/\#cat#/\#u1false". The password is not part of the key, so descriptors that differ
     * only in password share one pool.
     */
    private String buildKey(CatalogDescriptor catalogDescriptor) {
        StringBuffer sb = new StringBuffer(catalogDescriptor.getServer());
        sb.append(CONST_KEY_SEPERATOR);
        sb.append(catalogDescriptor.getCatalog());
        sb.append(CONST_KEY_SEPERATOR);
        sb.append(catalogDescriptor.getUser());
        sb.append(catalogDescriptor.writeAccess());
        return sb.toString();
    }


}
