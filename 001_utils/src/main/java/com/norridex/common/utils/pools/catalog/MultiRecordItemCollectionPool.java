/*
 * Pools Cumulus multi-catalog record collections for one server, user and catalog list, with the
 * catalogs given by name or by ID. Construction connects and opens a core collection that combines
 * one record collection per shared catalog. create hands out clones of that core and reopens it
 * after a configured number of clones. Before cloning and during validation, an empty find probes
 * the core and rebuilds it on any failure. With housekeeping on, a collection is switched to all
 * records at checkout and reset by a new empty find at checkin; expired collections are closed.
 */
package com.norridex.common.utils.pools.catalog;

import com.norridex.common.utils.exceptions.ConfigurationException;
import com.norridex.common.utils.pools.ObjectPool;
import com.norridex.common.utils.pools.exceptions.PoolException;
import com.norridex.common.utils.server.CatalogsDescriptor;
import com.norridex.common.utils.server.CumulusServerConnector;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.CumulusExceptionDetails;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

public class MultiRecordItemCollectionPool extends ObjectPool {

	/* int; number of clones after which a new object is created  */
	public static final String PROPERTY_MAX_CLONE_COUNT = "PROPERTY_MAX_CLONE_COUNT";
	/**
	 * Clone limit used when PROPERTY_MAX_CLONE_COUNT is absent from the configuration.
	 */
	private final static int MAX_CLONE_COUNT_DEFAULT = 20;
	/**
	 * Set in configureProvider and 0 until then. Because the pre-incremented counter is at least
	 * 1, a limit of 0 would make every create reopen the core.
	 */
	private int cloneCounterMax;

	/* boolean; whether to enforce a defined state of the created collection:
	 *
	 * Collection is found for all catalogs in collection when checked out
	 * Collection is unfound in preparation for checkin
	 */
	public static final String PROPERTY_MAKE_COLLECTION_HOUSEKEEPING = "PROPERTY_MAKE_COLLECTION_HOUSEKEEPING";
	private final static boolean MAKE_COLLECTION_HOUSEKEEPING_DEFAULT = true;
	private boolean makeCollectionHouseKeeping;

	private final static org.apache.log4j.Logger log = com.norridex.common.utils.log.Logging.getLogger(MultiRecordItemCollectionPool.class);

	private String server;
	/**
	 * Each constructor sets exactly one of catalogs and catalogIDs; the other stays null.
	 */
	private String[] catalogs = null;
	/**
	 * Display string built lazily for log and error messages; see getCatalogsString.
	 */
	private String catalogsString = null;
	private String user;
	private String password;
	private boolean writeAccess;
	/**
	 * Number of clones taken from the current core since create last reopened it.
	 */
	private int cloneCounter = 0;
	/**
	 * The collection holding every catalog's record collection, which create clones; it is null
	 * after shutdownProvider until it is rebuilt.
	 */
	private MultiRecordItemCollection coreCollection = null;
	private int[] catalogIDs = null;

	public MultiRecordItemCollectionPool(String name, CatalogsDescriptor catalogsDescriptor) throws ConfigurationException {
		// Catalog names are taken from the descriptor, so this constructor always takes the
		// name-based path.
		this(name, catalogsDescriptor.getServer(), catalogsDescriptor.getCatalogNames(), catalogsDescriptor.getUser(), catalogsDescriptor.getPassword(),catalogsDescriptor.writeAccess());
	}

	public MultiRecordItemCollectionPool(String name, String server, String[] catalogs, String user, String password) throws ConfigurationException {
		// Shorthand that opens the catalogs read-only.
		this(name, server,catalogs,user,password,false);
	}

	/**
	 *
	 * @param name The name of this pool
	 * @param server The Cumulus server
	 * @param catalogs Array of catalog IDs to open
	 * @param writeAccess <b>true</b> to create writeable collections, otherwise readonly
	 * @throws ConfigurationException
	 */
	public MultiRecordItemCollectionPool(String name, String server, int[] catalogs, String user, String password, boolean writeAccess) throws ConfigurationException {
		// Connecting happens here, so an unreachable server or unusable catalog makes construction
		// fail with a ConfigurationException.
		super(name);

		this.server = server;
		this.catalogIDs = catalogs;
		this.user = user;
		this.password = password;
		this.writeAccess = writeAccess;

		createCoreCollection();
	}

