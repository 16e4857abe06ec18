package com.norridex.common.utils.pools;

import com.norridex.common.utils.exceptions.ConfigurationException;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.pools.exceptions.PoolException;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Idle objects sit in a sorted set and borrowed objects in a map keyed by the object itself.
 * Subclasses supply create, validate and expire.
 */
public abstract class ObjectPool {
	private static final Logger log = Logging.getLogger(ObjectPool.class);

	/**
	* property for the {@link #expirationCount}.
	*/
	public final static String PROPERTY_OBJECT_USES_EXPIRATION_COUNT = "PROPERTY_OBJECT_USES_EXPIRATION_COUNT";
	protected final static int PROPERTY_OBJECT_USES_EXPIRATION_COUNT_DEFAULT = 25;

	/**
	* property for the cleanup period (sleepTime).
	*/
	public final static String PROPERTY_CLEANUP_PERIOD = "PROPERTY_CLEANUP_PERIOD";
	protected final static int PROPERTY_CLEANUP_PERIOD_DEFAULT = 60;

	/**
	* property for the maximumObjects.
	*/
	public final static String PROPERTY_MAX_OBJECTS = "PROPERTY_MAX_OBJECTS";
	protected final static int PROPERTY_MAX_OBJECTS_DEFAULT = 10;

	/**
	* property for the minimumObjects.
	*/
	public final static String PROPERTY_MIN_OBJECTS = "PROPERTY_MIN_OBJECTS";
	protected final static int PROPERTY_MIN_OBJECTS_DEFAULT = 1;

	/**
	* property for the waitTime.
	*/
	public final static String PROPERTY_WAIT_TIME = "PROPERTY_WAIT_TIME";
	protected final static int PROPERTY_WAIT_TIME_DEFAULT = 30000;

	/**
	* property for the maxTimeToLive.
	*/
	public final static String PROPERTY_MAX_TIME_TO_LIVE = "PROPERTY_MAX_TIME_TO_LIVE";
	/**
	 * In seconds. isValidPooledObject multiplies by 1000L, so this maximum does not overflow; it
	 * amounts to about 68 years.
	 */
	protected final static int PROPERTY_MAX_TIME_TO_LIVE_DEFAULT = Integer.MAX_VALUE;

	/**
	* name of this pool instance.
	*/
	protected String name = null;

	/**
	* the maximum number of objects created by
	* {@link #create()}.
	*/
	protected int maximumObjects = 10;

	/**
	* the minimum number of objects created by
	* {@link #create()}.
	*/
	protected int minimumObjects = 1;

	/**
	* the maximal number of how often a pooled object is used.
	*/
	protected int expirationCount = 25;
	/**
	* the pooled objects die after this time (in seconds)
	*/
	protected int maxTimeToLive = 25;

	/**
	* the time (in seconds) the cleanup thread will sleep between two cleanups
	*/
	protected long sleepTime = 60;
	/**
	* the maximal time (in milliseconds) the pool waits for an free pooled object
	*/
	protected long maxWaitTime = 30000;

	/**
	* the pool itself. Contains all locked objects (objects which are used somewhere).
	*/
	protected HashMap locked = null;

	/**
	* contains all unlocked objects.
	*/
	protected TreeSet unlocked = null;

	/**
	* the cleaner instance. Responsible for recreating invalid objects.
	*/
	protected CleanUpThread cleaner = null;

	/**
	* counter for creating the random values of the pooled objects
	*/
	private static int byteCounter = 0;

	/**
	* creates a new {@link ObjectPool} with the given name.
	* The name is used for logging issues
	* @param name the name for this pool
	*/
	public ObjectPool(String name) {
		super();
		this.name = name;
	}

	/**
	* returns the name of this pool
	* @return the name of this pool
	*/
	public String getName() {
		return name;
	}

	/**
	* creates (if necessary) and returnes a pooled object.
	* Calls {@link #prepareCheckout(Object)} to enable adaptions of the
	* object (e.g. update its timeout)
	* @return a pooled object
	* @throws PoolException if an error occurs
	*/
	public final Object borrowObject() throws PoolException {
		PooledObject pooledObject = null;

		//fetch the next valid object or create a new one if necessary
		while (pooledObject == null) {
			pooledObject = checkOut();
		}

		Object object = pooledObject.getObject();

		// A wrapper may hold a null object; prepareCheckout is then skipped and null is returned.
		if (object != null) {
			prepareCheckout( object );
		}

		return object;
	}

