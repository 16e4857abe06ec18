/*
 * Runs jobs on a ThreadPool whose exception processor records each failed job and its throwable
 * and counts down a latch. One test runs two jobs through borrowed ThreadControllers and waits for
 * both cleanups. The other runs a job that throws and waits for the report. Each test then checks
 * the steps a job went through.
 */
package com.norridex.common.utils.pools.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ThreadPoolTest {

	/**
	 * Copy-on-write lists because the processor adds to them on pool threads while the test thread
	 * reads them.
	 */
	private final List<Throwable> reported = new CopyOnWriteArrayList<Throwable>();
	private final List<AppExecutioner> failedJobs = new CopyOnWriteArrayList<AppExecutioner>();
	private final CountDownLatch reportLatch = new CountDownLatch(1);
	private ThreadPool pool;

	@BeforeClass
	public static void quietLogging() {
		BasicConfigurator.configure(new NullAppender());
	}

	@Before
	public void startPool() throws Exception {
		pool = new ThreadPool("test threads", new ExceptionProcessor() {
			public void processApplicationException(AppExecutioner job, Throwable t) {
				failedJobs.add(job);
				reported.add(t);
				reportLatch.countDown();
			}
		});
		pool.start(new HashMap());
	}

	@After
	public void stopPool() {
		pool.shutdown();
	}

	@Test
	public void runsItsJobs() throws Exception {
		Job first = new Job(null);
		Job second = new Job(null);
		((ThreadController) pool.borrowObject()).runIt(first);
		((ThreadController) pool.borrowObject()).runIt(second);

		// Each job's latch opens only in cleanupRun. Waiting on it ensures the steps string is
		// complete before it is compared, which a fixed sleep could not ensure.
		assertTrue(first.cleanedUp.await(5, TimeUnit.SECONDS));
		assertTrue(second.cleanedUp.await(5, TimeUnit.SECONDS));
		assertEquals("prepare run cleanup", first.steps());
		assertEquals("prepare run cleanup", second.steps());
		// No report arrived, so neither job was treated as failed.
		assertTrue(reported.isEmpty());
	}

	@Test
	public void reportsTheExceptionOfAJob() throws Exception {
		RuntimeException failure = new IllegalStateException("job failed");
		Job job = new Job(failure);
		((ThreadController) pool.borrowObject()).runIt(job);

		// The report is awaited rather than checked at once, because the failure is passed to the
		// processor on a pool thread.
		assertTrue(reportLatch.await(5, TimeUnit.SECONDS));
		assertSame(job, failedJobs.get(0));
		assertSame(failure, reported.get(0));
		// "cleanup" appears after the thrown failure, so cleanupRun still runs when runIt throws.
		assertEquals("prepare run cleanup", job.steps());
	}

	private static class Job implements AppExecutioner {
		private final RuntimeException failure;
		/**
		 * StringBuffer is synchronized, since the steps are appended on a pool thread and read on
		 * the test thread.
		 */
		private final StringBuffer steps = new StringBuffer();
		final CountDownLatch cleanedUp = new CountDownLatch(1);

		Job(RuntimeException failure) {
			this.failure = failure;
		}

		public void prepareRun() {
			steps.append("prepare ");
		}

		public void runIt() {
			steps.append("run ");
			if (failure != null) {
				throw failure;
			}
		}

		public void cleanupRun() {
			steps.append("cleanup");
			cleanedUp.countDown();
		}

		String steps() {
			return steps.toString();
		}
	}
}
