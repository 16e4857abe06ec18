/*
 * Starts a FileWatcher on a temporary file and moves the file's timestamp forward. It then waits
 * up to five seconds for onFileChange to count the latch down.
 */
package com.norridex.common.utils.io;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileWatcherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void seesAChange() throws Exception {
		File file = folder.newFile("watched.txt");
		final CountDownLatch changed = new CountDownLatch(1);
		FileWatcher watcher = new FileWatcher(file) {
			protected void onFileChange() {
				changed.countDown();
			}
		};
		watcher.setDelay(20);
		watcher.start();
		try {
			// A later timestamp than the one seen at construction, whatever the file system's
			// timestamp resolution.
			assertTrue(file.setLastModified(file.lastModified() + 10000));
			assertTrue(changed.await(5, TimeUnit.SECONDS));
		} finally {
			// halt sits in finally, so a failed assertion does not leave the watcher running after
			// the test.
			watcher.halt();
		}
	}
}
