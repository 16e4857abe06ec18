/*
 * Keeps a list of ready-made objects from a Producer so that get() can usually hand one out
 * without waiting. One shared FactorySupervisor thread holds every Factory in a set sorted by its
 * next due time. It sleeps until the earliest is due, then refills each due factory and
 * reschedules it sleepTime milliseconds later. The entries list is shared between callers of get()
 * and the supervisor, and is guarded by the Factory's own lock.
 */
package com.norridex.common.utils.pools;

import com.norridex.common.utils.log.Logging;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class Factory {

	protected static final Logger log = Logging.getLogger(Factory.class);

	private static final int DEFAULT_SLEEP_TIME = 15000;//15 secs.

	protected List entries = new ArrayList();
	protected Producer producer;
	protected int minSize;
	protected long sleepTime;
	protected long nextProduction;
	private static long idCounter;
	/**
	 * Unique per instance; the supervisor's comparator uses it to break ties on due time.
	 */
	private final long id = nextId();

	private static synchronized long nextId() {
		return idCounter++;
	}

	public Factory(Producer producer, int minSize) {
		this.producer = producer;
		this.minSize = minSize;
		this.sleepTime = DEFAULT_SLEEP_TIME;
		initialize();
	}

	public Factory(Producer producer, int minSize, long sleepTime) {
		this.producer = producer;
		this.minSize = minSize;
		this.sleepTime = sleepTime;
		initialize();
	}

	private void initialize() {
		// Registration schedules the first timed refill sleepTime from now; the produce() call
		// after it fills the list at once, on the constructing thread.
		FactorySupervisor.getInstance().register(this);
		produce();
	}

	public synchronized Object get() {
		Object result = null;

		// When the list is empty, the caller pays for producing a fresh object itself.
		if (entries.isEmpty()) {
			result = producer.produce();
		} else {
			result = entries.remove(0);
		}
		return result;
	}

	private void produce() {
		int size = entries.size();

		// Produces minSize new objects rather than the shortfall: with size 1 and minSize 3, three
		// are added, giving four.
		if (size < minSize) {
			List newEntries = new ArrayList(minSize);

			for (int i = 0; i < minSize; i++) {
				newEntries.add(producer.produce());
			}
			// Objects are produced outside the lock, so get() is blocked only while they are
			// appended.
			synchronized (this) {
				entries.addAll(newEntries);
			}
		}
	}

	protected long getNextProduction() {
		return nextProduction;
	}

	protected long getSleepTime() {
		return sleepTime;
	}

	protected void setNextProduction(long nextProduction) {
		this.nextProduction = nextProduction;
	}


	protected static class FactorySupervisor extends Thread {

		private static FactorySupervisor factorySupervisor = new FactorySupervisor();

		private SortedSet factories = new TreeSet(
			new Comparator() {
				public int compare(Object o1, Object o2) {
					Factory factory1 = (Factory) o1;
					Factory factory2 = (Factory) o2;

					long next1 = factory1.getNextProduction();
					long next2 = factory2.getNextProduction();
					if (next1 != next2) {
						return next1 < next2 ? -1 : 1;
					}
					// Without this tie-break, two factories due at the same millisecond would
					// compare equal, and the TreeSet would drop one.
					return factory1.id < factory2.id ? -1 : (factory1.id == factory2.id ? 0 : 1);
				}
			}
			);

		private FactorySupervisor() {
			setName("FactorySupervisor");
			start();
		}

		public static FactorySupervisor getInstance() {
			return factorySupervisor;
		}

		public void run() {
			List factoriesToResort = new ArrayList(5);

			while (true) {
				long sleepTime = 30000; // default wait 30 secs.

				synchronized (factories) {
					if (!factories.isEmpty()) {
						Factory factory = (Factory) factories.first();

						// A negative or zero result means the first factory is already due, so the
						// sleep is skipped.
						sleepTime = factory.getNextProduction() - System.currentTimeMillis();
					}
				}

				try {

					if (sleepTime > 0) {
						Thread.sleep(sleepTime);
					}

				} catch (InterruptedException e) {}

				synchronized (factories) {
					Factory factory = null;

					for (Iterator iterator = factories.iterator(); iterator.hasNext(); ) {
						factory = (Factory) iterator.next();

						// The set is sorted by due time, so the first factory not yet due ends the
						// scan.
						if (factory.getNextProduction() > System.currentTimeMillis()) {
							break;
						} else {
							// Removed before its due time changes, since a changed sort key would
							// corrupt the TreeSet's order; it is re-added after the loop.
							iterator.remove();
							factory.produce();
							factory.setNextProduction(System.currentTimeMillis() + factory.getSleepTime());
							factoriesToResort.add(factory);
						}
					}

					if (!factoriesToResort.isEmpty()) {
						factories.addAll(factoriesToResort);
						factoriesToResort.clear();
					}
				}
			}
		}

		void register(Factory factory) {
			long time = System.currentTimeMillis();
			// The due time is set before insertion because the set's ordering depends on it.
			factory.setNextProduction(time + factory.sleepTime);
			synchronized (factories) {
				factories.add(factory);
			}
		}
	}

}