	/**
	* returne the given pooled object
	*/
	public final void returnObject(Object object) {

		if (object != null) {
			prepareCheckin( object );
		}

		// Null, or an object this pool does not hold as borrowed, is ignored by checkIn.
		checkIn(object);
	}

	/**
	* checks the first or last object of the <code>unlocked</code> set
	* and removes it if it is not valid anymore.
	*/
	synchronized PooledObject cleanUp(boolean startWitFirst) {

		PooledObject pooledObject = null;

		// The cleaner may make one last pass after shutdown has nulled the collections, so null is
		// handled here.
		if (unlocked == null || unlocked.isEmpty()) {
			return null;
		}

		// The set is ordered by ascending use count, so last() is the most-used idle object, the
		// one closest to expirationCount.
		if (startWitFirst) {
			pooledObject = (PooledObject) unlocked.first();
		} else {
			pooledObject = (PooledObject) unlocked.last();
		}

		if (!isValidPooledObject(pooledObject)) {
			if (log.isDebugEnabled()) {
				log.debug("found invalid pool object " + pooledObject);
			}

			// The return value is the replacement or null, never the invalid entry.
			pooledObject = cleanPooledObjectFromPool(pooledObject);
		}

		return pooledObject;
	}

	private synchronized PooledObject cleanPooledObjectFromPool(PooledObject pooledObject) {
		// the pool object is not valid anymore.
		unlocked.remove(pooledObject);
		expire(pooledObject.getObject());
		pooledObject = null;

		// add a valid object to the pool
		if (unlocked.size() + locked.size() < minimumObjects) {

			try {
				pooledObject = create(null);
				unlocked.add(pooledObject);
			} catch (Exception ex) {
				error(ex.getMessage(), ex);
			}
		}

		return pooledObject;
	}

	/**
	* clean up the list of pooled objects, stops the cleaner task and call {@link #shutdownProvider()} before
	* finally returning. The pool can be restarted after calling this method.
	*/
	public synchronized void shutdown() {

		PooledObject pooledObject = null;

		// Borrowed objects are expired too, even though callers still hold them.
		while (unlocked.size() > 0) {
			pooledObject = (PooledObject) unlocked.last();
			expire(pooledObject.getObject());
			unlocked.remove(pooledObject);
		}

		for (Iterator iterator = locked.keySet().iterator(); iterator.hasNext(); ) {
			Object object = iterator.next();
			expire(object);
		}

		locked.clear();
		// Until start is called again there are no collections, so the pool cannot serve or take
		// back objects.
		locked = null;
		unlocked = null;
		// The flag is set before the interrupt, so the cleaner wakes from its sleep and leaves its
		// loop.
		cleaner.shutdown();
		cleaner.interrupt();
		cleaner = null;
		shutdownProvider();
	}

	protected abstract void shutdownProvider();

	/**
	* restart this pool. Equals to {@link #shutdown()} and {@link #start(Map)}.
	*
	* @param config a map containing all properties for configuring this ObjectPool
	* @throws PoolException if this ObjectPool could not start
	* @throws ConfigurationException if the configuration is not valid
	*/
	public final synchronized void restart(Map config)
	throws PoolException, ConfigurationException {
		shutdown();
		start(config);
	}

	/**
	 * called from the start method to configure the concrete provider implementation
	 */
	protected abstract void configureProvider(Map config);

