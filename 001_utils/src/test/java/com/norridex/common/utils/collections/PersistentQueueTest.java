/*
 * Checks that a PersistentQueue backed by a folder hands back its entries in the order they were
 * added after a second queue is opened on that folder. It also checks that popping every entry
 * leaves the folder empty. The entries are Externalizable, so each one can be written to and read
 * back from its own file.
 */
package com.norridex.common.utils.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistentQueueTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void quietLogging() {
		BasicConfigurator.configure(new NullAppender());
	}

	@Test
	public void keepsItsEntriesAcrossAReopen() throws Exception {
		File store = folder.newFolder("queue");
		// The first queue is neither popped nor closed, so the reopened queue can only learn of
		// the three entries from what the first one left in the folder.
		PersistentQueue queue = new PersistentQueue(store, 2);
		queue.addItem(new Entry("one"));
		queue.addItem(new Entry("two"));
		queue.addItem(new Entry("three"));

		// More entries than the two kept in memory, so the third comes back from its file only.
		PersistentQueue reopened = new PersistentQueue(store, 2);
		assertEquals(3, reopened.getSize());
		assertEquals("one", ((Entry) reopened.popItem()).text);
		assertEquals("two", ((Entry) reopened.popItem()).text);
		assertEquals("three", ((Entry) reopened.popItem()).text);
		assertFalse(reopened.hasMoreItems());
		// Each pop must remove the entry's file, so once the queue is empty no file is left.
		assertEquals(0, store.list().length);
	}

	/**
	 * Externalizable reading creates the object through its public no-argument constructor before
	 * readExternal fills text, so that constructor must stay public.
	 */
	public static class Entry implements Externalizable {
		String text;

		public Entry() {
		}

		Entry(String text) {
			this.text = text;
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeUTF(text);
		}

		public void readExternal(ObjectInput in) throws IOException {
			text = in.readUTF();
		}
	}
}
