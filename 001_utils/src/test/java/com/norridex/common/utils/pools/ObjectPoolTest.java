/*
 * Before each test, starts a pool configured for at least one and at most two objects with a wait
 * time of 100, and shuts it down afterwards. The pool is a subclass that counts its create calls,
 * which lets the tests check reuse and the upper limit.
 */
package com.norridex.common.utils.pools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.norridex.common.utils.pools.exceptions.PoolException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ObjectPoolTest {

	private CountingPool pool;

	@BeforeClass
	public static void quietLogging() {
		BasicConfigurator.configure(new NullAppender());
	}

	@Before
	public void startPool() throws Exception {
		Map<String, Integer> config = new HashMap<String, Integer>();
		config.put(ObjectPool.PROPERTY_MIN_OBJECTS, 1);
		config.put(ObjectPool.PROPERTY_MAX_OBJECTS, 2);
		config.put(ObjectPool.PROPERTY_WAIT_TIME, 100);
		pool = new CountingPool();
		pool.start(config);
	}

	@After
	public void stopPool() {
		pool.shutdown();
	}

	@Test
	public void handsOutAnObjectAndTakesItBack() throws Exception {
		Object first = pool.borrowObject();
		assertNotNull(first);
		pool.returnObject(first);

		// The returned object is handed out again. Since created counts every object the pool
		// makes, the value 1 shows that no second object was created for the second borrow.
		assertSame(first, pool.borrowObject());
		assertEquals(1, pool.created);
	}

	@Test
	public void growsToItsLimitAndRefusesPastIt() throws Exception {
		Object first = pool.borrowObject();
		Object second = pool.borrowObject();
		assertNotSame(first, second);
		assertEquals(2, pool.created);

		// With both allowed objects out, a third borrow must throw PoolException, and created must
		// stay at 2, so the pool did not make an extra object.
		try {
			pool.borrowObject();
			fail("a third object was handed out");
		} catch (PoolException expected) {
			assertEquals(2, pool.created);
		}
	}

	/**
	 * Minimal provider: create returns a new Object and bumps the counter, validate accepts every
	 * object, and the expire, configure and shutdown hooks do nothing.
	 */
	private static class CountingPool extends ObjectPool {
		int created = 0;

		CountingPool() {
			super("test pool");
		}

		protected Object create() {
			created++;
			return new Object();
		}

		protected boolean validate(Object object) {
			return true;
		}

		protected void expire(Object object) {
		}

		protected void configureProvider(Map config) {
		}

		protected void shutdownProvider() {
		}
	}
}