	/**
	* initialize this object pool and all configuration properties
	*
	* @param config a map containing all properties for configuring this ObjectPool
	* @throws PoolException if the initial objects could not be created
	* @throws ConfigurationException if minimumObjects is greater than maximumObjects
	*/
	public synchronized void start(Map config) throws PoolException, ConfigurationException {

		maximumObjects = readConfigItemInt( config, PROPERTY_MAX_OBJECTS, PROPERTY_MAX_OBJECTS_DEFAULT );
		minimumObjects = readConfigItemInt( config, PROPERTY_MIN_OBJECTS, PROPERTY_MIN_OBJECTS_DEFAULT );

		// Zero or a negative maximum means no limit, stored as 0. The min/max check applies only
		// when a limit is set.
		if (maximumObjects > 0) {
			if (minimumObjects > maximumObjects) {
				throw new ConfigurationException("minimumObjects MUST be <= maximumObjects"
								 + " (min:" + minimumObjects + " max:" + maximumObjects + ")");
			}
		} else {
			maximumObjects = 0;
		}

		expirationCount = readConfigItemInt( config, PROPERTY_OBJECT_USES_EXPIRATION_COUNT, PROPERTY_OBJECT_USES_EXPIRATION_COUNT_DEFAULT );
		maxTimeToLive = readConfigItemInt( config, PROPERTY_MAX_TIME_TO_LIVE, PROPERTY_MAX_TIME_TO_LIVE_DEFAULT );
		// In seconds; CleanUpThread converts to milliseconds, so the default 60 gives 60000 ms.
		sleepTime = readConfigItemInt( config, PROPERTY_CLEANUP_PERIOD, PROPERTY_CLEANUP_PERIOD_DEFAULT );
		// In milliseconds, unlike the cleanup period.
		maxWaitTime = readConfigItemInt( config, PROPERTY_WAIT_TIME, PROPERTY_WAIT_TIME_DEFAULT );

		configureProvider(config);

		//create objects
		PooledObjectComparator objectComparator = new PooledObjectComparator();

		debug("pooling objects...");
		locked = new HashMap(1);
		unlocked = new TreeSet(objectComparator);

		// The cleaner starts before the initial objects are created.
		cleaner = new CleanUpThread(sleepTime);

		cleaner.setName("Pool Cleaner - " + getName());
		cleaner.setDaemon(true);
		cleaner.start();

		for (int i = 0; i < minimumObjects; i++) {

			try {
				PooledObject pooledObject = create(null);
				unlocked.add(pooledObject);
			} catch (Exception ex) {
				fatal(ex.getMessage());
				shutdown();
				throw new PoolException(ex.getMessage(), ex);
			}
		}

		info( "done; " + unlocked.size() + " objects ready (from max. " + maximumObjects + ")");
	}
	/**
	 * reads an int value from the given config HashMap.
	 *
	 * @param configMap the HashMap which contains the config value
	 * @param property the &quot;key&quot; for getting the config value
	 * @param propertyDefault the default value if the configuration doesn't contain the property
	 * or the config value is not of type Integer.
	 */
	protected int readConfigItemInt( Map configMap, String property, int propertyDefault ) {
		// Only Integer values count; a String such as "5" falls back to the default.
		if (configMap != null) {
			Object obj = configMap.get( property );

			if (obj instanceof Integer) {
				Integer integer = (Integer) obj;
				return integer.intValue();
			}
		}

		return propertyDefault;
	}

	protected boolean readConfigItemBoolean( Map configMap, String property, boolean propertyDefault ) {
		if (configMap != null) {
			Object obj = configMap.get( property );

			if (obj instanceof Boolean) {
				Boolean bValue = (Boolean) obj;
				return bValue.booleanValue();
			}
		}

		return propertyDefault;
	}

	/**
	* replace an not-valid object with a new one
	*/
	final synchronized Object reconnect(Object object) {
		// On failure the original object is returned and stays in locked. The replaced object is
		// dropped from locked but not passed to expire.
		PooledObject pooledObject = null;

		try {
			pooledObject = create(null);
			locked.remove(object);
			object = pooledObject.getObject();
			locked.put(object, pooledObject);

		} catch (Exception ex) {
			error(ex.getMessage(), ex);
		}

		return object;
	}

