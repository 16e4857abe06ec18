package com.norridex.common.utils.pools;

/**
 * Creates the objects a {@link Factory} keeps in stock.
 */
public interface Producer {

	/**
	 * Returns one new object. It is called from the supervisor thread as well as from callers of
	 * Factory.get, so it must be thread safe.
	 */
	Object produce();
}
