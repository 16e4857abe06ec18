package com.norridex.common.utils.pools.thread;

/**
 * Told about a job that ended with an exception; it is called on the pooled thread that ran the
 * job, which then leaves the pool.
 */
public interface ExceptionProcessor {

	void processApplicationException(AppExecutioner job, Throwable t);
}
