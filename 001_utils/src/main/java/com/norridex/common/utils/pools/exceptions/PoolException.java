package com.norridex.common.utils.pools.exceptions;

/**
 * A pool could not hand out, create or configure its objects.
 */
public class PoolException extends Exception {

	private static final long serialVersionUID = 1L;

	public PoolException(String message) {
		super(message);
	}

	public PoolException(String message, Throwable cause) {
		super(message, cause);
	}
}
