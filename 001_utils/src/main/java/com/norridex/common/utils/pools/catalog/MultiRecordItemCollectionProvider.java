/*
 * Keeps one MultiRecordItemCollectionPool per server, sorted catalog list, user and write flag,
 * creating and starting it on first request and caching it by a string key. Every method that
 * touches the maps runs under the singleton's lock, so creation, lookup, registration and shutdown
 * happen one at a time. Settings registered for a key before its first request are passed to
 * start; otherwise a shared default map is used. A Cumulus shutdown closes every cached pool and
 * empties the cache.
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
import java.util.Map;

public class MultiRecordItemCollectionProvider {
	private final static org.apache.log4j.Logger log = com.norridex.common.utils.log.Logging.getLogger(MultiRecordItemCollectionProvider.class);

	private static MultiRecordItemCollectionProvider ourInstance;
	/**
	 * Only pools whose start completed are stored here; entries leave through shutdown or the
	 * Cumulus shutdown hook.
	 */
	private Map<String, MultiRecordItemCollectionPool> instances = null;
	/**
	 * Read only when a pool is created, so registering after a pool exists has no effect until
	 * that pool is shut down and recreated.
	 */
	private Map<String,Map> configurations = new HashMap<>();

	/**
	 * Defaults of 2 to 10 objects, expiry after 20 uses and a wait time of 30000; the same map
	 * instance is given to every pool without registered settings.
	 */
	private static Map<String,Object> DEFAULT_POOL_CONFIGURATION = new HashMap<>();

	static {
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_MIN_OBJECTS", 2);
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_MAX_OBJECTS", 10);
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_OBJECT_USES_EXPIRATION_COUNT", 20);
		DEFAULT_POOL_CONFIGURATION.put("PROPERTY_WAIT_TIME", 30000);
	}


	private static final String CONST_KEY_SEPERATOR = "#/\\#";


	private MultiRecordItemCollectionProvider() {
		instances = new HashMap<>();

		// Registered once, along with the singleton; beforeShutdown is the only hook that acts.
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

		for (MultiRecordItemCollectionPool collectionPool : instances.values()) {
			collectionPool.shutdown();
		}
		// Clearing lets a later request build new pools rather than return stopped ones.
		instances.clear();

		if (log.isDebugEnabled()) {
			log.debug("Shutdown complete");
		}
	}

	public static synchronized MultiRecordItemCollectionProvider getInstance() {
		if (ourInstance == null) {
			ourInstance = new MultiRecordItemCollectionProvider();
		}
		return ourInstance;
	}

	public synchronized void shutdown(CatalogsDescriptor catalogsDescriptor) {

		String instanceKey = buildKey(catalogsDescriptor);
		MultiRecordItemCollectionPool connectionPool = instances.get(instanceKey);
		if (connectionPool != null) {
			connectionPool.shutdown();
			instances.remove(instanceKey);
		}
	}

	public synchronized ObjectPool getConnectionPool(CatalogsDescriptor catalogsDescriptor) throws PoolException {

		MultiRecordItemCollectionPool connectionPool = null;

		String instanceKey = buildKey(catalogsDescriptor);

		connectionPool = instances.get(instanceKey);

		if (connectionPool == null) {

			try {
				// Mode 1 opens the catalogs by ID; any other mode uses the descriptor constructor,
				// which opens them by name.
				if (catalogsDescriptor.getMode() == 1) {
					connectionPool = new MultiRecordItemCollectionPool(instanceKey, catalogsDescriptor.getServer(), catalogsDescriptor.getCatalogIDs(), catalogsDescriptor.getUser(), catalogsDescriptor.getPassword(), catalogsDescriptor.writeAccess());
				} else {
					connectionPool = new MultiRecordItemCollectionPool(instanceKey, catalogsDescriptor);
				}

				connectionPool.start(getConfiguration(instanceKey));
				// Stored only after start returns. A ConfigurationException from the constructor,
				// where connecting happens, leaves no entry and surfaces as a PoolException.
				instances.put(instanceKey,connectionPool);
			} catch (ConfigurationException e) {
				throw new PoolException("Error creating new pool: " + e.getMessage(), e);
			}
		}

		return connectionPool;
	}

	private Map getConfiguration(String key) {
		Map config = configurations.get(key);

		if (config == null) {
			config = DEFAULT_POOL_CONFIGURATION;
		}
		return config;
	}

	public synchronized void registerPoolConfiguration(CatalogsDescriptor catalogsDescriptor, Map config) {
		configurations.put(buildKey(catalogsDescriptor), config);
	}

	/**
	 * Key example: server s, names {b,a}, user u and read-only give s, separator, "a,b,",
	 * separator, "ufalse". Names listed in any order map to the same key.
	 */
	private String buildKey(CatalogsDescriptor catalogsDescriptor) {
		StringBuffer sb = new StringBuffer(catalogsDescriptor.getServer());
		sb.append(CONST_KEY_SEPERATOR);
		if (catalogsDescriptor.getMode() == 1) {
			int[] catalogIDs = catalogsDescriptor.getCatalogIDs();
			// Sorts the descriptor's array in place so that catalog order does not change the key.
			Arrays.sort(catalogIDs);
			for (int catalogID : catalogIDs) {
				sb.append(catalogID).append(",");
			}
		} else {
			String[] catalogs = catalogsDescriptor.getCatalogNames();
			Arrays.sort(catalogs);
			for (String catalogName : catalogs) {
				sb.append(catalogName).append(",");
			}
		}
		sb.append(CONST_KEY_SEPERATOR);
		sb.append(catalogsDescriptor.getUser()).append(catalogsDescriptor.writeAccess());
		return sb.toString();
	}
}