	/**
	* returns the next valid object from the pool.<br>
	* If none of the pools objects are available, a new object is created (depends on {@link #maximumObjects}).
	*
	* @return a pooled object
	* @throws PoolException if an error occurs
	*/
	protected synchronized PooledObject checkOut() throws PoolException {

		long now = System.currentTimeMillis();

		PooledObject pooledObject = null;

		if (unlocked.size() > 0) {

			long s = System.currentTimeMillis();

			// get one free item
			pooledObject = getUnlockedPooledObject();

			// move object to locked pool
			if (pooledObject != null) {
				// The count and checkout time change only after the entry has left the sorted set;
				// changing them while it is inside would corrupt the set's order.
				pooledObject.incCount();
				pooledObject.setLastCheckOut(now);

				Object object = pooledObject.getObject();
				locked.put(object, pooledObject);

				if (log.isDebugEnabled()) {
					long e = System.currentTimeMillis();
					log.debug("getting free object took " + (e - s) + "ms");
				}
			}
		}

		// eventually all objects locked or pool objects have been expired.
		while (pooledObject == null) {


			// 0. no pool limit - always create a new object
			if (maximumObjects == 0) {
				if (log.isInfoEnabled()) {
					info("Creating new object because of maximumObjects == 0.");
				}

				long s = System.currentTimeMillis();

				pooledObject = create(null);
				Object object = pooledObject.getObject();
				locked.put(object, pooledObject);

				if (log.isDebugEnabled()) {
					long e = System.currentTimeMillis();
					log.debug("getting new created object (due to maxObjects = 0) took " + (e - s) + "ms");
				}


			} else if (locked.size() >= maximumObjects) {

				long waitingStart = System.currentTimeMillis();

				// 1. pool is full. do not create more objects - pool can not grow.
				if (log.isInfoEnabled()) {
					info("Maximum pool size reached. Waiting for free object.");
				}

				// 2. wait for a free object
				while (unlocked.isEmpty()) {
					try {
						// wait releases the monitor so checkIn can add an object and notifyAll.
						// The loop also covers wake-ups that find the set still empty. The
						// exception is thrown only once maxWaitTime has passed since waitingStart.
						wait(maxWaitTime);
						if (unlocked.isEmpty()
								&& waitingStart + maxWaitTime < System.currentTimeMillis()) {
							throw new PoolException(getName() + ": no free object available after " + maxWaitTime + "ms.");
						}
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						throw new PoolException(getName() + ": interrupted while waiting for a free object.", ex);
					}
				}

				long waitingEnd = System.currentTimeMillis();

				if (log.isInfoEnabled()) {
					info("got free object after " + (waitingEnd - waitingStart) + " ms.");
				}

				// The freed object may fail validation and not be replaced; the outer loop then
				// tries again.
				pooledObject = getUnlockedPooledObject();

				if (pooledObject != null) {
					pooledObject.incCount();
					pooledObject.setLastCheckOut(waitingEnd);
					Object object = pooledObject.getObject();
					locked.put(object, pooledObject);
				}

			} else {
				// 3. pool can grow
				if (log.isInfoEnabled()) {
					info("increasing pool size to " + (locked.size() + 1));
				}

				pooledObject = create(null);
				Object object = pooledObject.getObject();
				locked.put(object, pooledObject);
			}
		}

		if (log.isInfoEnabled()) {
			log.info("checkOut with " + pooledObject + " (" + locked.size() + " used / " + unlocked.size() + " available)");
		}

		return pooledObject;
	}

	/**
	 * returns the next valid PooledObject which can be found in the pool
	 * if there isn't a valid PooledObject the cleanUp Method will be called
	 * and the returning PooledObject should be valid
	 * this method should be used only if the pool holds at least one PooledObject
	 *
	 * @return valid PooledObject from Pool and will be removed from the Pool
	 */
	private PooledObject getUnlockedPooledObject(){
		PooledObject pooledObject = null;

		while (pooledObject == null &&  unlocked.size() > 0) {

			// Idle objects are handed out from the front: least used first, and among equal counts
			// the most recently checked out.
			pooledObject = (PooledObject) unlocked.first();

			if (!isValidPooledObject(pooledObject)) {
				// cleanUp re-examines the same first entry, expires it and may add a replacement.
				// The remove below takes that replacement straight back out for the caller.
				pooledObject = cleanUp(true);
			}

			// remove the returned item from the unlocked set
			unlocked.remove(pooledObject);

		}


		return pooledObject;
	}
	/**
	 * override this method to enable someting before the the
	 * pooled object is returned by the pool
	 */
	protected void prepareCheckout(Object object) {};

	/**
	 * override this method to enable something before the
	 * pooled object is put into the pool.
	 */
	protected void prepareCheckin(Object object) {};

