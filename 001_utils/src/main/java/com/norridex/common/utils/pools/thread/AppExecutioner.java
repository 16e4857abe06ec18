package com.norridex.common.utils.pools.thread;

/**
 * A job run on a pooled thread: prepareRun, then runIt, then cleanupRun, which runs even when one
 * of the first two throws. toString() names the job in the log.
 */
public interface AppExecutioner {

	void prepareRun();

	void runIt();

	void cleanupRun();
}