	/**
	 *
	 * @param name The name of this pool
	 * @param server The Cumulus server
	 * @param catalogs Array of catalog names to open
	 * @param writeAccess <b>true</b> to create writeable collections, otherwise readonly
	 * @throws ConfigurationException
	 */
	public MultiRecordItemCollectionPool(String name, String server, String[] catalogs, String user, String password, boolean writeAccess) throws ConfigurationException {
		// Same as the ID constructor, except that each catalog is resolved by name when the core
		// is opened.
		super(name);

		this.server = server;
		this.catalogs = catalogs;
		this.user = user;
		this.password = password;
		this.writeAccess = writeAccess;

		createCoreCollection();
	}

	protected void shutdownProvider() {
		if (log.isDebugEnabled()) {
			log.debug("Shutdown ObjectPool for catalogs " + getCatalogsString() + " @ " + server + " with user " + user);
		}

		// Closing and nulling the core makes the next checkForServer probe fail and rebuild it.
		if (coreCollection != null) {
			coreCollection.close();
			coreCollection = null;
		}

		if (log.isDebugEnabled()) {
			log.debug("Shutdown done");
		}
	}

	protected void configureProvider(Map configuration) {
		// Missing keys fall back to 20 clones and housekeeping turned on.
		cloneCounterMax = readConfigItemInt(configuration, PROPERTY_MAX_CLONE_COUNT,MAX_CLONE_COUNT_DEFAULT);
		makeCollectionHouseKeeping = readConfigItemBoolean(configuration, PROPERTY_MAKE_COLLECTION_HOUSEKEEPING,MAKE_COLLECTION_HOUSEKEEPING_DEFAULT);
	}

	private void createCoreCollection() throws ConfigurationException {
		// Any exception while connecting becomes a ConfigurationException; the cause is logged but
		// not attached to it.
		long startTime = System.currentTimeMillis();
		try {
			coreCollection = connectAndCreateMultiRecordItemCollection();
		} catch (Exception err) {
			String message = err.getMessage();
			// Exceptions carrying Cumulus details get a message with the module, file, line and
			// error number.
			if (err instanceof CumulusExceptionDetails) {
				CumulusExceptionDetails e = (CumulusExceptionDetails) err;
				message = "Could not connect to server " + server + " catalog " + getCatalogsString() + " as user " + user + "(Module:" + e.getModuleName() + " File:" + e.getFileName() + " Line:" + e.getLineNumber() + " Error:" + e.getErrorNumber() +") due to " + err.getLocalizedMessage();
			}
			log.error(message,err);
			throw new ConfigurationException(message);
		}
		long endTime = System.currentTimeMillis();
		log.debug("createCoreCollection took " + (endTime - startTime) + " ms");
	}

	private MultiRecordItemCollection connectAndCreateMultiRecordItemCollection() throws CumulusException, ConfigurationException, ServerNotFoundException, LoginFailedException, PasswordExpiredException {
		Server cumulusServer = CumulusServerConnector.connect(writeAccess, server, user, password);

		if (log.isDebugEnabled()) {
			log.debug("Connected to " + server + ",  Catalogs: " + getCatalogsString() + ", User: " + user);
		}

		// Starts empty; one record collection per catalog is added below, named catalogs first,
		// then those given by ID.
		MultiRecordItemCollection coreCollection = cumulusServer.newMultiRecordItemCollection();

		if (catalogs != null) {
			for (String catalogName : catalogs) {
				try {
					int catalogID = cumulusServer.findCatalogID(catalogName);
					Server.CatalogInfo catalogInfo = cumulusServer.getCatalogInfo(catalogID);
					// Only shared catalogs are accepted. An unshared one throws, and the catch
					// below replaces that with the generic failure message.
					if (catalogInfo.isShared()) {
						coreCollection.addItemCollection(cumulusServer.openCatalog(catalogID).newRecordItemCollection(false));
					} else {
						throw new ConfigurationException("Catalog " + catalogName + " is not shared");
					}
				} catch (Exception e) {
					// Closing the partly built collection releases catalogs already added before
					// the error propagates.
					coreCollection.close();
					throw new ConfigurationException("Failed to open catalog by name=" + catalogName);
				}
			}
		}
		// Same steps for catalogs given by ID, without the name lookup.
		if (catalogIDs != null) {
			for (int catalogID : catalogIDs) {
				try {
					Server.CatalogInfo catalogInfo = cumulusServer.getCatalogInfo(catalogID);
					if (catalogInfo.isShared()) {
						coreCollection.addItemCollection(cumulusServer.openCatalog(catalogID).newRecordItemCollection(false));
					} else {
						throw new ConfigurationException("Catalog " + catalogInfo.getCatalogName() + " is not shared");
					}
				} catch (Exception e) {
					coreCollection.close();
					throw new ConfigurationException("Failed to open catalog by id=" + catalogID);
				}
			}
		}
		return coreCollection;
	}