	/**
	* returnes the given object to the pool. This is done
	* by moving the PooledObject to the <code>unlocked</code>
	* set.
	*
	* @see #borrowObject()
	*/
	protected synchronized void checkIn(Object object) {

		if (object != null && locked != null) {

			// Lookup relies on the borrowed object's equals and hashCode.
			PooledObject pooledObject = (PooledObject) locked.remove(object);

			if (pooledObject != null) {
				unlocked.add(pooledObject);
				// Wakes callers waiting in checkOut for a free object.
				notifyAll();
			}

			if (log.isInfoEnabled()) {
				log.info("checkIn with " + pooledObject + " (" + locked.size() + " used / " + unlocked.size() + " available)");
			}
		}
	}

	/**
	 * if object is null, a new object is created using
	 * {@link #create()} after which a poolObject is created with the
	 * initialized default parameters.<br>
	 *
	 * @throws PoolException if failing to create a new object
	 */
	protected PooledObject create(Object object) throws PoolException {

		if (object == null) {
			object = create();
		}

		long now = System.currentTimeMillis();
		return new PooledObject(object, 0, now, now );
	}

	/**
	 * indicates, if a pool object is still usable
	 */
	protected boolean isValidPooledObject( PooledObject pooledObject ) {

		// 0. pool object may be null
		if (pooledObject == null) {
			return false;
		}

		// 1. is available (not really necessary within a pool)
		if (!pooledObject.isActive()) {
			return false;
		}

		// 2. this object was used more than x times
		if (pooledObject.getCount() >= expirationCount) {
			return false;
		}

		// 3. pooled object is already too old
		// maxTimeToLive in seconds with an multiplicator of 1000 -> ms
		if (pooledObject.creationDate + (maxTimeToLive * 1000L) < System.currentTimeMillis()) {
			return false;
		}

		// 4. this object is valid (e.g. jdbc: connection still valid)
		return validate( pooledObject.getObject() );
	}

	public synchronized String toString() {
		StringBuffer toString = new StringBuffer("\n");
		toString.append("unlocked:\n");

		for (Iterator iterator = unlocked.iterator(); iterator.hasNext(); ) {
			toString.append(iterator.next().toString());
			toString.append("\n");
		}

		toString.append("locked:\n");

		for (Iterator iterator = locked.values().iterator(); iterator.hasNext(); ) {
			toString.append(iterator.next().toString());
			toString.append("\n");
		}
		return toString.toString();
	}

	/**
	* called to create a new object for the pool.
	*
	* @return a new, initialized object for the pool.
	*
	* @throws PoolException if the creation of the new object failed.
	*/
	protected abstract Object create()
	throws PoolException;

	/**
	* called to see, if an object is still valid or to be &quot;renewed&quot;.
	*
	* @param object the object which should be validated
	* @return <code>true<code> if the object is still valid or <code>false</code> if
	* the object should be removed from the pool.
	*/
	protected abstract boolean validate(Object object);

	/**
	* called if an object has to be removed from the pool (this happens either when the used count is over
	* the limit or when the object is not valid anymore).
	*
	* @param object the object which should be expired.
	*/
	protected abstract void expire(Object object);

	/**
	* this object is internally used to embed a random number, creationTime,
	* lastCheckOut, usedCount and an active flag around an pooled object.
	*/
	final static class PooledObject  {

		/**
		* the object which has to be pooled
		*/
		private Object object;

		/**
		* the number of times, the object has already been used.
		*/
		private int count;

		/**
		* the time of the last checkout-call
		*/
		private long lastCheckOut;

		/**
		* the time (in ms) the pool object was created.
		*/
		private long creationDate;

		/**
		* state if this object is active
		*/
		private boolean active;

		/**
		* random number for this pooled object
		*/
		private int random ;

		/**
		* creates a new object for a pool.
		*
		* @param object the pooled object
		* @param count the initial usage count
		* @param lastCheckOut the initial time of the last checkOut and
		* @param creationDate the time the object ist created
		*/
		public PooledObject(Object object, int count, long lastCheckOut, long creationDate ) {
			this.object = object;
			this.count = count;
			this.lastCheckOut = lastCheckOut;
			this.creationDate = creationDate;
			this.active = (object != null);
			// Steps the shared counter by 23 and keeps it below 1009: 23, 46, 69, and so on. The
			// value only breaks ties in the comparator.
			this.random =  Math.abs( byteCounter += 23 ) % 1009;
		}

