/*
 * Hands out one catalog collection pool for each distinct combination of server, catalog set, user
 * and write flag. It creates and starts each pool on first request and caches it under a string
 * key. All public methods synchronize on the single shared instance, so lookup, creation,
 * registration and shutdown run one at a time. Settings can be registered for a key ahead of time;
 * otherwise a built-in default map is used. When the Cumulus runtime signals shutdown, every
 * cached pool is shut down and the cache is emptied.
 */
package com.norridex.common.utils.pools.catalog;

import com.norridex.common.utils.exceptions.ConfigurationException;
import com.norridex.common.utils.pools.ObjectPool;
import com.norridex.common.utils.pools.exceptions.PoolException;
import com.norridex.common.utils.server.CatalogsDescriptor;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.StartStopListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultiCatalogCollectionProvider {
	private final static org.apache.log4j.Logger log = com.norridex.common.utils.log.Logging.getLogger(MultiCatalogCollectionProvider.class);

	private static MultiCatalogCollectionProvider ourInstance;
	/**
	 * Cache of started pools, keyed by buildKey; a pool enters only after its start call returns
	 * without an exception.
	 */
	private Map instances = null;
	/**
	 * Settings registered per key. They are read only when the pool for that key is first created,
	 * so a later registration does not reach a pool that already exists.
	 */
	private Map configurations = new HashMap();

	/**
	 * Fallback settings: 2 to 10 objects, expiry after 20 uses, and a wait time of 30000. This
	 * same map object is passed to every pool that has no registered settings.
	 */
	private static Map DEFAULT_POOL_CONFIGURATION = new HashMap();

	static {
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_MIN_OBJECTS", 2);
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_MAX_OBJECTS", 10);
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_OBJECT_USES_EXPIRATION_COUNT", 20);
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_WAIT_TIME", 30000);
	}


	private static final String CONST_KEY_SEPERATOR = "#/\\#";


	private MultiCatalogCollectionProvider() {
		instances = new HashMap();

		// The listener is added once, when the singleton is built, and beforeShutdown is its only
		// hook that does anything.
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

	private synchronized void shutdownInstances() {
		if (log.isDebugEnabled()) {
			log.debug("Shutdown of MultiCatalogCollectionProvider");
		}

		for (Iterator iterator = instances.values().iterator(); iterator.hasNext();) {
			CantoMultiCatalogCollectionPool collectionPool = (CantoMultiCatalogCollectionPool) iterator.next();
			collectionPool.shutdown();
		}
		// Emptying the map makes the next getConnectionPool build fresh pools instead of returning
		// ones that were shut down.
		instances.clear();

		if (log.isDebugEnabled()) {
			log.debug("Shutdown complete");
		}
	}

	public static synchronized MultiCatalogCollectionProvider getInstance() {
		if (ourInstance == null) {
			ourInstance = new MultiCatalogCollectionProvider();
		}
		return ourInstance;
	}

	/**
	 * Stops and forgets the pool for this descriptor's key; it does nothing if no pool is cached
	 * for that key.
	 */
	public synchronized void shutdown(CatalogsDescriptor catalogsDescriptor) {

		String instanceKey = buildKey(catalogsDescriptor);
		CantoMultiCatalogCollectionPool connectionPool = (CantoMultiCatalogCollectionPool) instances.get(instanceKey);
		if (connectionPool != null) {
			connectionPool.shutdown();
			instances.remove(instanceKey);
		}
	}

	public synchronized ObjectPool getConnectionPool(CatalogsDescriptor catalogsDescriptor) throws PoolException {

		CantoMultiCatalogCollectionPool connectionPool = null;

		String instanceKey = buildKey(catalogsDescriptor);

		connectionPool = (CantoMultiCatalogCollectionPool) instances.get(instanceKey);

		if (connectionPool == null) {

			try {
				// Mode 1 builds the pool from the catalog IDs; any other mode passes the whole
				// descriptor to the pool constructor.
				if (catalogsDescriptor.getMode() == 1) {
					connectionPool = new CantoMultiCatalogCollectionPool(instanceKey, catalogsDescriptor.getServer(), catalogsDescriptor.getCatalogIDs(), catalogsDescriptor.getUser(), catalogsDescriptor.getPassword(), catalogsDescriptor.writeAccess());
				} else {
					connectionPool = new CantoMultiCatalogCollectionPool(instanceKey, catalogsDescriptor);
				}

				connectionPool.start(getConfiguration(instanceKey));
				// The pool is cached only after start succeeds, so a failure leaves no entry and
				// the next call tries again.
				instances.put(instanceKey,connectionPool);
			} catch (ConfigurationException e) {
				throw new PoolException("Error creating new pool: " + e.getMessage(), e);
			}
		}

		return connectionPool;
	}

	private Map getConfiguration(String key) {
		Map config = (Map) configurations.get(key);

		if (config == null) {
			config = DEFAULT_POOL_CONFIGURATION;
		}
		return config;
	}

	/**
	 * This only takes effect if called before the first getConnectionPool for the same key.
	 */
	public synchronized void registerPoolConfiguration(CatalogsDescriptor catalogsDescriptor, Map config) {
		configurations.put(buildKey(catalogsDescriptor), config);
	}

	/**
	 * Builds the key from the server, a separator, the sorted catalog IDs or names each followed
	 * by a comma, another separator, then the user and write flag. For example, server s, IDs
	 * {7,3}, user u and write true give s, separator, "3,7,", separator, "utrue"; IDs {3,7} give
	 * the same key.
	 */
	private String buildKey(CatalogsDescriptor catalogsDescriptor) {
		StringBuffer sb = new StringBuffer(catalogsDescriptor.getServer());
		sb.append(CONST_KEY_SEPERATOR);
		if (catalogsDescriptor.getMode() == 1) {
			int[] catalogIDs = catalogsDescriptor.getCatalogIDs();
			// Sorting makes the key independent of catalog order; it sorts the array the
			// descriptor returns in place.
			Arrays.sort(catalogIDs);
			for (int i = 0; i < catalogIDs.length; i++) {
				sb.append(catalogIDs[i] + ",");
			}
		} else {
			String[] catalogs = catalogsDescriptor.getCatalogNames();
			Arrays.sort(catalogs);
			for (int i = 0; i < catalogs.length; i++) {
				sb.append(catalogs[i] + ",");
			}
		}
		sb.append(CONST_KEY_SEPERATOR);
		sb.append(catalogsDescriptor.getUser()).append(catalogsDescriptor.writeAccess());
		return sb.toString();
	}
}