	private String getCatalogsString() {
		// Built once and then cached: names come first, then IDs, all joined by commas. For
		// example, names {A,B} give "A,B" and IDs {3,7} give "3,7".
		if (catalogsString == null) {
			StringBuffer stringBuffer = new StringBuffer();
			if (catalogs != null) {
				for(int i = 0; i < catalogs.length;i++) {
					String catalog = catalogs[i];
					stringBuffer.append(catalog);
					if (i < catalogs.length-1) {
						stringBuffer.append(",");
					}
				}
			}
			if (catalogIDs != null) {
				if (stringBuffer.length() > 0) {
					stringBuffer.append(",");
				}
				for(int i = 0; i < catalogIDs.length;i++) {
					int catalog = catalogIDs[i];
					stringBuffer.append(catalog);
					if (i < catalogIDs.length-1) {
						stringBuffer.append(",");
					}
				}
			}
			catalogsString = stringBuffer.toString();
		}
		return catalogsString;
	}

	/**
	 * Synchronized so that concurrent create calls cannot interleave the counter update with
	 * closing and reopening the core.
	 */
	protected synchronized Object create() throws PoolException {
		// Probing first means a lost connection is rebuilt before cloning; a null core also makes
		// the probe throw, so it gets rebuilt too.
		checkForServer();
		if (coreCollection != null) {
			// With a limit of 20, the first 19 creates clone the original core. The 20th reopens
			// it, resets the counter to 0 and clones, and then 19 more clones follow before the
			// next reopen.
			if (++cloneCounter >= cloneCounterMax) {
				coreCollection.close();
				coreCollection = null;
				try {
					createCoreCollection();
				} catch (ConfigurationException e) {
					throw new PoolException("Can not reopen catalogs.");
				}
				cloneCounter = 0;
			}

			long startTime = System.currentTimeMillis();
			MultiRecordItemCollection clonedCollection;
			try {
				// The core itself is never returned; callers only ever get clones of it.
				clonedCollection = coreCollection.clone(true);
			} catch (Exception e) {
				throw new PoolException(e.getMessage(), e);
			}
			long endTime = System.currentTimeMillis();
			log.debug("create (" + cloneCounter + ") took " + (endTime - startTime) + " ms");
			return clonedCollection;

		} else {
			throw new PoolException("Pool not initialized.");
		}
	}

	protected boolean validate(Object collection) {
		try {
			// An empty find on the collection is the liveness check. Any exception, including a
			// failed reconnect in checkForServer, marks the collection invalid.
			checkForServer();
			((MultiRecordItemCollection)collection).find("", EnumSet.noneOf(FindFlag.class), CombineMode.FIND_NEW, Locale.getDefault());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected void expire(Object collection) {
		// Close errors are swallowed, so expire never throws from closing a broken collection.
		try {
			((MultiRecordItemCollection)collection).close();
		} catch (Exception e) {
			return;
		}
	}

	/*
	 * Make sure that every checked out multi collection is found
	 */
	protected void prepareCheckout(Object object) {
		// findAll puts the collection into the defined all-records state before a caller gets it.
		// This is skipped when housekeeping is off or the object is not a
		// MultiRecordItemCollection.
		if (makeCollectionHouseKeeping && object instanceof MultiRecordItemCollection) {
			MultiRecordItemCollection collection = (MultiRecordItemCollection) object;
			collection.findAll();
		}
	}

	/*
	 * Unfind collections before checkin
	 */
	protected void prepareCheckin(Object object) {
		// A FIND_NEW with an empty query replaces whatever found set the caller left behind.
		if (makeCollectionHouseKeeping && object instanceof MultiRecordItemCollection) {
			MultiRecordItemCollection collection = (MultiRecordItemCollection) object;
			try {
				collection.find("", EnumSet.noneOf(FindFlag.class), CombineMode.FIND_NEW, Locale.getDefault());
			} catch (CumulusException e) {
				// ignore; a search with an empty find string may throw
			}
		}
	}

	private void checkForServer() throws PoolException {
		try {
			// Probe on the core; any exception here is treated as a lost connection.
			coreCollection.find("", EnumSet.noneOf(FindFlag.class), CombineMode.FIND_NEW, Locale.getDefault());
		} catch (Exception e) {
			log.warn("Lost server connection. Reconnecting...");
			// ok, most probably we have lost the server connection
			// try to reconnect
			shutdownProvider();
			try {
				createCoreCollection();
				log.info("Reconnect successful.");
			} catch (ConfigurationException e1) {
				// A failed reconnect reaches create as a PoolException and makes validate return
				// false.
				throw new PoolException("Couldn't reconnect to server.");
			}
		}
	}

}