		final Object getObject() {
			return object;
		}

		final int getCount() {
			return count;
		}

		final void incCount() {
			count++;
		}

		final long getLastCheckOut() {
			return lastCheckOut;
		}

		final long getCreationDate() {
			return creationDate;
		}

		final boolean isActive() {
			return active;
		}

		final int getRandom() {
			return random;
		}

		final void setObject(Object object) {
			this.object = object;
		}

		final void setCount(int count) {
			this.count = count;
		}

		final void setLastCheckOut(long lastCheckOut) {
			this.lastCheckOut = lastCheckOut;
		}

		final void deActivate() {
			active = false;
		}

		final void activate() {
			active = true;
		}

		public String toString() {
			return "PooledObject[object=" + object + ", count=" + count + ", lastCheckOut=" + lastCheckOut + ", creationDate=" + creationDate + ", active=" + active + ", random=" + random + "]";
		}
	}

	/**
	* comperator for sorting the pooled objects in the unlocked TreeSet - in that way LRU based.
	*/
	final static class PooledObjectComparator implements Comparator {

		/**
		 * Order: fewer uses first, then later lastCheckOut, then later creationDate, then higher
		 * random. A 0 makes the TreeSet treat two wrappers as one and keep only the first. The
		 * random field separates wrappers created in the same millisecond.
		 */
		public final int compare(Object o1, Object o2) {

			if (o1 == null || o2 == null) return -1;

			PooledObject c1 = (PooledObject) o1;
			PooledObject c2 = (PooledObject) o2;

			//least used?
			if (c1.getCount() > c2.getCount()) { return 1; }
			if (c1.getCount() < c2.getCount()) { return -1; }
			//least timestamp?
			if (c1.getLastCheckOut() < c2.getLastCheckOut()) { return 1; }
			if (c1.getLastCheckOut() > c2.getLastCheckOut()) { return -1; }
			//oldest?
			if (c1.getCreationDate() < c2.getCreationDate()) { return 1; }
			if (c1.getCreationDate() > c2.getCreationDate()) { return -1; }

			//all the same - create dependent on the random function
			if (c1.getRandom() < c2.getRandom()) { return 1; }
			if (c1.getRandom() > c2.getRandom()) { return -1; }
			return 0;
		}

		public final boolean equals(Object obj) {
			return obj instanceof PooledObjectComparator;
		}
	}
	/**
	* task for cleaning up the pooled objects.
	*/
	final class CleanUpThread extends Thread {

		/**
		 * Replaced by the constructor with sleepTimeSeconds * 1000.
		 */
		private long sleepTime = 25;
		private volatile boolean shutdown = false;

		CleanUpThread(long sleepTimeSeconds) {
			this.sleepTime = sleepTimeSeconds * 1000;
		}

		/**
		 * Each pass looks only at the most-used idle object, so at most one invalid object is
		 * removed per period.
		 */
		public final void run() {

			while (!shutdown) {
				try {
					sleep(sleepTime);
				} catch (InterruptedException ex) {}
				cleanUp(false);
			}
		}

		public void shutdown() {
			this.shutdown = true;
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.Category#debug(java.lang.Object)
	 */
	protected void debug(String message) {
		log.debug( getName() + ": " + message);
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.Category#info(java.lang.Object)
	 */
	protected void info(String message) {
		log.info( getName() + ": " + message);
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.Category#fatal(java.lang.Object)
	 */
	protected void fatal(String message) {
		log.fatal( getName() + ": " + message);
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.Category#fatal(java.lang.Object, java.lang.Throwable)
	 */
	protected void fatal(String message, Throwable t) {
		log.fatal( getName() + ": " + message, t);
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.Category#error(java.lang.Object)
	 */
	protected void error(String message) {
		log.error( getName() + ": " + message);
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.Category#error(java.lang.Object, java.lang.Throwable)
	 */
	protected void error(String message, Throwable t) {
		log.error( getName() + ": " + message, t);
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.Category#warn(java.lang.Object)
	 */
	protected void warn(String message) {
		log.warn( getName() + ": " + message);
	}
}
